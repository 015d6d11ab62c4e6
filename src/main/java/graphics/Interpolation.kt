package graphics

import math.MathUtil

/**
 * smoothstep at t = duration / 2 yields 0.5 of the rise, so from 0.2 gives 0.6.
 */
object Interpolation {
    /** Rises smoothly from `from` at t = 0 to 1 at t = duration. */
    fun smoothstep(t: Float, duration: Float, from: Float): Float = from + (1f - from) * MathUtil.smoothStep(0f, duration, t)
}
