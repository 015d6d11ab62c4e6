package dog

import events.EventBus
import math.Vector2
import rs.core.event.Event
import rs.core.event.Signal
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The dog. It stays at its kennel; in mode 3 it plays fetch with the grandpa: it runs about between
 * its fetch place and the grandpa, and follows the fetch scene's events on errands of its own: it
 * stops to jump for a stick thrown at it and brings the caught stick back, runs after a stick thrown
 * over it once it has landed and brings it back, comes for a sausage, stands to be petted and goes
 * home when the game ends. [stickSignal] fires whenever it takes a stick. The stick is the
 * grandpa's prop, the world's actor named "stick".
 */
class DogController(val actor: Actor, private val places: List<Vector2>, private val bus: EventBus) {
    private var mode = 0
    /**
     * Null while it stands; tick then moves nothing.
     */
    private var target: Vector2? = null
    /**
     * True on a move ordered by a fetch event rather than the free back-and-forth run.
     */
    private var errand = false
    private var pickUpOnArrival = false
    private var awaitingThrow = false
    private val stickSignal = Signal<Event>()
    /**
     * Kept in a field because unsubscribe matches listeners by identity.
     */
    private val listener = EventBus.EventListener<EventBus.Event> { onFetchEvent(it) }

    fun mode(): Int = mode

    /** True while the dog runs about in the fetch game, free for the next throw. */
    fun isRunning(): Boolean = mode == FETCH && target != null && !errand

    fun canBePetted(): Boolean = mode == FETCH && target == null

    fun trackEntries(): Array<SpineTrackEntry?> = arrayOf(actor.spineObject().state.getCurrent(0))

    fun stickSignal(): Signal<Event> = stickSignal

    /**
     * Any mode but FETCH sends it to the kennel. The places list needs at least four entries, as
     * LANDING is index 3.
     */
    fun setMode(value: Int) {
        mode = value
        runTo(places[if (mode == FETCH) FETCH_PLACE else KENNEL], false)
    }

    fun start() {
        // Calling start twice subscribes twice, and every event is then handled twice; stop
        // removes both.
        for (type in EVENTS) bus.subscribe(type, listener)
    }

    fun stop() {
        bus.unsubscribe(listener)
    }

    private fun onFetchEvent(event: EventBus.Event) {
        when (event.type) {
            "dog_fetch_start" -> if (mode != FETCH) setMode(FETCH)
            "dog_fetch_jump" -> {
                stand("idle")
                awaitingThrow = true
            }
            "dog_fetch_catch" -> {
                stickSignal.dispatch(Event("stick"))
                runTo(places[NEAR], true)
            }
            "dog_fetch_throwover_start" -> {
                runTo(places[LANDING], true)
                // Set after runTo, which clears this flag.
                pickUpOnArrival = true
            }
            "dog_fetch_sausage" -> runTo(places[NEAR], true)
            "dog_fetch_go_to_initial" -> runTo(places[FETCH_PLACE], true)
            "dog_fetch_pet" -> stand("idle")
            "dog_fetch_finish" -> setMode(0)
        }
    }

    private fun runTo(place: Vector2, errand: Boolean) {
        target = place
        this.errand = errand
        pickUpOnArrival = false
        awaitingThrow = false
        actor.spineObject().setAnimation(0, "run", true)
    }

    private fun stand(clip: String) {
        target = null
        actor.spineObject().setAnimation(0, clip, true)
    }

    fun tick(ms: Long) {
        // Waiting for a throw, it jumps as the stick takes off; the stick reaches it at the jump's end.
        val stick = actor.parent?.getChildByName("stick") as Actor?
        if (awaitingThrow && stick != null && stick.isVisible && stick.worldY != 0f) {
            awaitingThrow = false
            actor.spineObject().setAnimation(0, "jump", false)
        }
        val place = target ?: return
        val dx = place.x - actor.worldX
        val dz = place.y - actor.worldZ
        val distance = hypot(dx, dz)
        // SPEED is in units per second: a 16 ms tick moves 200 * 16 / 1000 = 3.2 units.
        val step = SPEED * ms / 1000f
        // Facing changes only when dx exceeds 0.5, so a nearly straight move in z does not flip
        // it.
        if (abs(dx) > 0.5f) actor.direction = if (dx > 0) 2 else 1
        if (distance > step) {
            actor.worldX += dx / distance * step
            actor.worldZ += dz / distance * step
            return
        }
        // Snapped to the place once within one step, so it never overshoots.
        actor.worldX = place.x
        actor.worldZ = place.y
        when {
            // A stick thrown over it is taken once it lies on the ground.
            pickUpOnArrival && stick != null && !(stick.isVisible && stick.worldY == 0f) -> return
            pickUpOnArrival -> {
                stickSignal.dispatch(Event("stick"))
                runTo(places[NEAR], true)
            }
            // While playing it runs on between the grandpa and its fetch place.
            mode == FETCH -> runTo(places[if (place == places[NEAR]) FETCH_PLACE else NEAR], false)
            else -> stand("idle")
        }
    }

    companion object {
        const val FETCH = 3
        /**
         * Indices into places.
         */
        private const val KENNEL = 0
        private const val FETCH_PLACE = 1
        private const val NEAR = 2
        private const val LANDING = 3
        private const val SPEED = 200f
        private val EVENTS = listOf(
            "dog_fetch_start", "dog_fetch_jump", "dog_fetch_catch", "dog_fetch_throwover_start",
            "dog_fetch_sausage", "dog_fetch_go_to_initial", "dog_fetch_pet", "dog_fetch_finish",
        )
    }
}
