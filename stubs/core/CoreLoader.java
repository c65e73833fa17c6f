package core;

import android.content.Context;

import callbacks.InitCompletion;

/**
 * Stand-in for the loader of the native face engine, which no package serves: the engine is the
 * stand-in FaceDetector, so it is marked loaded, on the loader's own thread.
 */
public final class CoreLoader {

    public static volatile boolean loading;

    private static volatile boolean loaded;

    public static void initialize(Context context, InitCompletion completion) {
        loading = true;
        new Thread(() -> {
            loaded = true;
            loading = false;
            completion.onInitCompleted(true, null);
        }).start();
    }

    // Whether a loaded engine was unloaded.
    public static boolean deinitialize() {
        boolean wasLoaded = loaded;
        loaded = false;
        return wasLoaded;
    }
}
