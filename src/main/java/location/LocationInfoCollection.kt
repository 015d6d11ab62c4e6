package location

/**
 * All saved locations by id. Applied changes are staged and [commit] stores them; [getStored]
 * reads what the last commit stored.
 */
object LocationInfoCollection {
    private val infos = LinkedHashMap<String, LocationInfo>()
    private val staged = LinkedHashMap<String, LocationInfo>()
    private val stored = HashMap<String, LocationInfo>()

    fun getAll(): Map<String, LocationInfo> = infos

    /** Adds [info], or replaces the info of the same id, and stores it. */
    fun put(info: LocationInfo) {
        infos[info.id] = info
        // Stores a copy, so later edits of info don't change the stored state until a commit.
        stored[info.id] = info.copy()
    }

    internal fun stage(info: LocationInfo) {
        // Staging the same id twice keeps only the latest copy.
        staged[info.id] = info.copy()
    }

    fun commit() {
        // Staged infos replace stored ones of the same id. The other stored infos stay.
        stored.putAll(staged)
        staged.clear()
    }

    fun getStored(id: String): LocationInfo? = stored[id]
}
