package character

object ActorConstants {
    /** Depth of the house door line: the home point of the village path graph lies 3 units in front. */
    @JvmStatic
    fun baseZ(): Float = 454f
}
