package landscape

/** Sky colours (ARGB) from the top of the sky down to the horizon. */
data class SkyGradient(val top: Int, val middle: Int, val bottom: Int)
