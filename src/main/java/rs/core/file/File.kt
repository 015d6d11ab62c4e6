package rs.core.file

/** A file of the local file system, named by its path. */
class File(val path: String) {
    private val file = java.io.File(path)

    /**
     * Reads the whole file at once; a missing file throws.
     */
    fun readBytes(): ByteArray = file.readBytes()

    override fun toString(): String = path
}
