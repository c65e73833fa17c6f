/*
 * Re-exports the capture activity's layout id from the SDK's R class.
 */
package res;

import com.ralnevio.facesdk.R;

public final class Layouts {
    public static final int activityCapture = R.layout.activity_capture;
}
