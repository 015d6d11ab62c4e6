package ch

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineTrackEntry
import sound.SoundPlayback

/** The village's look: Americana is the western village. */
class VillageStyle(private val region: Region) {
    enum class Region { EAST, WEST }

    fun region(): Region = region
}

/** A fixed route through path nodes, in order; walks to one of its nodes follow it, not the shortest path. */
class Movement(private val nodes: List<Int>) {
    /** The route from its far end to [target]: all of it for its last node, reversed for its first. */
    fun pathTo(target: Int): List<Int> {
        val i = nodes.indexOf(target)
        // For nodes [3, 4, 5], target 5 gives [3, 4, 5], 4 gives [3, 4] and 3 gives [5, 4, 3]. A
        // node not on the route gives an empty list.
        return if (i == 0) nodes.reversed() else nodes.subList(0, i + 1)
    }
}

object MovementFactory {
    /**
     * Each call makes a new Movement over the given nodes.
     */
    fun create(nodes: List<Int>): Movement = Movement(nodes)
}

/** Plays clips on track 0 of one of the world's actors: the house door, the grandma. */
class SpineAnimator(private val actor: Actor) {
    fun getActor(): Actor? = actor

    fun hasAnimation(name: String): Boolean = actor.spineObject().state.hasAnimation(name)

    /**
     * Starts [name] at once; a looping clip (the idle that follows a door clip) is queued after the
     * current one instead. Null when the skeleton has no such clip.
     */
    fun setAnimation(name: String, timeScale: Float, loop: Boolean = false): SpineTrackEntry? =
        play(name, timeScale, loop, loop)

    fun playAnimation(name: String, timeScale: Float, loop: Boolean = false) = setAnimation(name, timeScale, loop)

    /**
     * Always queued after the current clip.
     */
    fun addAnimation(name: String, timeScale: Float, loop: Boolean): SpineTrackEntry? = play(name, timeScale, loop, true)

    private fun play(name: String, timeScale: Float, loop: Boolean, add: Boolean): SpineTrackEntry? {
        // With no clip by that name, nothing on the skeleton changes.
        if (!hasAnimation(name)) return null
        val entry = actor.spineObject().setAnimation(0, name, loop, add)
        // The time scale applies to this entry only.
        entry.setTimeScale(timeScale)
        return entry
    }
}

/** The bench's seats: an actor keeps the seat it first gets; its offset is the seat's x from the bench node. */
class Seating(private val offsets: List<Int>) {
    private val sitters = mutableListOf<Any>()

    fun getOffset(actor: Any): Int {
        // An actor is registered on its first call and keeps its index; nothing here removes it.
        if (actor !in sitters) sitters.add(actor)
        // Seats repeat past the last: with 3 offsets, the fourth actor gets the first seat. An
        // empty offset list throws.
        return offsets[sitters.indexOf(actor) % offsets.size]
    }

    fun getSeatOffset(actor: Any) = getOffset(actor)

    fun seatIndexOf(actor: Any) = getOffset(actor)
}

/** The chickens: each stands at a path node, and they gather where they are fed or called. */
class Flock(nodes: List<Int>, private val actor: Actor, private val graph: PathGraph) {
    /**
     * Changed when the flock is sent somewhere.
     */
    class Member(var node: Int) {
        fun nodeId(): Int = node
    }

    private val members = nodes.map { Member(it) }

    fun forEachMember(block: (Member) -> Unit) = members.forEach(block)

    /** All chickens go to [node], and the chicken actor with them. */
    fun startAction(node: Int) {
        // Every member moves together, and there is one actor for the whole flock.
        members.forEach { it.node = node }
        val position = graph.getNode(node).getPosition()
        // The vector's y is the ground depth z.
        actor.worldX = position.x
        actor.worldZ = position.y
    }

    fun feed(node: Int) = startAction(node)
}

/** The house: its door (a spine of its own), the umbrella actor of the door scenes and the sit place. */
class House(private val umbrella: Actor, door: Actor, private val sitPlace: Seating) {
    /**
     * getDoorAnimator and getSpriteAnimation both return this one animator.
     */
    private val doorAnimator = SpineAnimator(door)

    fun getUmbrella(): Actor = umbrella

    fun getDoorAnimator(): SpineAnimator = doorAnimator

    fun getSpriteAnimation(): SpineAnimator = doorAnimator

    fun getSitPlace(): Seating = sitPlace
}

/** The village's sounds, by file name. */
class SoundManager {
    /**
     * A new playback on each call.
     */
    fun getSound(name: String): SoundPlayback = SoundPlayback(name)
}
