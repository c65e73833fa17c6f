/*
 * Re-exports the view ids of the SDK's R class as constants in this package, so code can name them
 * through Ids. Each value is the same int as its R.id field, so a renamed or removed resource
 * fails to compile here.
 */
package res;

import com.ralnevio.facesdk.R;

public final class Ids {
    public static final int faceAreaView = R.id.faceAreaView;
    public static final int cameraContainer = R.id.cameraContainer;
    public static final int uiContainer = R.id.uiContainer;
    public static final int resultContainer = R.id.resultContainer;
    public static final int overlayLayout = R.id.overlayLayout;
    public static final int backgroundView = R.id.backgroundView;
    public static final int errorText = R.id.errorText;
    public static final int hintView = R.id.hintView;
    public static final int animationView = R.id.animationView;
    public static final int permissionErrorLayout = R.id.permissionErrorLayout;
    public static final int closeButton = R.id.closeButton;
}
