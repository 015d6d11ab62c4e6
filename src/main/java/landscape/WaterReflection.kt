package landscape

import rs.lib.mp.pixi.DisplayObject
import scene.LandscapeContext
import sky.SkyModel

/** Stand-in for the GL sky reflection on the water: it keeps the sky it mirrors and draws nothing. */
class WaterReflection(val context: LandscapeContext) : DisplayObject() {
    /**
     * Null until setSource has been called.
     */
    private var source: SkyModel.ReflectionSource? = null

    fun setSource(source: SkyModel.ReflectionSource) {
        this.source = source
    }
}
