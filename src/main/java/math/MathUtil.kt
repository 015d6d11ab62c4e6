package math

import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

object MathUtil {
    /**
     * coerceIn throws when min is above max.
     */
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    /** Position of value between min and max: 0 at min, 1 at max, not clamped. */
    fun normalize(value: Float, min: Float, max: Float): Float = (value - min) / (max - min)

    /** Hermite step from 0 at edge0 to 1 at edge1. */
    fun smoothStep(edge0: Float, edge1: Float, x: Float): Float {
        // The clamp keeps the result at 0 before edge0 and at 1 past edge1.
        val t = clamp((x - edge0) / (edge1 - edge0), 0f, 1f)
        // 3t² − 2t³: t = 0.5 gives 0.5 and t = 0.25 gives 0.15625.
        return t * t * (3f - 2f * t)
    }

    /** 1 up to start, falling linearly to 0 at end. */
    fun fadeOut(t: Float, end: Float, start: Float): Float = 1f - clamp((t - start) / (end - start), 0f, 1f)

    /** One half sine wave between start and end: 0 outside, 1 in the middle. */
    fun pulse(start: Float, end: Float, t: Float): Float {
        // Both ends give 0. When end is not above start, every t gives 0.
        if (t <= start || t >= end) return 0f
        // The midpoint gives sin(π/2) = 1, and a quarter of the way gives about 0.707.
        return sin(PI.toFloat() * (t - start) / (end - start))
    }

    /** How much of the unlit colour to keep for the given light intensity (0 at night, 1 in full light). */
    fun lightMix(intensity: Float): Float = clamp(intensity, 0f, 1f)

    /** Moves current toward target; rate is the share of the gap closed per second. */
    fun moveTo(current: Float, target: Float, dt: Float, rate: Float): Float =
        current + (target - current) * clamp(rate * dt, 0f, 1f)

    /** value moved by a random amount within ±spread, not below min. */
    fun randomNear(value: Float, spread: Float, min: Float): Float =
        (value + (Random.nextFloat() * 2f - 1f) * spread).coerceAtLeast(min)
}
