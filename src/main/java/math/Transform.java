package math;

/**
 * Three values (x, y, z): a velocity or a scale on the ground plane, where x and z are the ground
 * axes. All accessor names return the same backing array, so writes through it change the value.
 */
public class Transform {
    private final float[] v;

    public Transform() {
        this(0f, 0f, 0f);
    }

    public Transform(float x, float y, float z) {
        v = new float[]{x, y, z};
    }

    /**
     * Every accessor below returns this same array, never a copy.
     */
    public float[] getValues() { return v; }
    public float[] values() { return v; }
    public float[] getData() { return v; }
    public float[] data() { return v; }
    public float[] getCoords() { return v; }
    public float[] components() { return v; }

    /** Sets the ground components: x from p.x, z from p.y. */
    public void setPosition(Vector2 p) {
        // y is left as it was. The point's y becomes the depth z.
        v[0] = p.getX();
        v[2] = p.getY();
    }

    /**
     * Includes y, so this is the full 3D length: (3, 0, 4) gives 5.
     */
    public float length() { return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]); }
}
