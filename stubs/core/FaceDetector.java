package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the native face engine, which no package serves. On the caller's thread, it reads
 * the luma of the NV21 frames: a dark (unless the light is on) or bright frame gets its hint and
 * restarts the progress; FRAMES_PER_STEP good ones end the capture with a PNG of the frame, or
 * for a "liveness" session, a sector.
 */
public class FaceDetector implements Detector {

    public interface Listener {

        void onFaceMessage(FaceMessage msg, FaceQuality qualityProps, float progress, int sectorsCount,
                           FaceStatus.Result.Check.State status, RectF rect, ProcessingStage stage);

        void onTargetSectorChanged(int sector);

        void onSectorChanged(byte[] photo, int targetSector);

        void onFaceCaptured(byte[] photo, String sessionId);

        void onFaceDetected(String sessionId, byte[] photo, String template);

        boolean isReadyToCapture();
    }

    static final int DARK = 60;
    static final int BRIGHT = 200;
    static final int FRAMES_PER_STEP = 3;
    static final int NUM_SECTORS = 4;
    private final Listener listener;
    private Session session;
    private int width;
    private int height;
    private int goodFrames;
    private int sectorsDone;
    private int targetSector;
    private boolean busy;
    private boolean released;

    public FaceDetector(Context context, Listener listener) {
        this.listener = listener;
    }

    public SessionDescriptor startSession(Session session, int frameWidth, int frameHeight, int orientation,
                                          boolean frontCamera, int screenBrightness, int batteryLevel,
                                          float horizontalFov, float verticalFov, String options) {
        this.session = session;
        width = frameWidth;
        height = frameHeight;
        reset();
        Point center = new Point(width / 2, height / 2);
        float[] layout = new float[NUM_SECTORS];
        for (int i = 0; i < NUM_SECTORS; i++)
            layout[i] = 360f * i / NUM_SECTORS - 90;
        return new SessionDescriptor(NUM_SECTORS, Arrays.asList(new ScreenRegion(center, new Point(width / 4, height / 3)),
                new ScreenRegion(center, new Point(width / 8, width / 8))), layout);
    }

    @Override
    public void processFrame(Context context, ByteBuffer frame, String sessionTag) {
        if (released || session == null)
            return;
        busy = true;
        long sum = 0;
        for (int i = 0; i < width * height; i++)
            sum += frame.get(i) & 0xff;
        int luma = (int) (sum / (width * height));
        boolean liveness = "liveness".equals(sessionTag);
        if (liveness && targetSector == 0)
            listener.onTargetSectorChanged(targetSector = 1);
        FaceMessage msg = luma < DARK && !listener.isReadyToCapture() ? FaceMessage.eFL_Message_TooDark
                : luma > BRIGHT ? FaceMessage.eFL_Message_TooBright : null;
        goodFrames = msg != null ? 0 : goodFrames + 1;
        if (msg == null)
            msg = !liveness ? FaceMessage.eFL_Message_HoldStill
                    : sectorsDone == 0 ? FaceMessage.eFL_Message_TargetSector : FaceMessage.eFL_Message_Sector;
        listener.onFaceMessage(msg, new FaceQuality(luma), (float) goodFrames / FRAMES_PER_STEP, sectorsDone,
                goodFrames > 0 ? FaceStatus.Result.Check.State.PASSED : FaceStatus.Result.Check.State.FAILED,
                null, ProcessingStage.eFL_ProcessingStage_Normal);
        if (goodFrames == FRAMES_PER_STEP) {
            goodFrames = 0;
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = 0xff000000 | (frame.get(i) & 0xff) * 0x010101;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, photo);
            if (!liveness)
                listener.onFaceCaptured(photo.toByteArray(), session.id);
            else if (++sectorsDone < NUM_SECTORS)
                listener.onSectorChanged(photo.toByteArray(), targetSector = sectorsDone + 1);
            else
                listener.onFaceDetected(session.id, photo.toByteArray(), null);
        }
        busy = false;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void reset() {
        goodFrames = 0;
        sectorsDone = 0;
        targetSector = 0;
    }

    @Override
    public void release() {
        released = true;
    }
}
