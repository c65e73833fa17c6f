/*
 * Keeps the state shared by every control overlay: the listener, the light flag and the face
 * quality. Subclasses draw the status text and the buttons and place them by the oval. The
 * listener comes from casting the host context in onAttach, so a host that does not implement
 * Listener fails there with a ClassCastException. setFrontCamera clears the light flag and
 * setScreenBrightness reads it, so brightness follows the last toggle or camera change.
 */
package ui;

import android.content.Context;
import android.graphics.RectF;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import core.FaceQuality;

/**
 * The controls over the preview; the capture activity is its Listener.
 */
public abstract class BaseUiFragment extends Fragment {

    public interface Listener {

        void onLightChanged(boolean lightState);

        void onSwapCamera();

        void closeCapture();
    }

    protected Listener listener;
    protected boolean lightOn;
    protected FaceQuality quality;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    public abstract void setStatusText(String text);

    public abstract void setLightButtonVisibility(int visibility);

    public abstract void setSwapButtonVisibility(int visibility);

    public abstract void setOvalRect(RectF ovalRect);

    // A new camera starts with the light off.
    public void setFrontCamera(boolean frontCamera) {
        lightOn = false;
    }

    public void setQuality(FaceQuality quality) {
        this.quality = quality;
    }

    // Full brightness while the light is on.
    public void setScreenBrightness(float originalBrightness) {
        WindowManager.LayoutParams layout = requireActivity().getWindow().getAttributes();
        // For example, with lightOn false and an original brightness of 0.4, the window goes back
        // to 0.4; with lightOn true it is forced to full brightness.
        layout.screenBrightness = lightOn ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : originalBrightness;
        requireActivity().getWindow().setAttributes(layout);
    }
}
