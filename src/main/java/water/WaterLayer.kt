package water

import landscape.Viewport
import landscape.WaterReflection
import rs.lib.mp.pixi.DisplayObject

/**
 * Stand-in for the GL water layer: the water surface (waves, sand or ice, glare, ripples, sparkles)
 * over the given viewport. It keeps what the landscape sets and draws nothing.
 */
class WaterLayer(val viewport: Viewport) : DisplayObject() {
    /**
     * Null until setReflection; toString reports only whether one is set.
     */
    private var reflection: WaterReflection? = null
    /**
     * Both bounds stay 0 until setBounds. The position comes from the display object's x and y.
     */
    private var width = 0f
    private var height = 0f
    private var waves = false
    private var sand = false
    private var foam = false
    private var sunGlare = false
    private var ripples = false
    private var sparkles = false
    private var smoothing = false
    private var ice = false
    private var sound: WaterSound? = null
    /**
     * Only preload sets this, and nothing clears it, so it records whether a preload ever ran.
     */
    private var preloaded = false

    fun setReflection(reflection: WaterReflection) {
        this.reflection = reflection
    }

    fun setBounds(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    fun setWaves(value: Boolean) {
        waves = value
    }

    fun setSand(value: Boolean) {
        sand = value
    }

    fun setFoam(value: Boolean) {
        foam = value
    }

    fun setSunGlare(value: Boolean) {
        sunGlare = value
    }

    fun setRipples(value: Boolean) {
        ripples = value
    }

    fun setSparkles(value: Boolean) {
        sparkles = value
    }

    fun setSmoothing(value: Boolean) {
        smoothing = value
    }

    /**
     * isFrozen reads this flag, so setting ice to false also makes the water unfrozen.
     */
    fun setIce(value: Boolean) {
        ice = value
    }

    /** The water is frozen when it shows ice. */
    fun isFrozen(): Boolean = ice

    /**
     * Replaces any earlier sound. getSound returns null until this is first called.
     */
    fun setSound(sound: WaterSound) {
        this.sound = sound
    }

    fun getSound(): WaterSound? = sound

    /** Called by [WaterPreloadTask]: the renderer's textures and shaders would load here. */
    fun preload() {
        preloaded = true
    }

    override fun toString(): String =
        "WaterLayer(bounds=${width}x$height at $x,$y, waves=$waves, sand=$sand, foam=$foam, sunGlare=$sunGlare, " +
            "ripples=$ripples, sparkles=$sparkles, smoothing=$smoothing, ice=$ice, frozen=${isFrozen()}, " +
            "reflection=${reflection != null}, preloaded=$preloaded, sound=${sound != null}, disposed=$isDisposed)"
}
