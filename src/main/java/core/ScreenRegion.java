package core;

import android.graphics.Point;

// An area of the frame, in frame pixels.
public class ScreenRegion {

    public final Point center;
    public final Point halfSize;

    public ScreenRegion(Point center, Point halfSize) {
        this.center = center;
        this.halfSize = halfSize;
    }
}
