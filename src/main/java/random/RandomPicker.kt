package random

import kotlin.random.Random

/**
 * A seeded random source with the picking calls the scenes use on top of kotlin's Random
 * (nextInt, nextFloat, nextBoolean, ...).
 */
open class RandomPicker(seed: Long) : Random() {
    private val source = Random(seed)

    /**
     * Every other draw of Random is built on nextBits, so all of them come from the seeded source.
     */
    override fun nextBits(bitCount: Int): Int = source.nextBits(bitCount)

    /** 0 until n. */
    fun next(n: Int): Int = nextInt(n)

    /** from..to, both included. */
    fun nextIntBetween(from: Int, to: Int): Int = nextInt(from, to + 1)

    /**
     * An empty list throws.
     */
    fun <T> pick(items: List<T>): T = items[nextInt(items.size)]
}
