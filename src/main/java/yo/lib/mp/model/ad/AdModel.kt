// Stand-in for the ad and consent SDKs: no ad network or consent form is linked. Consent needs no
// form here, so ads may be requested; every native splash ad load ends without an ad.
package yo.lib.mp.model.ad

import platform.PlatformInfo

class AdModel {
    /**
     * Created on first use, which is when canRequestAds is first read.
     */
    val consentController: ConsentController by lazy { ConsentController() }

    val canRequestAds: Boolean
        get() = consentController.canRequestAds

    /**
     * Its load always reports no ad, on a later main-thread turn, never synchronously.
     */
    val nativeSplashOwner = NativeSplashOwner()
}

class ConsentController {
    val canRequestAds = true
}

class NativeSplashOwner {
    /** Loads a splash ad; [callback] gets whether one was loaded, on a later main thread turn. */
    fun load(callback: (Boolean) -> Unit) {
        PlatformInfo.getMainThread().post { callback(false) }
    }
}
