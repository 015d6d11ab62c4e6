package math

/** A tint colour with alpha: r, g, b, a. */
class ColorTint(r: Float, g: Float, b: Float, a: Float) {
    private val data = floatArrayOf(r, g, b, a)

    constructor(rgb: Vector3, a: Float) : this(rgb.x, rgb.y, rgb.z, a)

    fun getData(): FloatArray = data
}
