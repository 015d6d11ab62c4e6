package dog

import events.EventBus
import math.Vector2
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScriptController

/** Runs the dog; the grandpa's scenes ask it for a mode (3: play fetch). */
class ScriptDogController(actor: Actor, places: List<Vector2>, bus: EventBus) : ActorScriptController(actor) {
    private val dog = DogController(actor, places, bus)

    fun requestMode(mode: Int) = dog.setMode(mode)

    /** The dog's controller, while it is started. */
    fun currentScript(): DogController? = if (isStarted && !isDisposed) dog else null

    override fun doStart() = dog.start()

    override fun doTick(ms: Long) = dog.tick(ms)

    override fun doDispose() = dog.stop()
}
