/*
 * Drives an actor through a mowing routine: decideNextAction queues states, applyState starts each
 * one, and update2 runs the current one until it completes. States at or above 2000 are handled
 * here, and every lower index goes to ActorScript. STATE_BEGIN_LINE stores the line's start as
 * targetPos, and each STATE_MOWS stores its own startPos and walks until it has covered the
 * distance in its param. decideNextAction turns the actor once it is more than MOW_DISTANCE from
 * targetPos. The rained flag, set by the subscribed "rain" event, and activityTime above 180 make
 * both decideNextAction and update2 wind the routine down.
 */
package app.grandpa

import util.DebugFlags
import util.Geometry
import util.Logger
import events.EventBus
import mood.Mood
import math.Vector2
import rs.lib.mp.gl.actor.Actor
import kotlin.math.abs
import kotlin.math.sqrt

class GrandpaMowScene(controller: SceneController, actor: Actor, private val mood: Mood, variant: Int = 0): ActorScript("grandpa_mow", controller, actor, variant), EventBus.EventListener<EventBus.Event> {
    private var startPos = Vector2(0f, 0f)
    private var targetPos = Vector2(0f, 0f)

    init {
        setManualMove(true)
    }
    /**
     * Entries are used by position: index 0 is the mow loop, and STATE_ACTION params pick the
     * others (1 start, 2 finish, 4 sweat, 5 forgot_something), so reordering breaks
     * mapWalkAnimation, getMoveSpeed, getBlendDuration and decideNextAction.
     */
    private val animations: Array<String> = arrayOf(
            "mow/mow",
            "mow/mow_start2",
            "mow/mow_finish2",
            "mow/rotation",
            "mow/mow_sweat",
            "mini_scene/forgot_something"
    )

    companion object {
        private const val STATE_MOWS = 2000
        private const val STATE_ACTION = 2003
        private const val STATE_BEGIN_LINE = 2004
        private const val STATE_SHOW_MOWER = 2005
        private const val MOW_DISTANCE = 125f
    }

    private var mowerShown = false

    /**
     * Queues a fixed run of base states that includes the forgot_something action (STATE_ACTION
     * param 5); state 1009 is added only when the mood is cheerful and the actor is not occupied.
     */
    private fun playMowingSequence() {
        addState(501)
        if (mood.isCheerful() && !isOccupied()) {
            addState(1009)
        }
        addState(7)
        queueState(STATE_ACTION, 5)
        queueState(502, 0)
        addState(18)
        queueState(500, 0)
        queueState(4, 1000)
    }

    private fun setMowerVisible(visible: Boolean) {
        mowerShown = visible
        if (visible) {
            // The prop offset is the vector (-7, 90) rotated by -162, the same angle that is
            // passed as the prop's rotation.
            attachProp(0, 0, "mower", null, 0f, -1f, Vector2(
                    -7f, 90f).rotate(-162f), Vector2(0f), 0f, -162f)
        }
        else {
            detachProp("mower")
        }
    }

    override fun applyState(stateIndex: Int, param: Int) {
        if (DebugFlags.enabled && isLogging()) {
            Logger.i("===" + actor.name + ".setState(" + getStateName(stateIndex) + ", " + param + ")")
        }
        // Lower indexes return here, before the current state and param are overwritten.
        if (stateIndex < STATE_MOWS) {
            super.applyState(stateIndex, param)
            return
        }
        setCurrentState(stateIndex)
        setCurrentParam(param)
        when (stateIndex) {
            STATE_MOWS -> {
                startPos = currentPosition()
                // stateIndex - STATE_MOWS is 0 here, so this loops the mow animation; startPos is
                // the origin from which update2 measures the distance covered.
                playAnimation(0, animations[stateIndex - STATE_MOWS], true)
            }

            STATE_ACTION -> {
                // The param is used directly as an index into animations, so it must be in range.
                playAnimation(0, animations[currentParam()], false)
            }

            STATE_BEGIN_LINE -> {
                targetPos = currentPosition()
                // The state only records a position, so it completes at once.
                completeState(3)
            }

            STATE_SHOW_MOWER -> {
                // Param 1 attaches the mower prop, and any other value detaches it.
                setMowerVisible(currentParam() == 1)
                completeState(3)
            }
        }
    }

