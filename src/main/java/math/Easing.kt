package math

/**
 * fadeIn(duration / 2, duration, 0.2) gives 0.6. A t past duration stays at 1.
 */
object Easing {
    /** Linear ramp: 0 at edge0, 1 at edge1, clamped (edge1 may be below edge0 for a falling ramp). */
    fun step(x: Float, edge0: Float, edge1: Float): Float = MathUtil.clamp((x - edge0) / (edge1 - edge0), 0f, 1f)

    /** Rises linearly from `from` at t = 0 to 1 at t = duration. */
    fun fadeIn(t: Float, duration: Float, from: Float): Float = from + (1f - from) * step(t, 0f, duration)
}
