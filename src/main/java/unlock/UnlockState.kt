package unlock

import yo.lib.mp.model.YoModel

/** The app's paid features are unlocked by a paid licence only. */
object UnlockState {
    /**
     * The licence is read on each call, so a change of licence shows on the next call.
     */
    fun isUnlocked(): Boolean = !YoModel.licenseManager.isFree()
}
