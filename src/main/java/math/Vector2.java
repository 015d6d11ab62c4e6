package math;

/**
 * A 2D point or offset (x, y; on the ground plane y is the depth z). The callers read its two
 * values through several accessor names; all of them return the same backing array, so writes
 * through the array change the vector. Arithmetic returns a new vector.
 */
public class Vector2 {
    /**
     * Shared by every array accessor. Only copy() and the arithmetic methods create a new one.
     */
    private final float[] v;

    public Vector2() {
        this(0f, 0f);
    }

    /**
     * Both components are set to value, so Vector2(2f) is (2, 2).
     */
    public Vector2(float value) {
        this(value, value);
    }

    public Vector2(float x, float y) {
        v = new float[]{x, y};
    }

    public float getX() { return v[0]; }
    public void setX(float x) { v[0] = x; }
    public float getY() { return v[1]; }
    public void setY(float y) { v[1] = y; }

    /**
     * Writes through the returned array change this vector.
     */
    public float[] getValues() { return v; }
    public float[] getData() { return v; }
    public float[] getCoords() { return v; }
    public float[] coords() { return v; }
    public float[] array() { return v; }
    public float[] toArray() { return v; }

    /**
     * The result has its own array, so later writes don't reach this vector.
     */
    public Vector2 copy() { return new Vector2(v[0], v[1]); }

    /**
     * plus, add and offsetBy are the same operation. None of them changes this vector.
     */
    public Vector2 plus(Vector2 o) { return new Vector2(v[0] + o.v[0], v[1] + o.v[1]); }
    public Vector2 add(Vector2 o) { return plus(o); }
    public Vector2 offsetBy(Vector2 o) { return plus(o); }
    /**
     * minus and sub both give this minus o.
     */
    public Vector2 minus(Vector2 o) { return new Vector2(v[0] - o.v[0], v[1] - o.v[1]); }
    public Vector2 sub(Vector2 o) { return minus(o); }
    /**
     * times, mul and scale all multiply both components by k.
     */
    public Vector2 times(float k) { return new Vector2(v[0] * k, v[1] * k); }
    public Vector2 mul(float k) { return times(k); }
    public Vector2 scale(float k) { return times(k); }

    /** Moves x by dx. */
    public Vector2 shift(float dx) { return new Vector2(v[0] + dx, v[1]); }

    /** Rotates by the angle in degrees. */
    public Vector2 rotate(float degrees) {
        // Positive degrees turn counter-clockwise when y points up: (1, 0) turned by 90 gives
        // about (0, 1).
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        return new Vector2(v[0] * c - v[1] * s, v[0] * s + v[1] * c);
    }
}
