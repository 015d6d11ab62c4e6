package ch;

import math.Vector2;

/** A node of the village's path graph: its id and its ground position (x, z). */
public class PathNode {
    /**
     * The id given in the file's node line.
     */
    private final int id;
    private final float x;
    /**
     * Ground depth; getPosition returns it as the vector's y.
     */
    private final float z;

    public PathNode(int id, float x, float z) {
        this.id = id;
        this.x = x;
        this.z = z;
    }

    public int getPointIndex() {
        return id;
    }

    /** A new vector (x, z) each call, so callers may change it. */
    public Vector2 getPosition() {
        return new Vector2(x, z);
    }

    /**
     * position() and getLocation() are getPosition() under other names.
     */
    public Vector2 position() {
        return getPosition();
    }

    public Vector2 getLocation() {
        return getPosition();
    }

    public float[] getCoords() {
        return getPosition().getCoords();
    }
}
