/*
 * Settings shared by the capture screens, carried as a Parcelable intent extra. Subclasses'
 * CREATORs make an empty instance and fill it with readFrom, which must read in the order
 * writeToParcel writes: camera id, then the switch flag. The UI getters give defaults that
 * subclasses may override.
 */
package configs;

import android.os.Parcel;
import android.os.Parcelable;

import ui.BaseUiFragment;

/**
 * Settings of a capture screen, which get there as an intent extra.
 */
public abstract class BaseConfiguration implements Parcelable {

    // -1 takes the first front camera.
    int cameraId = -1;
    boolean cameraSwitchEnabled;

    public int getCameraId() {
        return cameraId;
    }

    public Class<? extends BaseUiFragment> getUiFragmentClass() {
        return null;
    }

    public boolean isHelpTextAnimationEnabled() {
        return true;
    }

    public boolean isHintVisible() {
        return true;
    }

    public boolean isLightButtonVisible() {
        return true;
    }

    public boolean isSwapButtonVisible() {
        return cameraSwitchEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    <T extends BaseConfiguration> T readFrom(Parcel in) {
        cameraId = in.readInt();
        // The flag travels as 1 or 0; any nonzero value reads as true.
        cameraSwitchEnabled = in.readInt() != 0;
        return (T) this;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cameraId);
        out.writeInt(cameraSwitchEnabled ? 1 : 0);
    }
}
