/*
 * Drives a skiing actor that starts near one screen edge, loops randomly chosen ski animations and
 * queues commands toward the opposite track edge. Forward speed comes from the current animation's
 * track time, so the actor only advances during set frame windows of each animation. A
 * "beware_road" event switches to the slow walk and keeps the actor offset from the track, and a
 * "disappear" event from the tractor clears that flag. onEnter subscribes to both events and reset
 * unsubscribes.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import events.EventBus
import math.Vector2
import mood.Mood
import util.Geometry
import util.Logger

class GrandpaSkiActor(controller: SceneController, actor: Actor, mood: Mood, flags: Int = 0) : ActorScript(SCRIPT_NAME, controller, actor, flags), EventBus.EventListener<EventBus.Event> {
    /**
     * The indices of this array are shared by animIndex, the speed table in applySpeedScale and
     * the frame windows in getMoveSpeed, so reordering it changes all three.
     */
    private val animationNames = arrayOf("ski/push2", "ski/walk2", "ski/walk")
    private var animIndex = 0
    private var bewareRoad = false
    /**
     * This is the reciprocal of the time scale: a time scale of 2 gives 0.5, which halves every
     * move speed and is also returned as the animation duration.
     */
    private val speedFactor: Float = 1f / getTimeScale()

    init {
        setScale(0.5f)
        setVariant(getHost().getRandom().pick(listOf(24, 5, 1, 21, 22)))
    }

    /**
     * @param x screen x to place the actor at
     */
    private fun moveToTarget(x: Float) {
        val screenPoint = Vector2(x, 0f)
        // A point past the horizontal midpoint puts the actor on the right half, so it faces
        // direction 1, gets a negative offset and targets the left edge.
        val right = x > getLandscape().getViewInfo().bounds.getWidth() * 0.5f
        // The five passes each read the worldZ left by the previous pass, so the depth settles
        // onto the track projection.
        for (i in 0..4) {
            val projected = getTrack().project(Vector2(view.worldX, view.worldZ))
            view.worldZ = projected.getValues()[1]
            view.screenX = getContainer().globalToLocal(screenPoint).getValues()[0]
        }
        if (right) {
            // The start point is pushed 45 units further toward the side it was placed on.
            view.worldX = view.worldX + 45f
            setDirection(1)
            addCommand(12, -50)
            addCommand(15, getTrack().getLeftEdge())
        } else {
            view.worldX = view.worldX - 45f
            setDirection(2)
            addCommand(12, 50)
            addCommand(15, getTrack().getRightEdge())
        }
        refreshPosition()
        applySpeedScale()
    }

    private fun applySpeedScale() {
        val assetScale = 0.8f
        val ski = 0.5f
        val sceneScale = Geometry.getScale(getDisplayInfo())
        // With a scene scale of 1 this gives 0.4, so the push animation gets an x speed of 4.8.
        val scale = sceneScale * assetScale * ski
        getSpeedVector().getValues()[2] = 0f
        getSpeedVector().getValues()[0] = scale * when (animIndex) {
            0 -> 12f
            1 -> 8f
            2 -> 5f
            else -> 0f
        }
    }

    private fun startAnimationLoop() {
        val animationIndex = getRandom().nextInt(animationNames.size)
        // The upper bound is exclusive, so each animation repeats 2 to 4 times.
        val repeatCount = getRandom().nextInt(2, 5)
        playAnimation(animationIndex, repeatCount)
    }

    private fun playAnimation(index: Int, count: Int) {
        val name = animationNames[index]
        animIndex = index
        val n = count - 1
        // Only the first queued play replaces the current animation; the rest are appended. With
        // the final entry this gives exactly count plays, and a count of 1 queues only the final
        // one.
        for (i in 0 until n) {
            val enqueue = i > 0
            setSpineAnimation(0, name, false, enqueue)
        }
        val lastEntry = setSpineAnimation(0, name, false, true)
        // Only the last entry carries the callback, so a new random loop starts once every repeat
        // has finished.
        lastEntry?.runOnComplete {
            onAnimationComplete(this)
        }
    }

    private fun onAnimationComplete(grandpa: GrandpaSkiActor) {
        if (grandpa.isRunning) {
            grandpa.startAnimationLoop()
        }
    }

    override fun onActivate(code: Int): Boolean {
        val spine = getSpine()
        spine.alpha = 1f
        val location = Vector2(view.worldX, view.worldZ)
        setLocation(location)
        return true
    }

    // Track time ranges are given in frames at 30 frames per second.
    override fun getMoveSpeed(): Float {
        // If track 0 has no current entry, the actor does not move.
        val entry = getSpine().state.getCurrent(0) ?: return 0f
        val animationName = entry.animationName
        val trackTime = entry.trackTime
        val moveSpeed: Float
        if (animationName == animationNames[0]) {
            // For example, a trackTime of 0.2 s (frame 6) falls in 4..13, so the push moves at 12
            // * speedFactor.
            moveSpeed = if (trackTime in (4 / 30f)..(13 / 30f) ||
                    trackTime in (48 / 30f)..(60 / 30f)) {
                12f * speedFactor
            } else {
                0f
            }
        } else if (animationName == animationNames[1]) {
            moveSpeed = if (trackTime in (4 / 30f)..(14 / 30f) ||
                    trackTime in (33 / 30f)..(44 / 30f)) {
                8f * speedFactor
            } else {
                0f
            }
        } else if (animationName == animationNames[2]) {
            moveSpeed = if (trackTime in (10 / 30f)..(21 / 30f) ||
                    trackTime in (32 / 30f)..(46 / 30f)) {
                // With bewareRoad set this gives 5 * 0.5 = 2.5 * speedFactor, which is half the
                // normal 5 * speedFactor.
                val slow = bewareRoad
                val sc = speedFactor * if (slow) 5f else 1f
                val spd = if (slow) 0.5f else 5f
                sc * spd
            } else {
                0f
            }
        } else {
            moveSpeed = super.getWalkSpeed()
        }
        return moveSpeed
    }

    fun getDepthVelocity(): Float {
        val spine = getSpine()
        val entry = spine.state.getCurrent(0) ?: return 0f
        val isWalking = entry.animationName == animationNames[2]
        val trackTime = entry.trackTime
        val depthVelocity: Float
        if (isWalking) {
            val projected = getTrack().project(getPosition())
            // The depth is steered toward a point 20 units off the track. For example, with z = 30
            // and a projected z of 0, (30 - 0 - 20) * -0.1 = -1.
            val v = if (bewareRoad) {
                (getPosition().getValues()[1] - projected.getValues()[1] - 20f) * -0.1f
            } else {
                val velocity = -(getPosition().getValues()[1] - projected.getValues()[1]) * 0.1f
                if (trackTime in (10 / 30f)..(21 / 30f)) {
                    velocity - speedFactor
                } else if (trackTime in (32 / 30f)..(43 / 30f)) {
                    velocity + speedFactor
                } else {
                    // Outside both stride windows, only the pull back toward the track applies.
                    return velocity
                }
            }
            depthVelocity = v
        } else {
            depthVelocity = super.getVelocity().getValues()[2]
        }
        return depthVelocity
    }

    override fun decideNextAction() {
        val variant = getHost().getRandom().pick(getHost().getVariants())
        setVariant(variant)
        moveToTarget(
                if (view.worldX > 0) getLandscape().getViewInfo().bounds.getWidth() else 0f
        )
        pushCommand(5)
    }

    override fun reset() {
        super.reset()
        getEventBus().unsubscribe(this)
    }

    override fun onEnter() {
        pushCommand(1001)
        pushCommand(1002)
        when (getRandom().nextInt(2)) {
            0 -> moveToTarget(0f)
            1 -> moveToTarget(getLandscape().getViewInfo().bounds.getWidth())
        }
        super.onEnter()
        startAnimationLoop()
        applySpeedScale()
        getEventBus().subscribe("beware_road", this)
        getEventBus().subscribe("disappear", this)
    }

    /**
     * @throws RuntimeException
     */
    override fun onEvent(e: EventBus.Event) {
        handleEvent(e)
    }

    override fun getAnimationDuration(index: Int, name: String): Float {
        if (name in animationNames) {
            // The ski animations report speedFactor as their duration instead of the base value.
            return speedFactor
        }
        return super.getAnimationDuration(index, name)
    }

    /**
     * @throws RuntimeException
     */
    fun handleEvent(e: EventBus.Event) {
        if (isDebug()) {
            Logger.info("===${view.name}.onEvent(${e.getType()})")
        }
        when (e.getType()) {
            "beware_road" -> {
                bewareRoad = true
                // The current entry's listener is detached so it cannot start a second loop next
                // to the four walk plays queued here.
                getTrackEntries()[0]?.removeListener()
                playAnimation(2, 4)
            }
            "disappear" -> {
                // This throws if a "disappear" event arrives without an actor.
                val actor = checkNotNull(e.getActor())
                if (actor.view.name == "tractor") {
                    bewareRoad = false
                }
            }
        }
    }

    companion object {
        private const val SCRIPT_NAME = "grandpa_ski"
    }
}
