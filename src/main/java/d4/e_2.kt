package d4

import kotlin.random.Random

/** A seeded random source: h(from, until) for whole numbers, e() for a fraction in 0..1. */
class e_2(seed: Long) {
    private val random = Random(seed)

    fun h(from: Int, until: Int): Int = random.nextInt(from, until)

    fun e(): Float = random.nextFloat()

    companion object {
        fun a(seed: Long): e_2 = e_2(seed)
    }
}
