package t5

import kotlin.math.floor

object NumberUtil {
    fun floorToInt(value: Float): Int = floor(value).toInt()
}
