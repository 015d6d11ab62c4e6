package math

/** Colour multipliers r, g, b, a, applied to a colour transform by FloatArrays.multiply. */
class ColorTransform(r: Float, g: Float, b: Float, a: Float) {
    /**
     * values() and getData() return this same array, so writes through them change the colour.
     */
    val rgba = floatArrayOf(r, g, b, a)

    constructor(rgb: Vector3, a: Float) : this(rgb.x, rgb.y, rgb.z, a)

    fun values(): FloatArray = rgba

    fun getData(): FloatArray = rgba
}
