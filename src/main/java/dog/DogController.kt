package dog

import events.EventBus
import math.Vector2
import rs.core.event.Event
import rs.core.event.Signal
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineTrackEntry
import s7.Script
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The dog's own script. It stays at its kennel; in mode 3 it plays fetch with the grandpa, following
 * the fetch scene's events: it waits at its fetch place, jumps for a stick thrown at it, takes the
 * caught stick back to the grandpa, runs after a stick thrown over it, comes for a sausage and goes
 * home when the game ends. [stickSignal] fires whenever it takes a stick.
 */
class DogController(val actor: Actor, private val places: List<Vector2>, private val bus: EventBus) : Script() {
    private var mode = 0
    private var target: Vector2? = null
    private var pickUpOnArrival = false
    private val stickSignal = Signal<Event>()
    private val listener = EventBus.EventListener<EventBus.Event> { onFetchEvent(it) }

    fun mode(): Int = mode

    fun canBePetted(): Boolean = mode == FETCH && target == null

    fun trackEntries(): Array<SpineTrackEntry?> = arrayOf(actor.spineObject().state.getCurrent(0))

    fun stickSignal(): Signal<Event> = stickSignal

    fun setMode(value: Int) {
        mode = value
        runTo(places[if (mode == FETCH) FETCH_PLACE else KENNEL])
    }

    override fun doStart() {
        for (type in EVENTS) bus.subscribe(type, listener)
    }

    override fun doFinish() {
        bus.unsubscribe(listener)
    }

    private fun onFetchEvent(event: EventBus.Event) {
        when (event.type) {
            "dog_fetch_jump" -> actor.spineObject().setAnimation(0, "jump", false)
            "dog_fetch_catch" -> {
                stickSignal.dispatch(Event("stick"))
                runTo(places[NEAR])
            }
            "dog_fetch_throwover_start" -> {
                runTo(places[LANDING])
                pickUpOnArrival = true
            }
            "dog_fetch_sausage" -> runTo(places[NEAR])
            "dog_fetch_go_to_initial" -> runTo(places[FETCH_PLACE])
            "dog_fetch_finish" -> setMode(0)
        }
    }

    private fun runTo(place: Vector2) {
        target = place
        pickUpOnArrival = false
        actor.spineObject().setAnimation(0, "run", true)
    }

    override fun doTick(ms: Long) {
        val place = target ?: return
        val dx = place.x - actor.worldX
        val dz = place.y - actor.worldZ
        val distance = hypot(dx, dz)
        val step = SPEED * ms / 1000f
        if (abs(dx) > 0.5f) actor.direction = if (dx > 0) 2 else 1
        if (distance > step) {
            actor.worldX += dx / distance * step
            actor.worldZ += dz / distance * step
            return
        }
        actor.worldX = place.x
        actor.worldZ = place.y
        target = null
        actor.spineObject().setAnimation(0, "idle", true)
        if (pickUpOnArrival) {
            stickSignal.dispatch(Event("stick"))
            runTo(places[NEAR])
        }
    }

    companion object {
        const val FETCH = 3
        private const val KENNEL = 0
        private const val FETCH_PLACE = 1
        private const val NEAR = 2
        private const val LANDING = 3
        private const val SPEED = 200f
        private val EVENTS = listOf(
            "dog_fetch_jump", "dog_fetch_catch", "dog_fetch_throwover_start", "dog_fetch_sausage",
            "dog_fetch_go_to_initial", "dog_fetch_finish",
        )
    }
}
