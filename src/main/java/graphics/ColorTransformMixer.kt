package graphics

import math.ColorTint

/** Mixing of 8-float colour transforms (see FloatArrays). */
object ColorTransformMixer {
    /**
     * Returns a new array, so edits to the copy never reach the source transform.
     */
    fun copy(transform: FloatArray): FloatArray = transform.copyOf()

    /** a blended toward b by t (0 gives a, 1 gives b). */
    fun mix(a: FloatArray, b: FloatArray, t: Float): FloatArray = FloatArray(a.size) { a[it] + (b[it] - a[it]) * t }

    /** A copy with the r, g, b, a multipliers scaled by the tint. */
    fun tint(transform: FloatArray, tint: ColorTint): FloatArray = FloatArrays.multiply(transform, tint)
}
