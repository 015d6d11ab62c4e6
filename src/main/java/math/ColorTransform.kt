package math

/** Colour multipliers r, g, b, a, applied to a colour transform by FloatArrays.multiply. */
class ColorTransform(r: Float, g: Float, b: Float, a: Float) {
    val rgba = floatArrayOf(r, g, b, a)

    fun values(): FloatArray = rgba
}
