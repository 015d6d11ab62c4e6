package yo.lib.mp.model

/**
 * Returns an empty string, not null, when the system property is missing.
 */
object StoreUtil {
    /** The AppCenter app secret of the store build, from the setting "appcenter.secret" (empty when unset). */
    fun getMicrosoftAppcenterAppSecret(): String = System.getProperty("appcenter.secret", "")
}
