package intervals

/** Whole numbers from start to end, both included. */
data class IntInterval(val start: Int, val end: Int)
