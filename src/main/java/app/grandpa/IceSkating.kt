/*
 * Runs an ice-skating visit: the character reaches node 18, plays the start clip, then repeats
 * randomly chosen skating clips, playing the finish clip and leaving once more than 180 seconds
 * have elapsed. Only state 2000 is handled locally, and its argument indexes the animations array,
 * so each clip choice is just a different argument. decideNextAction draws indices 2 to 5 for the
 * skating clips, while onEnter uses 0 (start) and the exit uses 1 (finish).
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import mood.Mood
import util.DebugFlags
import util.Logger

class IceSkating(
    worldController: VillageHorseController,
    actor: Actor,
    private val mood: Mood,
    flags: Int = 0
) : HomeCharacter("grandpa_ice_skating", worldController, actor, flags) {

    private var started: Boolean = false

    /**
     * Returned as the duration of every skating clip; a timeScale of 2 gives 0.5.
     */
    private val speedScale = 1f / timeScale
    private val animations = arrayOf("skates/start", "skates/finish", "skates/skating", "skates/skating2", "skates/toe_loop", "skates/lastochka")


    public override fun applyState(stateIndex: Int, stateArg: Int) {
        if (DebugFlags.enabled && isDebugging) {
            Logger.info("===" + sprite.name + ".setState(" + getStateName(stateIndex) + ", " + stateArg + ")")
        }

        // Culling is switched on for every state and switched off only inside state 2000.
        spine.setUseCulling(true)

        if (stateIndex < 2000) {
            super.applyState(stateIndex, stateArg)
            return
        }
        enterState(stateIndex)
        this.stateArg = stateArg
        when (stateIndex) {
            2000 -> {
                // stateArg indexes animations: 0 start, 1 finish, 2 to 5 skating figures.
                playAnimation(0, animations.get(this.stateArg), false)
                spine.setUseCulling(false)
                phase = 1
                // While skating, the character is marked not movable.
                isMovable = false
            }
        }
    }

    override fun decideNextAction() {
        if (!started && !(elapsed > 180f)) {
            // nextInt(2, 6) yields 2 to 5, so only the four skating clips are drawn here.
            scheduleState(2000, random.nextInt(2, 6))
            return
        }

        // The exit plays the finish clip (index 1) before the base leave states.
        scheduleState(2000, 1)
        scheduleState(1, 2)
        scheduleState(18)
        scheduleState(500)
        scheduleState(5)
    }


    override fun onEnter() {
        scheduleState(1001)
        scheduleState(1002)


        // With flag 1 the sprite is placed directly at node 18; otherwise walking states are
        // queued.
        if (hasFlag(1)) {
            val spot = navigation.nodeOf(18).position
            sprite.worldX = spot.coords[0]
            sprite.worldZ = spot.coords[1]
        } else {
            scheduleState(18)
            scheduleState(501)
            scheduleState(1, 3)
            scheduleState(1, 18)
        }

        scheduleState(2000, 0)

        super.onEnter()

    }

    override fun update2(deltaMs: Long) {
        super.update2(deltaMs)
        val dt = deltaMs * 0.001f

        when (currentState) {
            // Only state 2000 advances the timed action.
            2000 -> scheduleTimedAction(0, dt)
        }
    }

    override fun getAnimationDuration(index: Int, name: String): Float {
        // All six skating clips report speedScale instead of their base duration.
        if (animations.contains(name)) {
            return speedScale
        }
        return super.getAnimationDuration(index, name)
    }

    companion object
}
