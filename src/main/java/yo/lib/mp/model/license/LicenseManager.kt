package yo.lib.mp.model.license

/**
 * The app's licence. No billing service is linked (stand-in), so nothing was paid: the licence is
 * free and not in trial.
 */
class LicenseManager {
    /**
     * Fixed answers: always free, never in trial.
     */
    fun isFree(): Boolean = true

    fun isTrial(): Boolean = false
}
