package random

import kotlin.random.Random

/** Picks one of the values with a chance proportional to its weight (the first of each pair). */
class WeightedRandom<T>(private val items: Array<Pair<Float, T>>) {

    fun next(): T {
        // E.g. weights 1 and 3: r lies in [0, 4), and a value below 1 picks the first.
        var r = Random.nextFloat() * items.sumOf { it.first.toDouble() }.toFloat()
        for (item in items) {
            r -= item.first
            if (r < 0f) return item.second
        }
        // Reached only when float rounding leaves r at or above zero; the last positive weight is
        // taken.
        return items.last { it.first > 0f }.second
    }

    fun pick(): T = next()

    fun select(): T = next()
}
