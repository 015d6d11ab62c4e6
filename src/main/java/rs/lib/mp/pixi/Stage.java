package rs.lib.mp.pixi;

/** Stand-in for the renderer's stage: the root container, with its size and its frame ticker. */
public class Stage extends Container {
    private final Ticker ticker = new Ticker();
    private float width;
    private float height;

    public Stage(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
