/*
 * Moves an actor between random landscape points, queues short mini-scene animations after each
 * move, and leaves after 90 of activityTime or when a "rain" event arrives. States at or above
 * STATE_MINI_SCENE are handled here, and lower ones go to ActorScript. onEnter picks one of two
 * point lists for decideNextAction to draw from. update2 advances the mini-scene track by hand,
 * and getAnimationDuration reports a speed taken from the mood's fatigue.
 */
package app.grandpa

import util.DebugFlags
import util.Logger
import events.EventBus
import mood.Mood
import random.RandomPicker
import rs.lib.mp.gl.actor.Actor
import kotlin.random.Random

class GrandpaWanderScene(controller: SceneController, actor: Actor, private val mood: Mood, flags: Int = 0): ActorScript("grandpa_wander", controller, actor, flags), EventBus.EventListener<EventBus.Event> {
    /**
     * Set in onEnter; decideNextAction reads it, and reading a lateinit before assignment throws.
     */
    private lateinit var points: List<Int>
    private val miniSceneRandom = RandomPicker(2)
    /**
     * STATE_MINI_SCENE params index this array; index 7 is the sweat animation queued for hot
     * moods.
     */
    private val miniSceneAnims: Array<String> = arrayOf("mini_scene/forgot_something", "mini_scene/it_seemed", "mini_scene/look_in_the_sky", "mini_scene/scratch_beard", "mini_scene/scratch_head", "mini_scene/pluck_a_flower", "mini_scene/thinkig_like_steve", "mini_scene/sweat")
    private var speedFactor = 1f

    init {
        setMoveSpeed(0.65f)
    }

    override fun applyState(stateIndex: Int, stateArg: Int) {
        if (DebugFlags.enabled && isLogging()) {
            Logger.i("===" + actor.name + ".setState(" + getStateName(stateIndex) + ", " + stateArg + ")")
        }
        if (stateIndex < STATE_MINI_SCENE) {
            super.applyState(stateIndex, stateArg)
            return
        }
        setCurrentState(stateIndex)
        setCurrentParam(stateArg)
        when(stateIndex) {
            STATE_MINI_SCENE -> {
                playAnimation(0, miniSceneAnims[currentParam()], false)
            }
        }
    }

    override fun mapWalkAnimation(walkAnimation: String, turning: Boolean): String? {
        if (miniSceneAnims.contains(walkAnimation)) {
            if (turning) {
                // A turn is not allowed to use a mini-scene pose, so a turn from one is shown
                // with the plain rotation frame.
                return "rotation/0"
            }
        }
        return super.mapWalkAnimation(walkAnimation, turning)
    }

    override fun decideNextAction() {
        val activeSeconds = activityTime()
        val timeToLeave = activeSeconds > 90
        if (timeToLeave) {
            goToPoint(2)
            addState(18)
            queueState(500, 0)
            queueState(5, 0)
        }
        else {
            // keep picking random points until one of them can be reached
            while (true) {
                // Draws another random point while goToPoint returns 0; the loop has no other
                // exit.
                val point = points.random(Random)
                val reachable = goToPoint(point) != 0
                if (reachable) break
            }
            // With a hot mood, each of the two checks adds the sweat scene with a 30% chance, one
            // before and one after the random scenes.
            if (mood.isHot() && randomizer().nextFloat() > 0.7f) queueState(STATE_MINI_SCENE, 7)
            // nextInt(2, 5) excludes the upper bound, so between 2 and 4 mini scenes are queued.
            // miniSceneRandom.next(7) picks their indices.
            val count = randomizer().nextInt(2, 5)
            for (i in 0 until count) queueState(STATE_MINI_SCENE, miniSceneRandom.next(7))
            if (mood.isHot() && randomizer().nextFloat() > 0.7f) queueState(STATE_MINI_SCENE, 7)
        }
    }

    override fun getStateName(stateIndex: Int): String {
        return when(stateIndex) {
            STATE_MINI_SCENE -> "ACTION"
            else -> super.getStateName(stateIndex)
        }
    }


    override fun reset() {
        super.reset()
        eventBus().unsubscribe(this)
    }

    override fun onEnter() {
        // One list is chosen with equal chance and kept for the whole visit.
        points = if (randomizer().nextBoolean()) {
            listOf(8, 9, 34, 2, 3, 18)
        } else {
            listOf(1, 23, 0, 5)
        }
        queueState(1001, 0)
        queueState(1002, 0)
        val startInPlace = hasStartFlag(1)
        if (startInPlace) {
            val place = landscapePoints().getPoint(points.random(Random))
            val pos = place.position()
            actor.worldX = pos.coords()[0]
            actor.worldZ = pos.coords()[1]
        }
        else {
            addState(18)
            addState(501)
            if (mood.isCheerful() && !isOccupied()) {
                queueState(1009, 0)
            }
        }
        super.onEnter()

        eventBus().subscribe("rain", this)
    }
    override fun update2(deltaMs: Long) {
        super.update2(deltaMs)
        // Fatigue 0 gives 0.7 and fatigue 1 gives 0.5, which getAnimationDuration returns for mini
        // scenes.
        speedFactor = -0.19999999f * mood.fatigue() + 0.7f
        val deltaTime = deltaMs.toFloat() * 0.001f
        if (currentState() == STATE_MINI_SCENE) {
            updateTrack(0, deltaTime)
        }
    }

    override fun getAnimationDuration(trackIndex: Int, animation: String): Float {
        if (miniSceneAnims.contains(animation)) return speedFactor
        else return super.getAnimationDuration(trackIndex, animation)
    }

    override fun initUmbrella() {
        super.initUmbrella()
        updateUmbrella()
    }

    override fun onEvent(event: EventBus.Event) {
        if (event.type() == "rain") {
            // In state 500 or 5 the exit is already running, so nothing is requeued.
            if (listOf(500, 5).contains(currentState())) {
                return
            }
            // Otherwise pending states are dropped and replaced with a fixed exit sequence.
            clearQueue()
            queueState(1010, 0)
            queueState(14, 2)
            queueState(1011, 0)
            addState(18)
            queueState(500, 0)
            queueState(5, 0)
        }
    }

    companion object {
        const val STATE_MINI_SCENE = 2000
    }
}
