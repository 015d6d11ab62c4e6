package landscape

import rs.lib.mp.pixi.Container

/**
 * A part of a landscape view: a node of the part tree, whose container sits in its parent's container.
 * A part has one place: adding a part that is attached already is an error.
 */
open class LandscapePart(val name: String) {
    var parent: LandscapePart? = null
        private set
    val children: MutableList<LandscapePart> = mutableListOf()
    private val container = Container()

    fun getContainer(): Container = container

    fun add(part: LandscapePart) {
        // A part has a single parent, so it must be removed from the old one before it is added
        // again.
        check(part.parent == null) { "Part ${part.name} is attached already" }
        part.parent = this
        children.add(part)
        // The container tree mirrors the part tree in the same child order.
        container.addChild(part.container)
    }

    fun remove(part: LandscapePart) {
        // Removing a detached part, or a part of another parent, does nothing.
        if (part.parent !== this) return
        part.parent = null
        children.remove(part)
        container.removeChild(part.container)
    }
}
