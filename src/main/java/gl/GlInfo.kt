package gl

/** The GL context's facts; [current] is set by the renderer when its context is created, null before. */
class GlInfo(private val version: Float?) {
    /**
     * Null when the context's version is unknown.
     */
    fun getVersion(): Float? = version

    companion object {
        private var current: GlInfo? = null

        /**
         * Null until the renderer has created its GL context.
         */
        fun current(): GlInfo? = current

        fun setCurrent(info: GlInfo?) {
            current = info
        }
    }
}
