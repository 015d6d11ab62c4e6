package preload

/** The splash screen shown while the app preloads; it pauses while the user is asked something. */
class Splash {
    var isPaused = false
        private set

    /**
     * Pausing twice then resuming once leaves it resumed; calls are not counted.
     */
    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }
}
