package rs.lib.mp.spine;

import math.Vector2;

/** Stand-in for a spine skeleton: it remembers its file; there are no skins or bones to pose. */
public class Skeleton {
    private final String file;

    public Skeleton(String file) {
        this.file = file;
    }

    /**
     * Loaded means a file was given; new Skeleton(null) is the unloaded default.
     */
    public boolean isLoaded() {
        return file != null;
    }

    public void setSkin(String skin) {
    }

    public void setToSetupPose() {
    }

    /** The stand-in has no bones: every bone sits at the skeleton's origin. */
    public Vector2 bonePosition(String bone) {
        // A new vector on every call, so the caller may change it.
        return new Vector2(0f, 0f);
    }
}
