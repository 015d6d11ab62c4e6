// Stand-in for the remote-config service: no server is reached, so every parameter keeps its in-app
// default unless the app sets it.
package yo.lib.mp.model.remote

class RemoteConfig {
    var showPostSplashInterstitial = false

    /**
     * Only psi_load_timeout_sec has a default; any other key reads as 0.
     */
    private val longParameters = mapOf("psi_load_timeout_sec" to 5L)

    fun toShowPostSplashInterstitial(): Boolean = showPostSplashInterstitial

    fun getLongParameter(key: String): Long = longParameters[key] ?: 0L
}
