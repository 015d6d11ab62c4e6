package util

/** Debug switches; [enabled], [debug] and [isDebug] are one switch under the names the files use. */
object DebugFlags {
    /**
     * JvmField lets Java read it as a plain field; debug and isDebug always follow its value.
     */
    @JvmField
    var enabled: Boolean = false

    val debug: Boolean
        get() = enabled

    val isDebug: Boolean
        get() = enabled

    var noAds: Boolean = false
    var noInterstitials: Boolean = false
    var glDebug: Boolean = false

    /** A surface size override; -1 keeps the view's own size. */
    var surfaceWidth: Int = -1
    var surfaceHeight: Int = -1

    var actorsDisabled: Boolean = false
}
