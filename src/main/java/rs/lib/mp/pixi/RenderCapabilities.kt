package rs.lib.mp.pixi

import gl.GlInfo

/** What the renderer can do: high quality (smoothing) needs GL 3 or later. */
object RenderCapabilities {
    /**
     * False when there is no GL info or no version.
     */
    fun isHighQualitySupported(): Boolean = GlInfo.current()?.getVersion()?.let { it >= 3f } == true
}
