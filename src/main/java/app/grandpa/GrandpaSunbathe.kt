/*
 * Runs a sunbathing grandpa. onEnter picks one of three spots, then places or walks the actor
 * there and queues SUNBATHE_START. Each time a clip ends, decideNextAction chooses the next state
 * from weighted picks, depending on whether track 0 shows a flipped clip. Rain or elapsed time
 * sends him through SUNBATHE_STOP and the leaving states. applyState plays the clip for states
 * 2000 to 2006, update2 advances it, and the rain subscription only sets a flag read by
 * decideNextAction.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import events.EventBus
import math.Vector2
import random.WeightedRandom
import util.DebugFlags
import util.Logger

class GrandpaSunbathe : ActorScript, EventBus.EventListener<Any> {
    /**
     * Each id is used as state - SUNBATHE_START into animNames, so the constants must stay in the
     * same order as the array.
     */
    companion object {
        const val SUNBATHE_START = 2000
        const val SUNBATHE_STOP = 2001
        const val IDLE_1 = 2002
        const val IDLE_2 = 2003
        const val IDLE_FLIPPED = 2004
        const val ROTATION_TO = 2005
        const val ROTATION_FROM = 2006
    }

    private var rainStarted = false
    /**
     * Computed once at construction. getAnimationDuration returns it for every clip in animNames.
     */
    private val walkSpeedScale = 0.75f / timeScale

    private val animNames = arrayOf(
        "sunbathe/start",
        "sunbathe/end",
        "sunbathe/idle",
        "sunbathe/idle2",
        "sunbathe/idle_stomach",
        "sunbathe/rotation",
        "sunbathe/rotation2"
    )

    constructor(controller: SceneController, actor: Actor, flags: Int = 0) : super("grandpa_sunbathe", controller, actor, flags)

    override fun applyState(state: Int, param: Int) {
        if (DebugFlags.enabled && isLive) Logger.i("===" + actor.name + ".setState(" + getStateName(state) + ", " + param + ")")
        if (state < 2000) {
            super.applyState(state, param)
            return
        }

        setState(state)
        setStateArg(param)
        when (state) {
            SUNBATHE_START, SUNBATHE_STOP, IDLE_1, IDLE_2, IDLE_FLIPPED, ROTATION_TO, ROTATION_FROM -> {
                // Track 0 is played without looping. Each state ends when its clip ends, and
                // decideNextAction then picks the next one.
                playAnimation(0, animNames[state - SUNBATHE_START], false)
                // clears the x and z components of the velocity
                val velocity = getVelocity()
                val zero = Vector2(0f)
                velocity.getCoords()[0] = zero.getValues()[0]
                velocity.getCoords()[2] = zero.getValues()[1]
            }
        }

    }

    override fun mapWalkAnimation(walkAnim: String, turning: Boolean): String? {
        // The end clip maps to "rotation/0" when turning and to no walk animation otherwise.
        if (walkAnim == animNames[1]) return if (turning) "rotation/0" else null
        return super.mapWalkAnimation(walkAnim, turning)
    }

    override fun decideNextAction() {
        // idle_stomach and the first rotation clip count as flipped, so the grandpa is flipped
        // after IDLE_FLIPPED or ROTATION_TO.
        val flippedAnims = setOf(animNames[4], animNames[5])
        val isFlipped = flippedAnims.contains(getTrackAnimations()[0])
        // 20 * 6 = 120 of elapsed time. When flipped, he rotates back before SUNBATHE_STOP.
        if (rainStarted || getElapsedTime() > 20f * 6f) {
            if (isFlipped) queueState(ROTATION_FROM, 0)
            queueState(SUNBATHE_STOP, 0)
            queueState(14, 2)
            queueCommand(18)
            queueState(500, 0)
            queueState(5, 0)
            return
        }

        if (isFlipped) {
            // Weights 3:1 give IDLE_FLIPPED three picks in four and ROTATION_FROM one in four.
            val list = arrayOf(Pair(3f, 0), Pair(1f, 1))
            val pick = WeightedRandom(list).select()
            if (pick == 0) queueState(IDLE_FLIPPED, 0)
            else queueState(ROTATION_FROM, 0)
        } else {
            val list =
                arrayOf(Pair(2f, 0), Pair(2f, 1), Pair(1f, 2))
            val pick = WeightedRandom(list).select()
            when (pick) {
                0 -> queueState(IDLE_1, 0)
                1 -> queueState(IDLE_2, 0)
                else -> queueState(ROTATION_TO, 0)
            }
        }

    }

    override fun isBaseAnimAllowed(baseAnim: String): Boolean {
        // The stomach idle and both rotation clips are excluded from the base animation.
        val toFlipped = listOf<String>(animNames[4], animNames[5], animNames[6])
        return if (toFlipped.contains(baseAnim)) false else super.isBaseAnimAllowed(baseAnim)
    }

    override fun getStateName(state: Int): String {
        when (state) {
            SUNBATHE_START -> return "SUNBATHE_START"
            SUNBATHE_STOP -> return "SUNBATHE_STOP"
            IDLE_1 -> return "IDLE_1"
            IDLE_2 -> return "IDLE_2"
            IDLE_FLIPPED -> return "IDLE_FLIPPED"
            ROTATION_TO -> return "ROTATION_TO"
            ROTATION_FROM -> return "ROTATION_FROM"
        }
        return super.getStateName(state)
    }

    override fun reset() {
        super.reset()
        getEventBus().unsubscribe(this)
    }

    override fun onEnter() {

        // Spots 0 and 1 sum two picnic entry locations and scale the result. Any other spot uses
        // (50 * scale, 100), so spot 2 with scale 0.5 gives (25, 100). Spot 1 also sets targetDx
        // to 1.
        val scale = 0.4f + getDice().nextFloat() * 0.2f
        val spot = getDice().nextInt(3)
        var targetDx = 0
        val offset: Vector2
        when (spot) {
            0 -> offset = getPicnic().getName(0).getLocation().add(getPicnic().getName(2).getLocation()).mul(scale)
            1 -> {
                offset = getPicnic().getName(1).getLocation().add(getPicnic().getName(3).getLocation()).mul(scale)
                targetDx = 1
            }
            else -> offset = Vector2(50f * scale, 100f)
        }
        queueState(1001, 0)
        queueState(1003, 0)
        // With flag 1, the actor is placed at once at entry targetDx plus the offset. Otherwise
        // the walk uses the negated offset truncated by toInt(), so (25, 100) queues 12 with -25
        // and 13 with -100.
        if (hasFlag(1)) {
            val w = getPicnic().getName(targetDx).getLocation().add(offset)
            actor.worldX = w.getValues()[0]
            actor.worldZ = w.getValues()[1]
            if (targetDx == 0) setFacing(2)
        } else {
            queueCommand(18)
            queueCommand(501)
            // Only spot 1 queues state 1 with 3 before the walk states.
            if (targetDx == 1) queueState(1, 3)
            queueState(12, -offset.getValues()[0].toInt())
            queueState(13, -offset.getValues()[1].toInt())
            queueState(11, targetDx)
        }

        queueState(SUNBATHE_START, 0)

        super.onEnter()
        // Subscribed after super.onEnter(). reset() unsubscribes it again.
        getEventBus().subscribe("rain", this)
    }

    override fun update2(deltaTime: Long) {
        super.update2(deltaTime)

        val dt = deltaTime / 1000f
        // Track 0 advances only while one of this script's own states is active.
        when (getState()) {
            SUNBATHE_START, SUNBATHE_STOP, IDLE_1, IDLE_2, IDLE_FLIPPED, ROTATION_TO, ROTATION_FROM -> advanceAnimation(
                0,
                dt
            )
        }
    }

    override fun onEvent(data: Any) {
        onRainEvent(data as EventBus.Event)
    }

    override fun getAnimationDuration(track: Int, name: String): Float {
        for (s in animNames) {
            if (s == name) {
                // Every clip in animNames reports the same duration.
                return walkSpeedScale
            }
        }
        return super.getAnimationDuration(track, name)
    }

    fun onRainEvent(event: EventBus.Event) {
        // Only sets the flag and leaves the queue untouched, so rain takes effect at the next
        // decideNextAction.
        if (event.type == "rain") {
            rainStarted = true
            return
        }
    }

}
