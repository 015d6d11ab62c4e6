/*
 * Main-screen fragment built on the deprecated platform Fragment, which is why the file suppresses
 * deprecation warnings. Its creation hands the fragment to AppCenterSetup.
 */
@file:Suppress("DEPRECATION")

package ui

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import app.startup.AppCenterSetup

/** The main screen's fragment; it starts AppCenter when created. */
class MainFragment : Fragment() {
    /**
     * Throws when the fragment is detached instead of returning null, so callers get a non-null
     * Activity.
     */
    fun requireActivity(): Activity = activity ?: throw IllegalStateException("Fragment $this not attached to an activity")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCenterSetup.startAppCenter(this)
    }

    companion object {
        const val TAG = "main"
    }
}
