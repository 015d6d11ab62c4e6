package store

/** What the store the app is published in allows; this build's store allows ads. */
object StoreConfig {
    /**
     * Always false here, so ads are never hidden by the store setting.
     */
    val hideAds: Boolean = false
}
