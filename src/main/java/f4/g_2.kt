package f4

object g_2 {
    /** The smaller of a and b. */
    fun d(a: Int, b: Int): Int = if (a < b) a else b
}
