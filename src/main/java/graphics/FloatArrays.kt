package graphics

import math.ColorTransform

/**
 * Colour transforms as the spine slots take them: 8 floats, the multipliers r, g, b, a followed by
 * the offsets r, g, b, a.
 */
object FloatArrays {
    /** Identity colours with the given alpha multiplier. */
    fun createTransform(alpha: Float): FloatArray = floatArrayOf(1f, 1f, 1f, alpha, 0f, 0f, 0f, 0f)

    /**
     * Same as createTransform: colour multipliers 1 and all offsets 0.
     */
    fun colorTransform(alpha: Float): FloatArray = createTransform(alpha)

    fun alphaTransform(alpha: Float): FloatArray = createTransform(alpha)

    fun copy(transform: FloatArray): FloatArray = transform.copyOf()

    /** A copy with the multipliers scaled by the colour's r, g, b, a. */
    fun multiply(transform: FloatArray, color: ColorTransform): FloatArray {
        // Works on a copy, so the passed transform stays unchanged and its offsets (4..7) carry
        // over.
        val result = transform.copyOf()
        // Only multipliers 0..3 are scaled. For example, alpha 0.5 times colour alpha 0.5 gives
        // 0.25.
        for (i in 0..3) result[i] *= color.rgba[i]
        return result
    }
}
