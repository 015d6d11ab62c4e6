package platform

/** The platform the app runs on: its main thread and its clock. */
object PlatformInfo {
    /**
     * One queue for the whole process; every caller of getMainThread gets the same one.
     */
    private val mainThread = MainThread()

    @JvmStatic
    fun getMainThread(): MainThread = mainThread

    @JvmStatic
    fun timeMillis(): Long = System.currentTimeMillis()

    /**
     * Same wall clock as timeMillis.
     */
    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()

    /** A seed for random sources, new on every call. */
    @JvmStatic
    fun seed(): Long = System.nanoTime()
}
