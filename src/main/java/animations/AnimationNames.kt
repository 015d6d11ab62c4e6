package animations

/** Clip and slot names of the grandpa skeleton that several scenes share. */
object AnimationNames {
    private val tintSlots = arrayOf("snow_hat", "snow_shoulders", "frost_breath")

    // 0: entry with the door scene, 1: time-of-day entry, 2: plain entry, 3 and 4: happy and sad
    // entries, 5: entry with the pig at the door.
    private val homeInAnimations = arrayOf(
        "home_in_scene", "home_in_evening", "home_in", "home_in_happy", "home_in_sad", "home_in_scene_pig2"
    )

    // 0: happy exit, 1: sad exit, 2: plain exit.
    private val homeOutAnimations = arrayOf("home_out_happy", "home_out_sad", "home_out_default")

    private val headAnimations = arrayOf("head/look_around", "head/look_up", "head/nod")

    /**
     * Returns the shared array itself, so a caller's write changes it for every scene.
     */
    fun getTintSlots(): Array<String> = tintSlots

    /**
     * Callers pick entries by index, so the order must match the list above.
     */
    fun getHomeInAnimations(): Array<String> = homeInAnimations

    fun getHomeOutAnimations(): Array<String> = homeOutAnimations

    fun getHeadAnimations(): Array<String> = headAnimations
}
