// Stand-in for the app's GL host (the engine that draws the app on the GL surface): it keeps what
// the preload hands it, so that the rest of the start-up can run.
package preload

import audio.SoundManager
import glview.GlThreadController

class PreloadHost {
    class Settings(val showAds: Boolean = true)

    /** Loaded with the host. */
    val settings: Settings? = Settings()

    /**
     * Each field stays null or false until its setter stores a value.
     */
    var renderThreadController: GlThreadController? = null
        private set
    var audioEnabled = false
        private set
    var soundManager: SoundManager? = null
        private set

    fun setRenderThreadController(controller: GlThreadController) {
        renderThreadController = controller
    }

    fun setAudioEnabled(value: Boolean) {
        audioEnabled = value
    }

    fun setSoundManager(manager: SoundManager) {
        soundManager = manager
    }

    /** How the app was launched; [LAUNCH_MODE_NORMAL] is the launch that shows ads. */
    fun getLaunchMode(): Int = LAUNCH_MODE_NORMAL

    companion object {
        /**
         * getLaunchMode always returns this, so every launch counts as normal.
         */
        const val LAUNCH_MODE_NORMAL = 1
    }
}
