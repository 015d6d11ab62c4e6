package projection

/** A perspective projection of landscape space onto the view: focal length, vertical offset and ground level. */
class Projector {
    /**
     * Defaults: focal length 1, no offset, ground at 0. The setters store any value unchecked,
     * zero included.
     */
    var focalLength = 1f
        private set
    var offsetY = 0f
        private set
    var groundY = 0f
        private set

    fun setFocalLength(focalLength: Float) {
        this.focalLength = focalLength
    }

    fun setOffsetY(offsetY: Float) {
        this.offsetY = offsetY
    }

    fun setGroundY(groundY: Float) {
        this.groundY = groundY
    }
}
