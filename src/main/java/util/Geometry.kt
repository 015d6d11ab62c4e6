package util

/** Facing codes: 1 is left (toward -x), 2 is right (toward +x). */
object Geometry {
    /** The facing for a signed horizontal direction. */
    fun sign(dx: Int): Int = if (dx > 0) 2 else 1

    /** -1 for facing left, 1 for facing right. */
    fun directionSign(direction: Int): Float = if (direction == 2) 1f else -1f

    /** How much larger than at the baseline density the scene's pixels are. */
    fun getScale(displayInfo: DisplayInfo): Float = displayInfo.density
}

/** The display a scene is drawn on: its pixel density relative to the baseline density. */
class DisplayInfo(val density: Float)
