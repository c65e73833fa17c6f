/*
 * Default overlay: inflates fragment_default_ui and connects the light toggle, the camera swap and
 * the close buttons to the listener obtained in onAttach. The views are looked up in onCreateView,
 * so the setters below need the view to exist before they are called.
 */
package ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnevio.facesdk.R;

public class DefaultUiFragment extends BaseUiFragment {

    private TextView statusText;
    private ToggleButton lightButton;
    private View swapButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_ui, container, false);
        statusText = view.findViewById(R.id.statusText);
        lightButton = view.findViewById(R.id.lightButton);
        swapButton = view.findViewById(R.id.swapButton);
        // The toggle's checked state is stored in lightOn before the listener hears it, so a later
        // setScreenBrightness call sees the same state.
        lightButton.setOnClickListener(v -> listener.onLightChanged(lightOn = lightButton.isChecked()));
        swapButton.setOnClickListener(v -> listener.onSwapCamera());
        view.findViewById(R.id.closeButton).setOnClickListener(v -> listener.closeCapture());
        return view;
    }

    @Override
    public void setStatusText(String text) {
        // An equal text returns early, so repeated calls with the same hint neither reset nor
        // replay the fade.
        if (text.contentEquals(statusText.getText()))
            return;
        statusText.setText(text);
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments; the fade from transparent to opaque runs only when showHelpTextAnimation is
        // true.
        if (requireArguments().getBoolean("showHelpTextAnimation")) {
            statusText.setAlpha(0f);
            statusText.animate().alpha(1f);
        }
    }

    @Override
    public void setLightButtonVisibility(int visibility) {
        lightButton.setVisibility(visibility);
    }

    @Override
    public void setSwapButtonVisibility(int visibility) {
        swapButton.setVisibility(visibility);
    }

    @Override
    public void setOvalRect(RectF ovalRect) {
        // Moves the status text's top edge to the oval's bottom edge.
        statusText.setY(ovalRect.bottom);
    }

    @Override
    public void setFrontCamera(boolean frontCamera) {
        super.setFrontCamera(frontCamera);
        // Unchecks the toggle to match the lightOn reset in the base. setChecked does not fire the
        // click listener, so the listener is not told of this change.
        lightButton.setChecked(false);
    }
}
