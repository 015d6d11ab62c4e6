package core

/** Facing codes: 1 is left, 2 is right. */
object Directions {
    /**
     * Any code but 1, invalid ones such as 0 included, gives 1.
     */
    fun opposite(direction: Int): Int = if (direction == 1) 2 else 1
}
