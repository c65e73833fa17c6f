/*
 * Buffers raw frames in memory between startEncoding and stopEncoding, then writes them in one
 * pass to a file under dir named with the current time and ending in .nv21. It reports the file's
 * path together with ImageFormat.NV21. When the encoder is disabled, startEncoding only keeps the
 * callback, so addFrame drops every frame and stopEncoding returns without calling back. The file
 * has no header, so a reader needs the width and height kept by setFrameSize to split it into
 * frames.
 */
package video;

import android.content.Context;
import android.graphics.ImageFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import logging.Logger;

/**
 * Writes the NV21 frames handed to it from startEncoding to stopEncoding into a file.
 */
public class VideoEncoder {

    public interface Callback {
        void onEncoded(int format, String path);
    }

    private final boolean enabled;
    private final File dir;
    private int width;
    private int height;
    /**
     * Non-null only while recording; null means either not started or disabled.
     */
    private ByteArrayOutputStream frames;
    private Callback callback;

    public VideoEncoder(Context context, boolean enabled, String dir) {
        this.enabled = enabled;
        this.dir = new File(dir);
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void startEncoding(Callback callback) {
        this.callback = callback;
        if (enabled)
            frames = new ByteArrayOutputStream();
    }

    public void addFrame(byte[] frame) {
        if (frames != null)
            frames.write(frame, 0, frame.length);
    }

    public void stopEncoding() {
        if (frames == null)
            return;
        File video = new File(dir, "video-" + System.currentTimeMillis() + ".nv21");
        // If the write throws an IOException, the exception is only logged and the callback still
        // receives the path.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            frames.writeTo(out);
        } catch (IOException e) {
            Logger.error(e);
        }
        // Cleared before the callback runs, so a second stopEncoding returns at once.
        frames = null;
        callback.onEncoded(ImageFormat.NV21, video.getPath());
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }
}
