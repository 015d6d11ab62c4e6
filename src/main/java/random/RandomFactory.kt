package random

import intervals.IntInterval
import kotlin.random.Random

/**
 * An interval whose end is below its start throws, since nextInt needs a non-empty range.
 */
object RandomFactory {
    /** A value in the interval, both ends included. */
    fun nextIn(random: Random, interval: IntInterval): Int = random.nextInt(interval.start, interval.end + 1)
}
