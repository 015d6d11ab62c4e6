package landscape

/** The visible area of a landscape view: its size in landscape pixels, the scroll offset and the scale. */
class Viewport {
    /**
     * Until set, the size is 0 by 0, with no offset and scale 1.
     */
    var width = 0f
        private set
    var height = 0f
        private set
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set
    var scale = 1f
        private set

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    fun setOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    fun setScale(scale: Float) {
        this.scale = scale
    }
}
