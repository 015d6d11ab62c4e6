/*
 * Runs the grandpa mushroom-picking scene, with two custom states, 2000 and 2001, that play a
 * look-around clip and a pluck clip. onEnter resolves the target point at path node 36, queues the
 * walk there and subscribes to rain events. Each decideNextAction call may queue one of the two
 * clips and then either turns the actor or steps it toward the target. A rain event, or more than
 * 120 units of elapsedTime, switches the decision to the leaving sequence. reset drops the rain
 * subscription, so entering again does not add a second one.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import events.EventBus
import math.Vector2
import mood.Mood
import random.WeightedRandom
import util.DebugFlags
import util.Logger

class MushroomsScene(controller: VillageHorseController, actor: Actor, private val mood: Mood, flags: Int = 0) : HomeCharacter("grandpa_mushrooms", controller, actor, flags), EventBus.EventListener<Any> {
    private val animationNames = arrayOf("pluck_the_mushroom/it_seemed", "pluck_the_mushroom/pluck_the_mushroom")
    private var rainStarted = false
    private var targetPoint = Vector2(0f, 0f)
    private var speedFactor = 1 / timeScale
    /**
     * The same node is used for the pathfinder target in onEnter and as the argument of action 11
     * in decideNextAction.
     */
    private val pickNode = 36

    override fun applyState(id: Int, arg: Int) {
        if (DebugFlags.enabled && isDebugEnabled) {
            Logger.info("===" + actor.name + ".setState(" + getStateName(id) + ", " + arg + ")")
        }
        if (id < 2000) {
            super.applyState(id, arg)
            return
        }
        stateId = id
        stateArg = arg
        when (id) {
            // id minus 2000 indexes animationNames: 2000 plays it_seemed and 2001 plays
            // pluck_the_mushroom.
            2000, 2001 -> playAnimation(0, animationNames[id - 2000], false)
        }
    }

    override fun mapWalkAnimation(walkAnim: String, tail: Boolean): String? {
        // While either mushroom clip is playing, the walk animation maps to rotation/0 for the
        // tail and to no animation otherwise.
        if (walkAnim == animationNames[0] || walkAnim == animationNames[1]) {
            if (tail) return "rotation/0"
            return null
        }
        return super.mapWalkAnimation(walkAnim, tail)
    }

    override fun decideNextAction() {
        if (!rainStarted && !(elapsedTime > 120f)) {
            // The three outcomes have equal weights, so about a third of the calls queue no clip,
            // a third queue state 2000 and a third queue state 2001.
            val pick = WeightedRandom(arrayOf(
                    Pair(1f, 0),
                    Pair(1f, 1),
                    Pair(1f, 2))).pick()
            when (pick) {
                1 -> queueAction(2000, 0)
                2 -> queueAction(2001, 0)
            }
            // dist is the x distance still left to the target point, and dir is 1 only when
            // actor.direction is 2.
            var dist = targetPoint.array()[0] - position().array()[0]
            var dir = 0
            if (actor.direction == 2) {
                dir = 1
            }
            // The actor turns with action 502 when the target is more than 700 units ahead while
            // dir is 1, or behind while dir is 0; otherwise it moves.
            if (dist > 700 && dir == 1 || dist < 0 && dir == 0)
                queueAction(502, dir)
            else {
                // The argument is the negated distance shifted by 50 toward the facing side, for
                // example dist 300 with dir 1 gives -300 - 50 = -350.
                queueAction(12, -dist.toInt() + if (dir == 1) -50 else 50)
                queueAction(11, pickNode)
                // Speed drops to 0.6 while picking and goes back to 1 on the leaving branch below.
                speed = 0.6f
            }
            return
        }
        queueAction(14, 2)
        queueAction(18)
        queueAction(500, 0)
        queueAction(5, 0)
        speed = 1f
    }

    override fun getStateName(id: Int): String {
        when (id) {
            2000 -> return "IT_SEEMS"
            2001 -> return "PLUCK"
        }
        return super.getStateName(id)
    }

    override fun reset() {
        super.reset()
        loadSkin("basket")
        // The listener is removed here because onEnter() adds it again. Without this, a re-attached
        // scene would receive each rain event twice.
        eventBus().removeListener(this)
    }

    override fun onEnter() {
        // targetPoint is resolved once per onEnter. decideNextAction measures the remaining distance
        // against its x component.
        targetPoint = pathfinder().findPath(pickNode).resolve()
        queueAction(1001, 0)
        queueAction(1002, 0)
        if (isFlagSet(1)) {
            actor.worldX = targetPoint.array()[0]
            actor.worldZ = targetPoint.array()[1]
        } else {
            queueAction(18)
            queueAction(501)
            // The extra action 1009 is queued only for a happy mood when hasTargets() is false.
            if (mood.isHappy && !hasTargets()) {
                queueAction(1009, 0)
            }
            queueAction(14, pickNode)
        }
        isInteractive = true
        attachSprite(1, 1, "basket", null, 0f, 1f, Vector2(0f, -45f))
        super.onEnter()
        // The listener is added after super.onEnter(), as the last step of entering.
        eventBus().addListener("rain", this)
    }

    override fun update2(delta: Long) {
        super.update2(delta)
        val dt = delta / 1000f
        when (currentState) {
            // Both mushroom states hand the frame time to scheduleAction on every update.
            2000, 2001 -> scheduleAction(0, dt)
        }
    }

    override fun onEvent(event: Any) {
        // Any event that is not an EventBus.Event makes this cast throw.
        onRainEvent(event as EventBus.Event)
    }

    override fun getAnimationDuration(track: Int, name: String): Float {
        if (animationNames.contains(name)) return speedFactor
        return super.getAnimationDuration(track, name)
    }

    fun onRainEvent(event: EventBus.Event) {
        if (event.type == "rain") {
            // Setting rainStarted makes the next decideNextAction take the leaving branch.
            rainStarted = true
            // Action 9 is queued at once, before the next decision takes the leaving branch.
            queueAction(9, 0)
        }
    }

    override fun initUmbrella() {
        super.initUmbrella()
        loadAnimation("basket", "animation", 1f)
    }

    companion object {

    }
}
