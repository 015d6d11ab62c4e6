package character

import rs.lib.mp.gl.actor.Actor

object ActorUtils {
    /**
     * The only mode there is.
     */
    enum class InertiaMode { NO_INERTIA }

    /** A watch for an actor by name within a radius; actor is the one found. */
    class Data(val name: String, val radius: Float = 0f) {
        /**
         * Null until the watch finds an actor. With the default radius 0, only an actor at the
         * very same spot matches.
         */
        var actor: Actor? = null
    }
}
