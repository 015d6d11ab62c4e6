package scene

import platform.PlatformInfo
import kotlin.math.max
import kotlin.math.min

/** The time now, in ms since the epoch. */
class Clock {
    fun now(): Long = PlatformInfo.timeMillis()
}

/** The landscape's time of day. */
class Moment(private var localHour: Float = 12f) {
    fun localHour(): Float = localHour

    fun setLocalHour(hour: Float) {
        localHour = hour
    }
}

/** Day and night from the local hour: the sun is up from 6:00 to 21:00. */
class Daylight(private val moment: Moment) {
    /**
     * Half-open: 6:00 is day and 21:00 is night.
     */
    fun isNight(): Boolean = moment.localHour() < SUNRISE || moment.localHour() >= SUNSET

    /** 1 by day, [NIGHT_LIGHT] by night, with an hour of dawn and dusk between. */
    fun lightIntensity(): Float {
        val h = moment.localHour()
        // Each factor ramps from 0 to 1 over the hour centred on sunrise or sunset. At 6:00 the
        // day factor is 0.5, giving 0.35 + 0.65 × 0.5 = 0.675; at 5:30 and earlier it gives 0.35.
        val day = min(max(h - SUNRISE + 0.5f, 0f), 1f) * min(max(SUNSET + 0.5f - h, 0f), 1f)
        return NIGHT_LIGHT + (1f - NIGHT_LIGHT) * day
    }

    companion object {
        const val SUNRISE = 6f
        const val SUNSET = 21f
        const val NIGHT_LIGHT = 0.35f
    }
}

/**
 * The light on the landscape's sprites. The stand-in renderer has no air haze, so the distance does
 * not change the tint; the ground gets a little less light than standing objects.
 */
class Lighting(private val daylight: Daylight) {
    inner class Light {
        fun getIntensity(): Float = daylight.lightIntensity()
    }

    val light = Light()

    /** Multiplies the colour part of the transform [ct] (r, g, b multipliers first) by the light of [layer]. */
    fun applyTo(ct: FloatArray, distanceMeters: Float, layer: String) {
        // distanceMeters does not change the result; on the ground layer, light 1 gives 0.9.
        val k = light.getIntensity() * if (layer == "ground") GROUND_LIGHT else 1f
        // Alpha and the offsets are left unchanged.
        for (i in 0..2) ct[i] *= k
    }

    companion object {
        const val GROUND_LIGHT = 0.9f
    }
}
