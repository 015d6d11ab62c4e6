package interaction

/** An interaction between two characters of a scene; it lasts until it is cancelled. */
open class InteractionTask(kind: Kind) {
    /**
     * NONE is the only kind. PaintInteraction passes its kind through to this class.
     */
    enum class Kind { NONE }

    fun cancel() {
    }
}

/** The artist paints the character that approved his request. */
class PaintInteraction(painter: Any, subject: Any, kind: Kind) : InteractionTask(kind)

/** A script controller that can take part in interactions when it is ready. */
interface InteractiveScript {
    fun isReady(): Boolean
}
