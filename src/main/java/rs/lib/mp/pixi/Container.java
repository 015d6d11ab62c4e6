package rs.lib.mp.pixi;

import math.Vector2;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the renderer's container: a display object that holds children. Nothing is drawn. */
public class Container extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();

    public List<DisplayObject> getChildren() {
        return children;
    }

    public DisplayObject addChild(DisplayObject child) {
        // A child has one parent, so it is taken from its old one first; re-adding it here moves
        // it to the top.
        if (child.getParent() != null) child.getParent().removeChild(child);
        children.add(child);
        child.setParent(this);
        return child;
    }

    /** Adds the child at the given index of the children (0 = beneath the others). */
    public DisplayObject addChildAt(DisplayObject child, int index) {
        if (child.getParent() != null) child.getParent().removeChild(child);
        // The index is clamped to 0..size; for example, 10 with 3 children appends and -2 inserts
        // at 0.
        children.add(Math.max(0, Math.min(index, children.size())), child);
        child.setParent(this);
        return child;
    }

    public void removeChild(DisplayObject child) {
        // The parent is cleared only when the child was in this list.
        if (children.remove(child)) child.setParent(null);
    }

    public DisplayObject getChildByName(String name) {
        for (DisplayObject child : children) {
            // Names are never null because setName stores "" for null; a null name matches no
            // child.
            if (child.getName().equals(name)) return child;
        }
        return null;
    }

    /** A point of the stage in this container's coordinates (x, y). */
    public Vector2 globalToLocal(Vector2 point) {
        float x = point.getX();
        float y = point.getY();
        // Subtracts the x and y of this container and of every ancestor, the stage included. A
        // point (100, 50) in a container at (10, 5) on a stage at (0, 0) gives (90, 45). Scale and
        // rotation are not used.
        for (DisplayObject o = this; o != null; o = o.getParent()) {
            x -= o.getX();
            y -= o.getY();
        }
        return new Vector2(x, y);
    }

    @Override
    protected void doDispose() {
        // Iterates over a copy because each child's dispose removes it from this list.
        for (DisplayObject child : new ArrayList<>(children)) child.dispose();
    }
}
