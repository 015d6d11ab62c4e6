/*
 * Walks an actor from landscape point 2 to point 33, plays a water-drawing animation in step with
 * a separate well actor, then walks back to point 2 and runs the exit states. onEnter queues the
 * whole visit at once, so decideNextAction does nothing. While STATE_TAKE_WATER is current,
 * update2 copies the actor's track time onto the well's track and completes the state when the
 * actor's track has finished or is missing.
 */
package app.grandpa

import util.DebugFlags
import util.Logger
import math.Vector2
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.gl.actor.Actor

class GrandpaWellScene(controller: SceneController, actor: Actor, variant: Int = 0): ActorScript("grandpa_well", controller, actor, variant) {
    init {
        setStartOffset(0f)
    }

    companion object {
        private const val STATE_TAKE_WATER = 2000
    }

    private fun wellSpine(): SpineObject {
        return wellActor.spineObject()
    }

    /**
     * Looked up on every access; the cast throws if no child named well_spn exists or it is not an
     * Actor.
     */
    private val wellActor: Actor
        get() {
            return container().getChildByName("well_spn") as Actor
        }

    override fun applyState(stateIndex: Int, arg: Int) {
        if (DebugFlags.enabled && isLogging()) {
            Logger.i("===" + actor.name + ".setState(" + getStateName(stateIndex) + ", " + arg + ")")
        }
        if (stateIndex < STATE_TAKE_WATER) {
            super.applyState(stateIndex, arg)
            return
        }
        setCurrentState(stateIndex)
        setCurrentParam(arg)
        when (stateIndex) {
            STATE_TAKE_WATER -> {
                playAnimation(0, "well/take_water", false)
                wellSpine().setAnimation(0, "animation", false, false)
                // Writes the two coordinates of a zero vector into entries 0 and 2 of the velocity
                // data.
                val tf = velocity()
                val v = Vector2(0f)
                tf.data()[0] = v.coords()[0]
                tf.data()[2] = v.coords()[1]
            }
        }
    }

    override fun getMoveSpeed(): Float {
        val trackEntry = spine().state.getCurrent(0)?: return 0f
        val animation = trackEntry.animationName?: return 0f
        return when {
            // Only "well/" animations with "walk" in their name use walkSpeed times
            // speedMultiplier.
            animation.startsWith("well/") && animation.contains("walk") -> walkSpeed() * speedMultiplier()
            else -> super.getMoveSpeed()
        }
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        return if (next.contains("home_out")) {
            0F
        } else if (next.contains("home_in_45")) {
            0.25F
        } else {
            super.getBlendDuration(cur, next)
        }
    }

    override fun decideNextAction() {
    }

    override fun getStateName(stateIndex: Int): String {
        return when (stateIndex) {
            STATE_TAKE_WATER -> "TAKE_WATER"
            else -> super.getStateName(stateIndex)
        }
    }

    override fun onEnter() {
        val start = landscapePoints().getPoint(2).position()
        actor.worldX = start.coords()[0]
        // Starts at point 2, shifted 2 in z, with alpha 0; a first enter then moves it straight to
        // point 33.
        actor.worldZ = start.coords()[1] + 2f
        spine().alpha = 0f
        queueState(1001, 0)
        queueState(1002, 0)
        val firstEnter = hasStartFlag(1)
        if (firstEnter) {
            val place = landscapePoints().getPoint(33)
            val pos = place.position()
            actor.worldX = pos.coords()[0]
            actor.worldZ = pos.coords()[1]
        }
        else {
            addState(18)
            queueState(501, 1)
            walkBetween(2, 33)
        }
        // Both branches end with the same water drawing, return walk and exit states.
        queueState(STATE_TAKE_WATER, 0)
        walkBetween(33, 2)
        addState(18)
        queueState(500, 0)
        queueState(5, 0)
        super.onEnter()
    }

    override fun update2(deltaMs: Long) {
        super.update2(deltaMs)
        if (currentState() == STATE_TAKE_WATER) {
            val actorEntry = trackEntries()[0]
            val wellEntry = wellSpine().state.getCurrent(0)
            if (actorEntry != null && wellEntry != null) {
                // The well follows the actor's track time, so both animations stay at the same
                // frame.
                wellEntry.trackTime = actorEntry.trackTime
            }
            if (actorEntry == null || actorEntry.isComplete) {
                completeState(3)
            }
        }
    }

    override fun pickRandomIndex(): Int {
        return 0
    }

    override fun getMoveAnimation(speed: Float, isWalk: Boolean): String? {
        return if (gaitName() == "walk") {
            // Below speed 20 a walk uses the empty bucket when direction is 1 and the full bucket
            // otherwise, and a non-walk uses the empty bucket; faster speeds use the diagonal
            // animations.
            if (isWalk) if (speed < 20) {
                if (direction() == 1) "well/walk_empty_bucket" else "well/walk_full_bucket"
            } else "well/diagonal_walk_45" else if (speed < 20) "well/walk_empty_bucket" else "well/diagonal_walk_from_45"
        } else {
            super.getMoveAnimation(speed, isWalk)
        }
    }

    override fun getEntryAnimations(variant: Int): Pair<String, String> {
        return Pair("well/home_in_45", "open_home_in_well")
    }

    override fun getExitAnimations(fullExit: Boolean): Pair<String, String> {
        setDepthMode(1)
        leaveHome()
        // require throws IllegalArgumentException when fullExit is false, after setDepthMode and
        // leaveHome have already run.
        require(fullExit)
        return if (fullExit) Pair("well/home_out", "open_home_out") else Pair("", "open_home_out")
    }
}
