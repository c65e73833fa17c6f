/*
 * Frame processor contract: process a tagged frame, report busy, reset, release.
 */
package core;

import android.content.Context;

import java.nio.ByteBuffer;

public interface Detector {

    void processFrame(Context context, ByteBuffer frame, String sessionTag);

    boolean isBusy();

    void reset();

    void release();
}
