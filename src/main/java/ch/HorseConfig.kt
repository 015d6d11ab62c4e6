package ch

/**
 * When a grandpa scene may start: its seasons, local hours (both ends included), air and
 * feels-like temperature ranges, precipitation modes (empty: any), and whether it also runs when
 * the grandpa is tired, in strong wind or in fog.
 */
class HorseConfig(
    private val seasons: Set<String>,
    private val hours: IntRange,
    private val temperatureRange: Range,
    private val mainTemperatureRange: Range,
    private val precipitationModes: Set<String>,
    private val allowsTired: Boolean,
    private val allowsStrongWind: Boolean,
    private val allowsFog: Boolean,
) {
    /**
     * Bounds as read from the config, min then max; no order between them is imposed here.
     */
    class Range(private val min: Float, private val max: Float) {
        fun min(): Float = min

        fun max(): Float = max
    }

    fun seasons(): Set<String> = seasons

    /**
     * The file's pair [6, 9] gives 6..9, which covers the four hours 6, 7, 8 and 9.
     */
    fun hours(): IntRange = hours

    fun temperatureRange(): Range = temperatureRange

    /**
     * The feels-like range, read from the "feelsLike" key.
     */
    fun mainTemperatureRange(): Range = mainTemperatureRange

    fun precipitationModes(): Set<String> = precipitationModes

    fun allowsTired(): Boolean = allowsTired

    fun allowsStrongWind(): Boolean = allowsStrongWind

    fun allowsFog(): Boolean = allowsFog
}
