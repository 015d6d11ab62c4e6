/*
 * Uniform float in [from, to): with from 2, to 5 and a draw of 0.5, the result is 3.5.
 */
package util

import kotlin.random.Random

object RandomChoice {
    /** from until to. */
    fun nextFloat(from: Float, to: Float): Float = from + Random.nextFloat() * (to - from)
}