    override fun mapWalkAnimation(walkAnimation: String, isWalk: Boolean): String? {
        var mapped: String? = null

        // From the mow loop or sweat a walk maps to the rotation animation, and from the finish or
        // forgot_something pose it maps to "rotation/0"; a non-walk from any of these four maps to
        // null.
        if (walkAnimation == animations[0] || walkAnimation == animations[4]) {
            if (isWalk) mapped = animations[3]
        }
        else if (walkAnimation == animations[2] || walkAnimation == animations[5]) {
            if (isWalk) mapped = "rotation/0"
        }
        else {
            mapped = super.mapWalkAnimation(walkAnimation, isWalk)
        }
        return mapped
    }

    override fun getMoveSpeed(): Float {
        val trackEntry = spine().state.getCurrent(0)?: return 0f
        val animation = trackEntry.animationName?: return 0f
        val animationTime = trackEntry.trackTime
        val duration = trackEntry.trackDuration
        // Fraction of the current cycle, e.g. trackTime 3.4 with duration 2 gives 1.7 % 1 = 0.7.
        val ratio = animationTime / duration % 1f
        return when(animation) {
            animations[0] -> {
                // The actor only advances inside this window of each mow cycle, at 0.4 of walk
                // speed: ratio 0.7 moves, ratio 0.3 stands still.
                if (0.59574467f <= ratio && ratio <= 0.85106385f) {
                    walkSpeed() * 0.4f
                }
                else 0f
            }
            else -> super.getMoveSpeed()
        }
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // Leaving the finish animation takes priority over entering the start animation when both
        // apply.
        return if (listOf(animations[2]).contains(cur)) {
            0.1F
        } else if (listOf(animations[1]).contains(next)) {
            0F
        } else {
            super.getBlendDuration(cur, next)
        }
    }

    override fun decideNextAction() {
        // isMowing is true when the mowing loop is already playing, meaning the mower is out and a line
        // is in progress.
        val isMowing = listOf(animations[0]).contains(currentAnimations()[0])
        val needsToStop = rained || activityTime() > 180
        if (needsToStop) {
            queueState(STATE_ACTION, 2)
            queueState(STATE_SHOW_MOWER, 1)
            queueState(14, 2)
            addState(18)
            queueState(500, 0)
            queueState(5, 0)
        }
        else {
            // Lower energy raises the chance of a sweat break, e.g. energy 0.75 gives sqrt(0.25) =
            // 0.5; energy above 1 gives NaN, so the comparison is false and no break is taken.
            val hurryChance = sqrt(1f - mood.energy())
            val canHurry = randomizer().nextFloat() < hurryChance
            if (isMowing) {
                // Signed distance from the line start, e.g. worldX 300 and targetPos x 150 give dx
                // 150, which exceeds 125, so the first branch sends 502 with param 0 and starts a
                // new line.
                val dx = actor.worldX - targetPos.coords()[0]
                when {
                    dx > 0.0f && abs(dx) > MOW_DISTANCE -> {
                        if (canHurry) queueState(STATE_ACTION, 4)
                        queueState(502, 0)
                        addState(STATE_BEGIN_LINE)
                        queueState(STATE_MOWS, 150)
                    }
                    dx < 0.0f && abs(dx) > MOW_DISTANCE -> {
                        if (canHurry) queueState(STATE_ACTION, 4)
                        queueState(502, 1)
                        addState(STATE_BEGIN_LINE)
                        queueState(STATE_MOWS, 150)
                    }
                    else -> {
                        // A sweat break splits the 150 run into 75 + 75, so the total distance
                        // stays the same.
                        if (canHurry) {
                            queueState(STATE_MOWS, 75)
                            queueState(STATE_ACTION, 4)
                            queueState(STATE_MOWS, 75)
                        }
                        else queueState(STATE_MOWS, 150)
                    }
                }
            }
            else {
                // Not yet mowing: the mower state and the start animation run before the first
                // line's start is recorded.
                queueState(STATE_SHOW_MOWER, 0)
                queueState(STATE_ACTION, 1)
                addState(STATE_BEGIN_LINE)
                if (canHurry) {
                    queueState(STATE_MOWS, 75)
                    queueState(STATE_ACTION, 4)
                    queueState(STATE_MOWS, 75)
                }
                else queueState(STATE_MOWS, 150)
            }
        }
    }

