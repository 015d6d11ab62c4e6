package rs.lib.mp.pixi;

import names.NameHash;

/**
 * Stand-in for the renderer's display object: a node of the display tree with a name, visibility,
 * alpha and position. Nothing is drawn.
 */
public class DisplayObject {
    private String name = "";
    private Container parent;
    private boolean visible = true;
    private boolean disposed;
    private float alpha = 1f;
    private float x;
    private float y;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null is stored as "", so getName never returns null.
        this.name = name == null ? "" : name;
    }

    public int getNameHash() {
        return NameHash.INSTANCE.of(name);
    }

    public Container getParent() {
        return parent;
    }

    /**
     * Package-private so that only Container sets the parent, keeping it in step with its children
     * list.
     */
    void setParent(Container parent) {
        this.parent = parent;
    }

    /** The stage this object is on, or null while it is not on one. */
    public Stage getStage() {
        DisplayObject o = this;
        // The walk starts at this object, so a stage returns itself.
        while (o != null) {
            if (o instanceof Stage) return (Stage) o;
            o = o.parent;
        }
        return null;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        // A second dispose does nothing.
        if (disposed) return;
        disposed = true;
        // The object is detached before doDispose, so a container's children are disposed after it
        // has left its parent.
        if (parent != null) parent.removeChild(this);
        doDispose();
    }

    protected void doDispose() {
    }
}
