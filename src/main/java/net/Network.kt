package net

import android.net.ConnectivityManager
import common.ContextHolder

object Network {
    /** True when the device has a connected network. */
    fun isAvailable(): Boolean {
        val manager = ContextHolder.getContext().getSystemService(ConnectivityManager::class.java) ?: return false
        // A missing active network counts as offline, because null never equals true.
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
