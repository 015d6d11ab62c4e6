package rs.lib.mp.pixi;

/** Stand-in for the renderer's stage: the root container, with its width and its frame ticker. */
public class Stage extends Container {
    private final Ticker ticker = new Ticker();
    /**
     * Only the width is kept; the height given to the constructor and to setSize is dropped.
     */
    private float width;

    public Stage(float width, float height) {
        this.width = width;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public float width() {
        return width;
    }

    public void setSize(float width, float height) {
        this.width = width;
    }
}