    override fun getStateName(stateIndex: Int): String {
        return when (stateIndex) {
            STATE_MOWS -> "MOWS"
            STATE_ACTION -> "ACTION"
            STATE_BEGIN_LINE -> "BEGIN_LINE"
            STATE_SHOW_MOWER -> "SHOW_MOWER"
            else -> super.getStateName(stateIndex)
        }
    }

    override fun reset() {
        super.reset()
        eventBus().unsubscribe(this)
        // A reset leaves no mower prop attached and no rain subscription.
        setMowerVisible(false)
    }

    private var rained: Boolean = false

    override fun onEnter() {
        // offset from point 0 towards point 2, scaled by a random factor
        val k = 0.4f + 0.2f * randomizer().nextFloat()
        val point0 = landscapePoints().getPoint(0)
        val point2 = landscapePoints().getPoint(2)
        val pos = point0.position().sub(point2.position()).mul(k)
        addState(1001)
        addState(1002)
        val firstEnter = hasStartFlag(1)
        if (firstEnter) {
            val place = landscapePoints().getPoint(0).position().sub(pos)
            actor.worldX = place.coords()[0]
            actor.worldZ = place.coords()[1]
            setDepthMode(2)
        }
        else {
            if (randomizer().nextInt(5) == 0) playMowingSequence()
            queueState(STATE_SHOW_MOWER, 1)
            addState(18)
            addState(501)
            if (mood.isCheerful() && !isOccupied()) {
                addState(1009)
            }
            // The negated offset is truncated toward zero, e.g. pos x 37.8 becomes param -37.
            queueState(12, -pos.coords()[0].toInt())
            queueState(13, -pos.coords()[1].toInt())
            queueState(11, 0)
            queueState(502, 1)
        }

        // The queue is filled before the base onEnter runs, and the rain subscription follows it.
        super.onEnter()

        eventBus().subscribe("rain", this)
    }

    override fun getAnimationChain(cur: String, next: String): Array<String>? {
        // From the finish pose, a rotation clip is inserted only before the two diagonal walks;
        // any other next animation gets no chain.
        return if (cur == animations[2]) {
            if (next == "walk/diagonal_walk_45") {
                arrayOf("rotation_walk/0_to_45")
            } else if (next == "walk/diagonal_walk_from_45") {
                arrayOf("rotation_walk/0_to_back45")
            } else null
        }
        else super.getAnimationChain(cur, next)
    }
    private var speedCompensation = 1f
    override fun update2(deltaMs: Long) {
        super.update2(deltaMs)
        // e.g. a time scale of 2 gives 0.5, which getAnimationDuration then returns for each
        // animation of this scene.
        speedCompensation = 1f / timeScale()
        val deltaTime = deltaMs.toFloat() / 1000f
        when(currentState()) {
            STATE_MOWS -> {
                val dir = Geometry.directionSign(direction())
                val speed = getStepSpeed()
                // With zero step speed, a fixed acceleration of 6 still draws the velocity toward
                // the zero target.
                var acc = if (speed > 0f) moveAcceleration() else 6f
                updateVelocity(Vector2(speed*dir, 0f), acc, deltaTime)
                // Only x is measured, so the STATE_MOWS param is a horizontal distance: param 150
                // ends the state once |worldX - startPos x| reaches 150.
                val dx = actor.worldX - startPos.coords()[0]
                val distance = abs(dx)
                val needsToStop = rained || activityTime() > 180 || distance >= currentParam()
                if (needsToStop) {
                    completeState(3)
                }
            }
            STATE_ACTION -> {
                // Action animations are advanced by hand, with the frame time in seconds.
                updateTrack(0, deltaTime)
            }
        }
    }

    override fun getAnimationDuration(trackIndex: Int, animation: String): Float {
        if (animations.contains(animation)) {
            return speedCompensation
        }
        else return super.getAnimationDuration(trackIndex, animation)
    }
    override fun onEvent(event: EventBus.Event) {
        if (event.type() == "rain") {
            rained = true
        }
    }

    override fun initUmbrella() {
        super.initUmbrella()
        playPropAnimation("mower", "animation", 1f)
    }
}
