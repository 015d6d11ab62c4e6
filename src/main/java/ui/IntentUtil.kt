package ui

import android.content.Intent

object IntentUtil {
    /** A launch by another app (a link or a share) rather than from the launcher or the app itself. */
    fun isExternalLaunch(intent: Intent): Boolean {
        // An intent without an action is not counted as external; any action other than MAIN is.
        val action = intent.action ?: return false
        return action != Intent.ACTION_MAIN
    }
}
