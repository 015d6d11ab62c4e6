/*
 * Runs a play scene in which the character throws a stick or offers a sausage to the dog actor,
 * then pets it and ends the game. onEnter queues the opening actions and follows the dog. When the
 * dog is running, decideNextAction picks scene states 2001 to 2005 from the dog's distance and the
 * throws left. applyState starts each state's animation and hooks, and update2 moves the stick or
 * sausage prop each frame until the state hands back to state 3. progress, stickHeld and
 * throwCount are shared by these methods; the props are made in initUmbrella and disposed in
 * reset.
 */
package app.grandpa

import character.MoveController
import graphics.FloatArrays
import util.DebugFlags
import util.Logger
import dog.DogController
import dog.ScriptDogController
import events.EventBus
import intervals.IntInterval
import math.MathUtil
import math.Vector2
import mood.Mood
import random.RandomFactory
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

class DogFetchScene(controller: VillageHorseController, actor: Actor, private val mood: Mood, flags: Int) :
    HomeCharacter("grandpa_dog_play", controller, actor, flags) {
    /**
     * Drawn once from throwRange and lowered on each entry to states 2001, 2002 and 2003; once it
     * is no longer positive and the dog is running nearby, decideNextAction moves on to petting
     * and ending.
     */
    private var throwCount: Int = RandomFactory.nextIn(random(), throwRange)

    /**
     * Both props stay null until initUmbrella creates them, and the checkNotNull calls below rely
     * on that having happened.
     */
    private var stickActor: Actor? = null
    private var sosiskaActor: Actor? = null

    // Shows or hides the sausage slot through its color transform.
    private var sausageVisible: Boolean = true
        set(value) {
            // Visible maps to a transform factor of 1 and hidden to 0; the field is stored before
            // the slot is updated.
            var v = 0f
            if (value) v = 1f
            val colorTransform = FloatArrays.colorTransform(v)
            field = value
            spineObject().setSlotColorTransform("sosiska", colorTransform)
        }

    /**
     * Fraction 0..1 of the stick's flight, reset to 0 on each throw; update2 reads any non-zero
     * value after release as a finished flight.
     */
    private var progress: Float = 0f
    /**
     * Set by the "stick" spine event and cleared by hideStick or when a flight reaches progress 1.
     */
    private var stickHeld = false
    private var gameOver = false

    private val animationNames = arrayOf("dog/throw_stick", "dog/pet_the_dog", "dog/sosiska")

    // Eases the sausage into place; returns true once it has settled at its final scale.
    private fun tickSosiskaIntro(scene: DogFetchScene, dt: Float): Boolean {
        // Only track 0 is checked; while its animation is still playing nothing moves and false is
        // returned.
        val track = scene.trackEntries()[0]
        val sosiska = checkNotNull(scene.sosiskaActor)
        if (track == null || track.isComplete()) {
            val mouthJoint = scene.skeleton().bonePosition("sosiska")
            if (sosiska.isVisible()) {
                // Exponential ease: each frame keeps exp(-dt) of the gap to the target scale, so
                // dt 0.1 keeps about 90.5% of it.
                sosiska.setScale(
                    0.70312494f + (sosiska.getScale() - 0.70312494f) * exp((-dt * 1f).toDouble())
                        .toFloat()
                )
                val wy = sosiska.getWorldY()
                val mouthY = mouthJoint.coords()[1]
                val offsetY = sosiskaOffset.coords()[1]
                // The target sits 11 units above the mouth bone in Y: sosiskaOffset's 5 plus a
                // further 6. Only the scale is tested for settling, not Y.
                val targetY = mouthY + offsetY + 6f
                sosiska.setWorldY(targetY + (wy - targetY) * exp((-dt * 1f).toDouble()).toFloat())
                return abs(sosiska.getScale() - 0.70312494f) < 0.01f
            }
            // First pass after the track ends: the skeleton's sausage slot is hidden and the
            // separate prop is shown at the same spot and depth, so easing starts on the next
            // frame.
            scene.sausageVisible = false
            sosiska.setVisible(true)
            sosiska.setWorldPositionXY(mouthJoint.plus(sosiskaOffset))
            sosiska.setWorldZ(scene.actor.getWorldZ())
        }
        return false
    }

    private val partnerActor: Actor
        get() {
            return sceneController().dogActor()
        }

    private fun onFetchStart(scene: DogFetchScene, readyActor: Actor) {
        val partner = scene.partnerActor
        // The hard cast requires the dog's script to be a ScriptDogController, or a
        // ClassCastException is thrown.
        val script = partner.getScript() as ScriptDogController
        script.requestMode(3)
        scene.eventBus().post(
            EventBus.Event("dog_fetch_start", scene, scene.eventParam())
        )
    }

    private fun onStickEvent(
        scene: DogFetchScene,
        animState: SpineAnimationState,
        eventType: Int,
        trackEntry: SpineTrackEntry,
        eventName: String
    ) {
        // Only events of type 5 named "stick" mark the release; every other event is ignored.
        if (eventType == 5 && eventName == "stick") {
            scene.stickHeld = true
            scene.stickActor?.setVisible(true)
        }
    }

    /**
     * Registered on the dog's stickSignal for each throw, so the stick disappears when the dog
     * fires that signal.
     */
    private fun hideStick(scene: DogFetchScene) {
        scene.stickHeld = false
        scene.stickActor?.setVisible(false)
    }

    /**
     * Fetch can start only with a dog controller whose mode is not 4, the dog at depth 350 or
     * less, and its alpha at least 0.9.
     */
    private fun canStartFetch(): Boolean {
        val dog = dogController
        return dog != null && dog.mode() != 4 && partnerActor.getWorldZ() <= 350.0f &&
            partnerActor.content.getAlpha() >= 0.9f
    }

    private val dogController: DogController?
        get() {
            // The safe casts give null when the dog's script or its current script has another
            // type.
            val script = partnerActor.getScript() as? ScriptDogController
            return script?.currentScript() as? DogController
        }

    // Eases the stick towards the mouth during the first 20 frames of the track.
    private fun moveStickToMouth(dt: Float) {
        val stick = checkNotNull(stickActor)
        val entry = checkNotNull(trackEntries()[0])
        // Track time is normalized over 0..20/30 s, so beyond frame 20 the stick is hidden and
        // left where it is.
        if (MathUtil.normalize(entry.getTrackTime(), 0.0f, 20 / 30.0f) > 1.0f) {
            stick.setVisible(false)
            return
        }

        val stickPos = stick.getWorldPositionXY()
        val mouthPos = actor.getWorldPositionXY().plus(mouthOffset)
        // At dt 0.05, k is about 0.82, so the stick closes roughly 18% of its gap to the mouth
        // each frame.
        val k = exp((-dt * 4.0f).toDouble()).toFloat()
        stick.setWorldPositionXY(mouthPos.plus(stickPos.minus(mouthPos).times(k)))
    }

    override fun getStateName(state: Int): String {
        return when (state) {
            2001 -> "THROW_IN_MOUTH"
            2002 -> "THROW_OVER"
            2003 -> "SAUSAGE"
            2004 -> "PET_HEAD"
            2005 -> "END_GAME"
            else -> super.getStateName(state)
        }
    }

    override fun reset() {
        super.reset()
        // Reset always posts the finish event, disposes both props and drops the stick handler on
        // the dog; state 2005 posts the event too.
        val event = EventBus.Event("dog_fetch_finish", this)
        eventBus().post(event)
        stickActor?.dispose()
        sosiskaActor?.dispose()
        dogController?.stickSignal()?.removeAll()
    }

    override fun applyState(stateId: Int, value: Int) {
        if (DebugFlags.enabled && isLogEnabled()) {
            Logger.i("===${actor.getName()}.setState(${getStateName(stateId)}, $value)")
        }
        // Ids below 2000 belong to the base class and are passed on before this scene's id and
        // argument are stored.
        if (stateId < 2000) {
            super.applyState(stateId, value)
            return
        }
        // Stored first so that currentState() in update2 sees the new state on the next frame.
        setStateId(stateId)
        setStateArg(value)
        when (stateId) {
            2001, 2002 -> {
                if (gameOver) {
                    switchState(3)
                    return
                }
                throwCount--
                progress = 0.0f
                stickHeld = false
                // The listener is attached to this entry only, so it watches just the current
                // throw for the release event.
                val entry = playAnimation(0, animationNames[0], false, true)
                entry?.setListener { state, type, trackEntry, name ->
                    onStickEvent(this, state, type, trackEntry, name)
                }
                val dog = checkNotNull(dogController)
                // Clearing first keeps repeated throws from stacking several hideStick handlers on
                // the dog.
                dog.stickSignal().removeAll()
                dog.stickSignal().add { hideStick(this) }
            }

            2003 -> {
                throwCount--
                sausageVisible = true
                // Zeroes the first three motion components before the sausage animation plays.
                val transform = motion()
                transform.components()[0] = 0.0f
                transform.components()[1] = 0.0f
                transform.components()[2] = 0.0f
                playAnimation(0, animationNames[2], false)
            }

            2004 -> {
                setMoveMode(MoveController.MoveMode.RANDOM)
                startAnimation(0, animationNames[1], false, false, false, 1.0f)
            }

            // Ending: random movement resumes, the stick is hidden, finish is posted and control
            // returns to state 3.
            2005 -> {
                setMoveMode(MoveController.MoveMode.RANDOM)
                stickActor?.setVisible(false)
                eventBus().post(EventBus.Event("dog_fetch_finish", this))
                switchState(3)
            }
        }
    }

    override fun decideNextAction() {
        val dog = dogController
        // This block does not return, so the running-dog checks below still run after it.
        if (gameOver) {
            if (dog != null && dog.canBePetted()) {
                addAction(2004)
            }
            addAction(2005)
            pushAction(14, 2)
            addAction(18)
            addAction(500)
            addAction(5)
        }
        if (dog != null && dog.isRunning()) {
            // More than 200 units apart in X: a jump catch (2001) or the sausage (2003), with
            // equal odds, each followed by action 19.
            if (abs(actor.getWorldX() - dog.actor.getWorldX()) > 200.0f) {
                when (random().nextInt(2)) {
                    0 -> {
                        addAction(2001)
                        addAction(19)
                        eventBus().post(EventBus.Event("dog_fetch_jump", this))
                    }

                    1 -> {
                        addAction(2003)
                        addAction(19)
                        eventBus().post(EventBus.Event("dog_fetch_sausage", this))
                    }
                }
            } else if (throwCount > 0) {
                when (random().nextInt(2)) {
                    0 -> {
                        eventBus().post(EventBus.Event("dog_fetch_go_to_initial", this))
                    }

                    1 -> {
                        val angle = random().nextIntBetween(-120, 120)
                        pushAction(2002, angle)
                        addAction(19)
                        eventBus().post(EventBus.Event("dog_fetch_throwover_start", this, angle))
                    }
                }
            } else {
                eventBus().post(EventBus.Event("dog_fetch_pet", this))
                addAction(2004)
                addAction(2005)
                pushAction(14, 2)
                addAction(18)
                addAction(500)
                addAction(5)
            }
        }
    }

    private fun playIdleAnimation(actor: Actor) {
        actor.spine().setDefaultMix(0.0f)
        actor.spine().setAnimation(0, "animation", true)
    }

    private fun playPetAnimation(actor: Actor) {
        actor.spine().setDefaultMix(0.0f)
        actor.spine().setAnimation(0, "animation", true)
    }

    override fun initUmbrella() {
        super.initUmbrella()
        // The fetch start is posted at once only if the dog is ready; otherwise whenReady defers
        // it to onFetchStart.
        if (dogController != null && canStartFetch()) {
            eventBus().post(
                EventBus.Event("dog_fetch_start", this, eventParam())
            )
        } else {
            partnerActor.whenReady { onFetchStart(this, it) }
        }

        // Both props share one scale and play their looping "animation" with no mixing.
        createProp(
            "stick",
            "animation",
            0.78124994f
        ) { playIdleAnimation(it) }.also { this.stickActor = it }
        createProp(
            "sosiska",
            "animation",
            0.78124994f
        ) { playPetAnimation(it) }.also { this.sosiskaActor = it }
    }

    override fun update2(ms: Long) {
        super.update2(ms)
        // dt is in seconds and capped at 0.1, so a 500 ms frame moves props as if only 100 ms had
        // passed.
        val dt = min((ms.toFloat()) / 1000f, 0.1f)
        val state = currentState()
        // State 3 is handed back to the base class every frame, and the scene's own states are
        // skipped.
        if (state == 3) {
            super.applyState(3, 0)
            return
        }

        when (state) {
            2001 -> {
                if (gameOver) {
                    switchState(3)
                    return
                }
                if (stickHeld) {
                    val dog = checkNotNull(dogController)
                    val track = checkNotNull(dog.trackEntries()[0])
                    // Time left until the dog's track reaches 1 s, in real seconds: track time 0.5
                    // at time scale 2 gives 0.25.
                    val duration =
                        ((30 / 30.0f) - track.getTrackTime()) / track.getTimeScale()
                    val stickStartPos =
                        Vector2(actor.getWorldX(), actor.getWorldY()).plus(dogPositionOffset)
                    val stickTargetPos =
                        Vector2(dog.actor.getWorldX(), dog.actor.getWorldY()).minus(
                            targetOffset
                        )
                    // Moves progress a share dt/duration of the gap left to 1, so it nears 1 as
                    // the dog's track nears 1 s (30 frames at 30 fps). Example: progress 0.5, dt
                    // 0.05, duration 0.25 gives 0.5 + 0.5*0.2 = 0.6. Once duration falls to dt or
                    // below the step reaches 1 or beyond, and at zero or below progress is set to 1,
                    // which ends the catch.
                    progress = if (duration > 0f) progress + (1.0f - progress) * dt / duration else 1.0f
                    val followDogPos = stickStartPos.plus(
                        stickTargetPos.minus(stickStartPos)
                            .times(progress)
                    )
                    val stick = checkNotNull(stickActor)
                    stick.setWorldX(followDogPos.coords()[0])
                    stick.setWorldY(followDogPos.coords()[1])
                    stick.setWorldZ(actor.getWorldZ())
                    // Both fetchScale components are 0.75, so the stick keeps scale 0.75
                    // throughout.
                    stick.setScale(fetchScale.coords()[0] + (fetchScale.coords()[1] - fetchScale.coords()[0]) * progress)
                    val rotationDeg = catchRotation.coords()[0] + (catchRotation.coords()[1] - catchRotation.coords()[0]) * progress
                    // The rotation goes from -37 to -397 degrees, one full turn, and is converted
                    // to radians by multiplying by pi/180.
                    stick.setRotation(rotationDeg * 0.017453292f)
                    if (progress >= 1.0f) {
                        stickHeld = false
                        stick.setVisible(false)
                        eventBus().post(
                            EventBus.Event("dog_fetch_catch", this)
                        )
                    }
                } else if (progress > 1.0E-6f || dogController?.isRunning() == true) {
                    switchState(3)
                } else {
                    moveStickToMouth(dt)
                }
            }

            2002 -> {
                if (gameOver) {
                    switchState(3)
                    return
                }
                if (stickHeld) {
                    val stickStartPos =
                        Vector2(actor.getWorldX(), actor.getWorldY()).plus(dogPositionOffset)
                    val stickTargetPos = points().point(5).position().copy()
                    // The landing point is point 5 moved left by the body width plus 40, at Y 0.
                    stickTargetPos.coords()[0] = stickTargetPos.coords()[0] - (bodyWidth() + 40.0f)
                    stickTargetPos.coords()[1] = 0.0f
                    // Linear one-second flight: at dt 0.05 it reaches 1 after 20 frames, and the
                    // clamp keeps it in 0..1.
                    progress = progress + dt / 1.0f
                    progress = min(max(progress, 0.0f), 1.0f)
                    val followDogPos = stickStartPos.plus(
                        stickTargetPos.minus(stickStartPos)
                            .times(progress)
                    )
                    val stick = checkNotNull(stickActor)
                    stick.setWorldX(followDogPos.coords()[0])
                    stick.setWorldY(followDogPos.coords()[1])
                    stick.setWorldZ(actor.getWorldZ())
                    stick.setScale(fetchScale.coords()[0] + (fetchScale.coords()[1] - fetchScale.coords()[0]) * progress)
                    // The return throw spins from 143 to -540 degrees along the way.
                    val rotationDeg = returnRange.coords()[0] + (returnRange.coords()[1] - returnRange.coords()[0]) * progress
                    stick.setRotation(rotationDeg * 0.017453292f)
                    if (progress >= 1.0f) {
                        stickHeld = false
                        switchState(3)
                    }
                } else {
                    moveStickToMouth(dt)
                }
            }

            2003 -> {
                // The sausage tick runs each frame until it reports that the prop has settled at
                // its scale.
                stepUntil(dt) { tickSosiskaIntro(this, dt) }
            }

            2004 -> {
                // The pet state only advances track 0 by the capped dt.
                updateAnimation(0, dt)
            }
        }
    }

    override fun onEnter() {
        // Without flag 2, a present dog that cannot start the fetch ends the scene before any
        // action is queued.
        if (dogController != null && !hasFlag(2) && !canStartFetch()) {
            finish()
            return
        }
        addAction(1001)
        addAction(1002)
        if (hasFlag(1)) {
            // With flag 1 the character is placed 30 units from point 1, and the point's second
            // coordinate is used as its depth.
            val pos = points().point(1).position().shift(30.0f)
            actor.setWorldX(pos.coords()[0])
            actor.setWorldZ(pos.coords()[1])
        } else {
            addAction(18)
            addAction(501)
            // Action 1009 is added only when the mood is positive and the character is not busy.
            if (mood.isPositive() && !isBusy()) {
                addAction(1009)
            }
            pushAction(12, 0)
            pushAction(13, 30)
            pushAction(15, 1)
            pushAction(502, 0)
        }
        // Movement follows the dog until a state switches it to random.
        setMoveMode(MoveController.MoveMode.TARGET, partnerActor)
        super.onEnter()
    }

    /**
     * Offsets are in world units, and the rotation pairs hold start and end angles in degrees for
     * the lerps in update2.
     */
    companion object {
        private val throwRange: IntInterval = IntInterval(3, 5)
        private val mouthOffset = Vector2(-45f, 0f)
        private val throwOffset = Vector2(45f, 5f)
        private val dogPositionOffset = Vector2(-95f, -83f)
        private val targetOffset = Vector2(-36f, 70f)
        private val headOffset = Vector2(-45f, -0f)
        private val catchRotation = Vector2(-37f, -397f)
        private val fetchScale = Vector2(0.75f, 0.75f)
        private val sosiskaOffset = Vector2(-9f, 5f)
        /**
         * sosiskaOffset X is -9, so baseAngle is -9 - 90 = -99.
         */
        private val baseAngle = sosiskaOffset.coords()[0].toInt() - 90
        private val returnRange = Vector2(143f, -540f)

        fun getBaseAngle(): Int {
            return baseAngle
        }

        fun getThrowOffset(): Vector2 {
            return throwOffset
        }

        fun getHeadOffset(): Vector2 {
            return headOffset
        }

        fun getFetchScale(): Vector2 {
            return fetchScale
        }
    }
}
