package sky

import landscape.SkyGradient

/** The sky of a landscape: the gradient it shows (null = the default sky). */
class SkyModel {
    private var gradient: SkyGradient? = null

    /**
     * Null returns the landscape to the default sky.
     */
    fun setGradient(gradient: SkyGradient?) {
        this.gradient = gradient
    }

    /** What a reflection mirrors: the sky model. */
    class ReflectionSource(val skyModel: SkyModel)
}
