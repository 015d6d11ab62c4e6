package sky

import landscape.SkyGradient

/** The sky of a landscape: the gradient it shows (null = the default sky). */
class SkyModel {
    private var gradient: SkyGradient? = null

    fun getGradient(): SkyGradient? = gradient

    fun setGradient(gradient: SkyGradient?) {
        this.gradient = gradient
    }

    /** What a reflection mirrors: the sky model's current gradient. */
    class ReflectionSource(val skyModel: SkyModel) {
        fun getGradient(): SkyGradient? = skyModel.getGradient()
    }
}
