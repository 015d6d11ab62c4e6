package nh

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.gl.actor.ActorScriptController
import kotlin.math.abs

/**
 * The horse in script mode: while active it rides back and forth along its lane, between the x of
 * its two ends; otherwise it stands.
 */
class ScriptHorseController(actor: Actor, private val fromX: Float, private val toX: Float) : ActorScriptController(actor) {
    private var active = false
    private var targetX = toX

    fun isActive(): Boolean = active

    fun setActive(value: Boolean) {
        active = value
        actor.spineObject().setAnimation(0, if (value) "walk" else "idle", true)
    }

    fun stop() = setActive(false)

    override fun doTick(ms: Long) {
        if (!active) return
        val step = SPEED * ms / 1000f
        val dx = targetX - actor.worldX
        // Within one step of the end, the horse snaps to it and turns toward the other end, so it
        // never overshoots. At 120 units per second a 50 ms tick moves 6.
        if (abs(dx) <= step) {
            actor.worldX = targetX
            targetX = if (targetX == toX) fromX else toX
        } else {
            actor.worldX += if (dx > 0) step else -step
        }
        // It faces the end it is heading to: 2 right, 1 left.
        actor.direction = if (targetX > actor.worldX) 2 else 1
    }

    companion object {
        private const val SPEED = 120f
    }
}
