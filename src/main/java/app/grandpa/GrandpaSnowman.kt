/*
 * Scripts the grandpa building a snowman beside himself, or skips the build when an actor with the
 * snowman name hash already exists outside start mode 2. onEnter queues the walk in, a wait state
 * 2001 until the snowman's Spine object loads, stage steps 2000 with params 0–4, and the walk
 * home. For params 0–3, applyState plays grandpa's stage animation and shows the snowman with the
 * matching build animation. From param 2 on, update2 marks the snowman built, registers it with
 * the scene and stores the build time in the landscape's custom JSON. reset disposes the snowman
 * unless built is set, so an interrupted build leaves nothing behind.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import mood.Mood
import util.DebugFlags
import util.Logger
import math.Vector2
import json.JsonUtil
import kotlinx.serialization.json.JsonObject
import names.NameHash
import rs.lib.mp.spine.SpineObject
import util.RandomChoice

public class GrandpaSnowman(controller: SceneController, actor: Actor, private val mood: Mood, variant: Int) : ActorScript("grandpa_snowman", controller, actor, variant) {
    /**
     * Set once the build reaches param 2 or the snowman already existed; reset keeps the snowman
     * only when it is true.
     */
    private var built = false

    /**
     * Found by name hash in onEnter or created in initUmbrella.
     */
    private var snowmanActor: Actor? = null

    private val speed: Float = 1 / timeScale

    /**
     * Copies the landscape's custom JSON and sets snowman_build_timestamp to the model clock's
     * now, keeping other keys, then writes it back and applies.
     */
    private fun stampBuildTime() {
        val nowTimestamp = getContext().getModel().clock.now()
        val locationInfo = getLandscape().getInfo()

        val json = JsonUtil.toMutableMap(locationInfo.customJson)
        JsonUtil.putLong(json, "snowman_build_timestamp", nowTimestamp)
        locationInfo.customJson = JsonObject(json)
        locationInfo.apply()
    }

    private fun getSnowmanObject(): SpineObject? {
        val snowman = snowmanActor ?: return null
        return snowman.getSpineObject()
    }

    override fun applyState(state: Int, param: Int) {
        if (DebugFlags.enabled && isDebugEnabled()) {
            Logger.i("===" + actor.name + ".setState(" + getStateName(state) + ", " + param + ")")
        }
        if (state < 2000) {
            super.applyState(state, param)
            return
        }

        setCurrentState(state)
        setCurrentParam(param)

        when (state) {
            // Velocity is zeroed so the actor builds in place.
            2000 -> {
                val velocity = getVelocity()
                velocity.getData()[0] = 0f
                velocity.getData()[1] = 0f
                velocity.getData()[2] = 0f

                val animation = stageAnimations[getCurrentParam()]
                playAnimation(0, animation, false)

                // Params 0–3 drive the snowman body (part_1–3, then snow_appear); param 4
                // (joy_jump) leaves it as it is.
                if (getCurrentParam() < 4) {
                    snowmanActor?.visible = true
                    getSnowmanObject()?.useCulling = false

                    // Copy the actor's transformation.
                    if (getCurrentParam() == 0) {
                        // When the snowman becomes visible for the first time.
                        snowmanActor?.scale = actor.scale
                        snowmanActor?.worldX = actor.worldX
                        snowmanActor?.worldY = actor.worldY
                        snowmanActor?.worldZ = actor.worldZ + 1
                        snowmanActor?.direction = actor.direction
                    }

                    getSnowmanObject()?.setAnimation(0, bodyAnimations[getCurrentParam()], false)
                }
            }

            else -> {}
        }
    }

    override fun decideNextAction() {
        addState(5)
    }

    override fun reset() {
        super.reset()
        if (!built) {
            // not built, remove snowman
            snowmanActor?.dispose()
        }
    }

    override fun onEnter() {
        val container = getContainer()

        // Reuse the snowman if one has already been built.
        val snowmanHash = NameHash.hash("snowman_spn")
        // as? yields null when no child matches or the match is not an Actor.
        snowmanActor = container.children.find { child -> child.nameHash == snowmanHash } as? Actor

        when {
            // This is already built so just abort, we're done.
            snowmanActor != null && !isStartMode(2) -> {
                built = true
                finish()
                return
            }
        }

        // As step params the offset truncates: -124.99999f.toInt() is -124 for step 12, and 0 for
        // step 13. Start mode 1 instead subtracts it, placing the actor about 125 units right of
        // point 9.
        val stageOffset = Vector2(-124.99999f, 0f)

        addState(1001)
        addState(1002)

        // Position the grandpa avatar.
        if (isStartMode(1)) {
            val point = umbrella().getPoint(9).getPosition().sub(stageOffset)
            val firstPoint = point.getData()
            actor.worldX = firstPoint[0]
            actor.worldZ = firstPoint[1]
            setDirection(1)
        } else {
            addState(18)
            addState(501)
            // State 1009 is added only for a happy mood when not hurrying.
            if (mood.isHappy() && !isHurrying()) {
                addState(1009)
            }
            addStep(12, stageOffset.getData()[0].toInt())
            addStep(13, stageOffset.getData()[1].toInt())
            addStep(11, 9)
        }

        // 2001 holds until the snowman's Spine object has loaded. Then 2000 with params 0–3 builds
        // it, and param 4 (joy_jump) is queued three times.
        addState(2001)
        addStep(2000, 0)
        addStep(2000, 1)
        addStep(2000, 2)
        addStep(2000, 3)
        for (i in 0 until 3) {
            addStep(2000, 4)
        }

        addStep(14, 2)

        addState(18)
        addState(500)
        addState(5)

        super.onEnter()

        // Culling on the grandpa's own Spine object is turned off after the base onEnter.
        getSpineObject().useCulling = false
    }

    override fun update2(deltaTime: Long) {
        super.update2(deltaTime)
        val dt = deltaTime.toFloat() / 1000f

        when (getCurrentState()) {
            2000 -> {
                updateAnimation(0, dt) {
                    // Param 2 starts the snowman's endless head-turn loop and sets direction 2;
                    // checkNotNull throws if there is no snowman Spine object.
                    if (getCurrentParam() == 2) {
                        playHeadTurn(checkNotNull(getSnowmanObject()))
                        setDirection(2)
                        applyDirection()
                    }
                    // Whenever the block runs with param 2 or more, registration and the timestamp
                    // write repeat, so the last write wins.
                    if (getCurrentParam() >= 2) {
                        built = true
                        getScene().registerSpineObject(getSnowmanObject())

                        stampBuildTime()
                    }
                }
            }

            2001 -> {
                val spineObject = getSnowmanObject()
                if (spineObject != null && spineObject.isLoaded) {
                    // Completes the wait with value 3 once loaded; until then the state stays as
                    // it is each frame.
                    completeState(3)
                }
            }

            else -> {}
        }
    }

    /**
     * Stage animations play at the fixed speed; other names use the base value.
     */
    override fun getAnimationDuration(track: Int, animationName: String): Float {
        if (animationName in stageAnimations) {
            return speed
        }

        return super.getAnimationDuration(track, animationName)
    }

    override fun initUmbrella() {
        super.initUmbrella()
        if (snowmanActor == null) {
            // The callback starts the random blink loop. Naming the actor snowman_spn lets the
            // hash lookup in onEnter find it.
            snowmanActor = createSpineActor("snowman", "idle", 1f) {
                playIdleAnimation(it.getSpineObject())
            }
            snowmanActor?.name = "snowman_spn"
        }
    }

    companion object {
        private val stageAnimations = arrayOf(
            "snowman/part_1",
            "snowman/part_2",
            "snowman/part_3",
            "mini_scene/look_in_the_sky",
            "joy/joy_jump"
        )

        private val bodyAnimations = arrayOf(
            "part_1",
            "part_2",
            "part_3",
            "snow_appear",
            "eye/blink",
            "head/to_left",
            "head/to_right"
        )

        /**
         * Queues a blink on track 1 after a random 1.5–4 s delay and requeues itself on
         * completion, so blinking repeats indefinitely.
         */
        fun playIdleAnimation(snowman: SpineObject) {
            val delay = RandomChoice.nextFloat(1.5f, 4f)
            snowman.state.addAnimation(1, bodyAnimations[4], false, delay)
                .runOnComplete {
                    playIdleAnimation(snowman)
                }
        }

        fun playHeadTurn(snowman: SpineObject) {
            val delay = RandomChoice.nextFloat(4f, 6f)
            val current = snowman.state.getCurrent(2)
            // Alternates sides: if track 2 is playing to_right (index 6), to_left (5) is queued.
            // Otherwise, including when the track is empty, to_right is queued, each after a
            // random 4–6 s delay.
            val turnIndex = if (current?.animationName == bodyAnimations[6]) 5 else 6
            val animationName = bodyAnimations[turnIndex]
            snowman.state.addAnimation(2, animationName, false, delay)
                .runOnComplete {
                    playHeadTurn(snowman)
                }
        }
    }
}
