package yo.core.options

/** The user's ad options. */
object AdOptions {
    /**
     * Nothing here sets it, so isAdFree always returns false.
     */
    private var adFree = false

    fun isAdFree(): Boolean = adFree
}
