package device

/**
 * The device the app runs on: OS name, API level and screen size in pixels. On Android they come from
 * Build and the display metrics; elsewhere (a plain JVM, where android.os.Build can't initialise) the
 * OS is the JVM's and the API level and screen size are 0.
 */
object DeviceInfo {
    private class Values(val osName: String, val apiLevel: Int, val screenWidth: Int, val screenHeight: Int)

    private var values: Values? = null

    /**
     * Detected on first use and cached. This is not synchronized, so two threads may both run
     * detect.
     */
    private fun values(): Values = values ?: detect().also { values = it }

    private fun detect(): Values = try {
        val metrics = android.content.res.Resources.getSystem().displayMetrics
        Values("Android", android.os.Build.VERSION.SDK_INT, metrics.widthPixels, metrics.heightPixels)
    } catch (e: Throwable) {
        Values(System.getProperty("os.name") ?: "unknown", 0, 0, 0)
    }

    fun getOsName(): String = values().osName

    fun getApiLevel(): Int = values().apiLevel

    fun getScreenWidth(): Int = values().screenWidth

    fun getScreenHeight(): Int = values().screenHeight

    /** Replaces the detected values (for a host that knows better, and for tests); null detects again. */
    fun setDevice(osName: String?, apiLevel: Int = 0, screenWidth: Int = 0, screenHeight: Int = 0) {
        // A null osName clears the cache so the next getter detects again; the other arguments are
        // then ignored.
        values = osName?.let { Values(it, apiLevel, screenWidth, screenHeight) }
    }

    fun describe(): String =
        "Device: os=${getOsName()}, apiLevel=${getApiLevel()}, screen=${getScreenWidth()}x${getScreenHeight()}"
}
