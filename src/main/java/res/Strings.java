/*
 * Re-exports string resource ids of the SDK's R class: the capture hints and the error text for a
 * missing camera permission. Each value equals its R.string field.
 */
package res;

import com.ralnevio.facesdk.R;

public final class Strings {
    public static final int hintCenterFace = R.string.hintCenterFace;
    public static final int hintSector = R.string.hintSector;
    public static final int hintMoveBack = R.string.hintMoveBack;
    public static final int hintMoveCloser = R.string.hintMoveCloser;
    public static final int hintBright = R.string.hintBright;
    public static final int hintDark = R.string.hintDark;
    public static final int hintTargetSector = R.string.hintTargetSector;
    public static final int errorNoCameraPermission = R.string.errorNoCameraPermission;
}
