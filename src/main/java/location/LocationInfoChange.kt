package location

/** Which fields of a [LocationInfo] changed since it was last applied. */
class LocationInfoChange {
    /**
     * A single flag stands for all fields. apply clears it after staging.
     */
    private var all = false

    fun isAll(): Boolean = all

    fun setAll(value: Boolean) {
        all = value
    }
}
