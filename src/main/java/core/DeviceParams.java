/*
 * Device values: a shared camera id, -1 by default, and screen brightness.
 */
package core;

import android.content.Context;
import android.provider.Settings;

public final class DeviceParams {

    public static int cameraId = -1;

    // 0 to 255.
    public static int getScreenBrightness(Context context) {
        // Gives 128 when the setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }
}
