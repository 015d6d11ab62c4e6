package scene

import rs.core.event.Event
import rs.core.event.Signal

/** A temperature in degrees Celsius; NaN means none was provided. */
class Temperature(private var value: Float = Float.NaN) {
    /**
     * value() may return NaN, so callers check this first.
     */
    fun isProvided(): Boolean = !value.isNaN()

    fun value(): Float = value

    internal fun set(value: Float) {
        this.value = value
    }
}

class FeelsLike {
    val temperature = Temperature()
}

/** The precipitation mode: "no", "rain" or "snow". */
class Precipitation {
    private var mode = "no"

    fun mode(): String = mode

    internal fun set(mode: String) {
        this.mode = mode
    }
}

/** Wind speed in m/s. */
class Wind {
    var speed = 0f
        internal set

    /**
     * 10 m/s and above counts as strong.
     */
    fun isStrong(): Boolean = speed >= STRONG_SPEED

    companion object {
        const val STRONG_SPEED = 10f
    }
}

class WeatherState {
    val precipitation = Precipitation()
    val wind = Wind()
    internal var fog = false

    fun isFoggy(): Boolean = fog
}

/** The weather the landscape shows; [onChange] fires after each [set]. */
class Weather {
    val temperature = Temperature()
    val feelsLike = FeelsLike()
    val current = WeatherState()
    val onChange = Signal<Event>()

    /**
     * Every call replaces all fields: an omitted fog resets to false and an omitted feelsLike to
     * NaN.
     */
    fun set(temperature: Float, precipitation: String, windSpeed: Float, fog: Boolean = false, feelsLike: Float = Float.NaN) {
        this.temperature.set(temperature)
        this.feelsLike.temperature.set(feelsLike)
        current.precipitation.set(precipitation)
        current.wind.speed = windSpeed
        current.fog = fog
        // Dispatched after all fields are set, so listeners read the new values; it fires even
        // when nothing changed.
        onChange.dispatch(Event("change"))
    }
}
