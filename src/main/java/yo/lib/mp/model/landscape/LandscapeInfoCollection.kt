package yo.lib.mp.model.landscape

/** The known landscapes by id. */
object LandscapeInfoCollection {
    /**
     * A linked map keeps first-insertion order for getAll. Replacing an id keeps its place.
     */
    private val infos = LinkedHashMap<String, LandscapeInfo>()

    fun getAll(): Map<String, LandscapeInfo> = infos

    /** Adds [info], replacing the info of the same id. */
    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}
