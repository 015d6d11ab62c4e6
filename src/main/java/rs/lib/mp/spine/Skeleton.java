package rs.lib.mp.spine;

/** Stand-in for a spine skeleton: it remembers its file and skin; there are no bones to pose. */
public class Skeleton {
    private final String file;
    private String skin = "default";

    public Skeleton(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public boolean isLoaded() {
        return file != null;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public void setToSetupPose() {
    }
}
