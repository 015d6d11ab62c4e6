package i4

object n_2 {
    /** True when s starts with prefix ("winter2" matches "winter"). */
    fun I(s: String, prefix: String, ignoreCase: Boolean): Boolean = s.startsWith(prefix, ignoreCase)
}
