package dog

import events.EventBus
import math.Vector2
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScriptController
import s7.Script

/** Runs the dog's script; the grandpa's scenes ask it for a mode (3: play fetch). */
class ScriptDogController(actor: Actor, places: List<Vector2>, bus: EventBus) : ActorScriptController(actor) {
    private val dog = DogController(actor, places, bus)

    fun requestMode(mode: Int) = dog.setMode(mode)

    fun currentScript(): Script? = script

    override fun doStart() = runScript(dog, null)
}
