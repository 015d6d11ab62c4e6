package names

/** The hash that display objects keep for their name (Container.nameHash). */
object NameHash {
    /**
     * String.hashCode, so equal names always give equal hashes, though different names may share
     * one.
     */
    fun of(name: String): Int = name.hashCode()

    fun hash(name: String): Int = of(name)
}
