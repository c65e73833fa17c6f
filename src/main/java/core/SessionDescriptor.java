package core;

import java.util.List;

public class SessionDescriptor {

    public final int numSectors;
    // The face oval, then the head-turn animation.
    public final List<ScreenRegion> screens;
    // Start angles, in degrees.
    public final float[] sectorLayout;

    public SessionDescriptor(int numSectors, List<ScreenRegion> screens, float[] sectorLayout) {
        this.numSectors = numSectors;
        this.screens = screens;
        this.sectorLayout = sectorLayout;
    }
}
