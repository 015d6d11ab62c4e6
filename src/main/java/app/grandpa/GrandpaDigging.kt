/*
 * Drives a home character through a digging routine: walking to a dig site, digging along a line,
 * and finishing with a treasure, an oil jet, a thrown shovel or a climb out of a hole. Work is
 * queued as numbered states; applyState runs those from 2000 up and passes lower ones to the base
 * class, while update2 advances the current one each frame. onEnter picks one of two sites and
 * queues the approach, and decideNextAction queues the next dig or the wrap-up once rain arrives
 * or three minutes pass. Prop flags, the overlay hole actor and the rain flag are shared between
 * these paths.
 */
package app.grandpa

import mood.Mood
import events.EventBus
import math.Vector2
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.gl.actor.Actor
import util.DebugFlags
import util.Geometry
import util.Logger
import kotlin.math.abs
import kotlin.math.sqrt

class GrandpaDigging(controller: VillageHorseController, actor: Actor, private val mood: Mood, flags: Int = 0) : HomeCharacter("grandpa_digging", controller, actor, flags), EventBus.EventListener<Any> {
    /**
     * Several methods use entries by index: 0 is the dig loop, 6 the hole dig, 10 to 14 the
     * climb-outs and holes. State 2004 also uses its parameter as an index, so reordering changes
     * behaviour.
     */
    private val animationNames: Array<String> =
        arrayOf("diging/dig", "diging/dig_start2", "diging/dig_treasure", "diging/dig_finish2", "diging/rotation", "diging/dig_sweat", "diging/dig_hole", "diging/throw_out_oil", "diging/throw_out_shovel", "diging/throw_out_treasure", "diging/climb_out", "diging/climb_out_shovel", "diging/climb_out_treasure", "diging/hole_shovel", "diging/hole_treasure", "mini_scene/scratch_head", "mini_scene/forgot_something")

    private var rainStarted = false

    private var overlayActor: Actor? = null

    /**
     * Index 0 plays when the hole is dug and index 2 when oil comes out; initUmbrella also passes
     * index 2 when creating the overlay.
     */
    private val spineAnimationNames = arrayOf("dig_hole", "idle", "oil_jet")

    private var startPosition: Vector2 = Vector2(0f, 0f)

    private var targetPosition: Vector2 = Vector2(0f, 0f)

    private var fadingOut = false


    /**
     * Computed once at construction. A time scale of 2 gives 0.5, which getAnimationDuration
     * returns for most of this behaviour's animations.
     */
    private val speedFactor: Float = 1 / getTimeScale()

    /**
     * Fixed per instance at 0 or 1; decideNextAction uses it to choose between repeated line
     * digging and a single deep hole.
     */
    private val digLimit: Int = getRandom().nextInt(2)

    /**
     * Set in onEnter to 36 or 20. It is used as a location point index and as the parameter for
     * the walk-back states.
     */
    private var variant: Int = 0

    init {
        shouldClearTransform = true
    }

    private fun getDiggingSpine(): SpineObject? {
        return this.overlayActor?.getSpine()
    }

    private var shovelHoleShown = false
    /**
     * Setting the current value again is a no-op, so the prop is never attached twice. This setter
     * and setShovelShown both use the prop name "shovel", so hiding through either one removes
     * whichever shovel is attached.
     */
    private fun setShovelHoleShown(value: Boolean) {
        if (value == shovelHoleShown) return
        shovelHoleShown = value
        if (value) {
            attachProp(1, 0, "shovel", null, 0f, 1f, Vector2(-65f, 55f).rotate(-130f), Vector2(0f), 0f, 130f)
        } else {
            removeProp("shovel")
        }
    }

    private var shovelShown = false
    private fun setShovelShown(value: Boolean) {
        if (value == shovelShown) return
        shovelShown = value
        if (value) {
            attachProp(0, 0, "shovel", null, 0f, 1f, Vector2(-65f, 55f).rotate(-130f), Vector2(0f), 0f, 130f)
        } else {
            removeProp("shovel")
        }
    }

    private var chestShown = false
    private fun setChestShown(value: Boolean) {
        if (value == chestShown) return
        chestShown = value

        if (value) {
            attachProp(0, 2, "chest", null, 0f, 1f, Vector2(0f, 10f))

        } else {
            removeProp("chest")
        }
    }

    /**
     * Queued by onEnter in one case out of five. Parameter 16 for state 2004 plays
     * "mini_scene/forgot_something" before the walk continues.
     */
    private fun queueDigStart(variant: Int) {
        queueState(501)
        if (mood.isActive() && !isRestricted()) queueState(1009)
        if (variant == 20) queueState(14, 3) else queueState(14, 34)
        queueState(7)
        queueState(2004, 16)
        queueState(14, 2)
        queueState(18)
        queueState(500, 0)
        queueState(4, 1000)
    }

    override fun applyState(state: Int, param: Int) {
        if (DebugFlags.enabled && isLoggingEnabled()) {
            Logger.i("===${this.actor.name}.setState(${this.getStateName(state)}, $param)")
        }

        // States from 2000 on belong to this behaviour, lower ones to the base class
        when {
            state < 2000 -> {
                super.applyState(state, param)
            }

            else -> {
                // The id and parameter are stored before the switch, so getStateParam below and in
                // update2 reads the new value.
                setStateId(state)
                setStateParam(param)
                when (state) {
                    2000 -> {
                        // Movement in update2 is measured from this point, so each dig segment
                        // counts its own distance.
                        startPosition = getCurrentPosition()
                        playAnimation(0, animationNames[state - 2000], true)
                    }

                    2002 -> {
                        playAnimation(0, animationNames[state - 2000], false)
                    }

                    2004 -> {
                        // The parameter is an index into animationNames: 1 starts digging, 3
                        // finishes, 5 plays the sweat pause and 16 plays the forgotten-something
                        // scene.
                        playAnimation(0, animationNames[getStateParam()], false)
                    }

                    2005 -> {
                        // decideNextAction measures how far the actor has drifted from this point
                        // to decide whether to turn back.
                        targetPosition = getCurrentPosition()
                        applyState(3)
                    }

                    2006 -> {
                        val trackEntry = playAnimation(0, animationNames[6], false)
                        overlayActor?.direction = this.actor.direction
                        // A mix of 0 makes the hole animation replace the overlay's previous pose
                        // at once.
                        this.getDiggingSpine()?.defaultMix = 0F
                        this.getDiggingSpine()?.setAnimation(0, spineAnimationNames[0], false)
                        // The state parameter selects what comes out of the hole
                        when (getStateParam()) {
                            0 -> trackEntry?.runOnComplete {
                                playAnimation(0, animationNames[10], false)
                                setShovelShown(false)
                            }

                            1 -> trackEntry?.runOnComplete {
                                playAnimation(0, animationNames[7], false)
                                playAnimation(0, animationNames[15], false, true)
                                this.getDiggingSpine()?.setAnimation(0, spineAnimationNames[2], false)
                                setShovelShown(false)
                            }

                            2 -> trackEntry?.runOnComplete {
                                playAnimation(0, animationNames[9], false)
                                playAnimation(0, animationNames[12], false, true)
                                playAnimation(0, animationNames[14], false, true)
                                setShovelShown(false)
                            }

                            3 -> trackEntry?.runOnComplete {
                                playAnimation(0, animationNames[8], false)
                                playAnimation(0, animationNames[11], false, true)
                                playAnimation(0, animationNames[13], false, true)
                            }
                        }
                    }

                    2007 -> {
                        // Parameter 1 shows the shovel in hand, and any other value hides it.
                        setShovelShown(getStateParam() == 1)
                        applyState(3)
                    }
                }
            }
        }
    }

    override fun getStateName(state: Int): String = when (state) {
        2000 -> "DIGS"
        2002 -> "TREASURE"
        2004 -> "ACTION"
        2005 -> "BEGIN_LINE"
        2006 -> "DIG_DEEP"
        2007 -> "SHOW_SPADE"
        else -> super.getStateName(state)
    }

    override fun reset() {
        // The overlay, both props and the rain listener are released here.
        overlayActor?.dispose()
        removeProp("chest")
        removeProp("shovel")

        getEventBus().removeListener(this)
        super.reset()
    }


    override fun onEnter() {
        var finishPos: Vector2 = Vector2(0f)
        // For 20, the start lies 1% of the way from point 3 toward point 20. For example, point 20
        // at x 500 and point 3 at x 100 give finishPos 396 and start 104. For 36, the start is
        // that point itself.
        variant = listOf(36, 20).random()

        if (variant == 20) {
            finishPos = getLocations().getPoint(variant).getPosition().sub(getLocations().getPoint(3).getPosition()).scale(0.99f)
            startPosition = getLocations().getPoint(variant).getPosition().minus(finishPos)
        } else {
            startPosition = getLocations().getPoint(variant).getPosition()
        }
        queueState(1001, 0)
        queueState(1002, 0)
        // In spawn mode 1 the actor is placed directly at the start. Otherwise the walk there is
        // queued, with the finish offset passed as whole numbers to states 12 and 13.
        if (isSpawnMode(1)) {
            // The vector's second component holds the world Z coordinate, not Y.
            this.actor.worldX = startPosition.getValues()[0]
            this.actor.worldZ = startPosition.getValues()[1]
            if (variant == 20) setFacing(2)
        } else {
            if (getRandom().nextInt(5) == 0) queueDigStart(variant)
            queueState(2007, 1)
            queueState(18)
            queueState(501)
            if (mood.isActive() && !isRestricted()) queueState(1009)
            if (variant == 20) {
                queueState(14, 3)
                queueState(12, finishPos.getValues()[0].toInt())
                queueState(13, finishPos.getValues()[1].toInt())
                queueState(11, variant)
            } else {
                queueState(14, variant)
            }
            queueState(7)
        }

        super.onEnter()
        // The listener is added after super.onEnter() and removed in reset(), so a rain event
        // reaches only an active instance.
        this.getEventBus().addListener("rain", this)
    }

    override fun update2(frameTime: Long) {
        super.update2(frameTime)
        // Frame time is in milliseconds, so t is in seconds.
        val t = frameTime / 1000f
        when (getStateId()) {
            2000 -> {
                val dir = Geometry.directionSign(this.getMoveDirection())
                val vx = this.getDigSpeed()
                // A speed of 0 or less gets a fixed duration of 6.
                val dur = if (vx > 0f) this.getMoveDuration() else 6f
                this.moveWithVelocity(Vector2(vx * dir, 0f), dur, t)
                val dX = abs(this.actor.worldX - startPosition.getValues()[0])
                // A segment ends on rain, after 180 seconds of elapsed time, or once the
                // horizontal distance from the segment start reaches the parameter. For example,
                // parameter 140 stops after 140 units.
                if (rainStarted || this.getElapsedTime() > 3f * 60f || dX >= this.getStateParam()) {
                    applyState(3)
                }
            }

            2002 -> {
                advanceAnimation(0, t) {
                    // The chest appears only when the treasure animation completes.
                    setChestShown(true)
                }
            }

            2006 -> {
                // The overlay follows the actor every frame, 4 units higher, so the hole stays
                // under the digger.
                overlayActor?.visible = true
                overlayActor?.worldX = this.actor.worldX
                overlayActor?.worldY = this.actor.worldY + 4
                overlayActor?.worldZ = this.actor.worldZ
                advanceAnimation(0, t) {
                    // Once the hole animation ends, the overlay begins fading and the treasure or
                    // shovel outcome shows its prop.
                    fadingOut = true
                    when (getStateParam()) {
                        2 -> setChestShown(true)
                        3 -> {
                            setShovelShown(true)
                            setShovelHoleShown(true)
                        }
                    }
                }
            }

            2004 -> {
                advanceAnimation(0, t)
            }
        }
        val spineObj = getDiggingSpine()
        // Each second of frame time lowers the alpha by 1/9, so a full fade from 1 takes about
        // nine seconds.
        if (fadingOut && spineObj != null) spineObj.alpha -= t / 9f

    }

    override fun onEvent(e: Any) {
        // The cast throws if a non-Event value is delivered.
        handleRainEvent(e as EventBus.Event)
    }

    fun handleRainEvent(e: EventBus.Event) {
        if (e.getType() == "rain") {
            // Besides the queued state, the flag ends a running dig segment in update2 and makes
            // decideNextAction queue the wrap-up.
            rainStarted = true
            queueState(9, 0)
        }
    }

    override fun mapWalkAnimation(walk: String, useLong: Boolean): String? {
        // The dig loop and sweat pause map to the rotation animation, and other own animations map
        // to "rotation/0", but only when useLong is set; otherwise the walk gets no turn
        // animation.
        return if (walk == animationNames[0] || walk == animationNames[5]) {
            if (useLong) animationNames[4] else null
        } else if (walk in animationNames) {
            if (useLong) "rotation/0" else null
        } else {
            super.mapWalkAnimation(walk, useLong)
        }
    }

    override fun getMoveSpeed(): Float {
        val trackEntry = getSpineObject().state.getCurrent(0)
        if (trackEntry != null) {
            val animationName = trackEntry.animationName
            if (animationName != null) {
                // Progress is the fraction of the current loop. For example, a time of 3.3 over a
                // duration of 1.84 gives 1.79, which wraps to 0.79, so the digger moves at half
                // walking speed.
                val progress = trackEntry.trackTime / trackEntry.trackDuration % 1f
                return when (animationName) {
                    animationNames[0] -> {
                        // Move only during the pushing phase of the dig loop
                        if (0.67391306f <= progress && progress <= 0.8152174f) { 0.5f * getWalkSpeed() } else 0f
                    }

                    else -> super.getMoveSpeed()
                }
            }
        }
        // With no current track or animation name, the character stands still instead of using the
        // base speed.
        return 0f
    }

    override fun getAnimationDuration(trackIndex: Int, name: String): Float = when {
        // The hole and oil animations read the time scale on each call, while the others use the
        // value cached at construction.
        name == animationNames[6] || name == animationNames[7] -> 1 / getTimeScale()
        name in animationNames -> speedFactor
        else -> super.getAnimationDuration(trackIndex, name)
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // Blending is skipped when leaving the shovel-in-hole pose and when entering the start,
        // finish or throw-out animations, so these cut straight in.
        if (cur == animationNames[13]) return 0f
        val zeroDurNames = listOf(animationNames[1], animationNames[3], animationNames[8], animationNames[9])
        if (zeroDurNames.contains(next)) return 0f
        return super.getBlendDuration(cur, next)
    }

    override fun decideNextAction() {
        // The character counts as idle only while the dig loop is on track 0.
        val isIdle: Boolean = listOf(animationNames[0]).contains(getCurrentAnimations()[0])
        if (rainStarted || this.getElapsedTime() > 3.0f * 60f) {
            // Wrap-up: finish digging, show the shovel, return to the chosen site, then leave.
            queueState(2004, 3)
            queueState(2007, 1)
            queueState(1, variant)
            queueState(14, 2)
            queueState(18)
            queueState(500, 0)
            queueState(5, 0)
            return
        }
        when (digLimit) {
            0 -> if (isIdle) {
                if (getRandom().nextInt(5) == 0) {
                    queueState(2002, 0)
                    queueState(1, variant)
                    queueState(14, 2)
                    queueState(18)
                    queueState(500, 0)
                    queueState(5, 0)
                } else {
                    // The chance of a sweat pause falls as mood rises. A mood level of 0.75 gives
                    // sqrt(0.25), which is 0.5.
                    val prob: Float = sqrt(1.0f - mood.getLevel())
                    val chance: Float = getRandom().nextFloat()
                    val isDamp: Boolean = chance < prob
                    val deltaX: Float = actor.worldX - targetPosition.getValues()[0]
                    // Drifting more than 125 units either side of the line start queues state 502
                    // with a side-dependent parameter, a new line start and a short 10-unit
                    // segment.
                    if (deltaX > 0.0 && abs(deltaX) > 125.0) {
                        if (isDamp) queueState(2004, 5)
                        queueState(502, 0)
                        queueState(2005)
                        queueState(2000, 10)
                    } else if (deltaX < 0.0 && abs(deltaX) > 125.0) {
                        if (isDamp) queueState(2004, 5)
                        queueState(502, 1)
                        queueState(2005)
                        queueState(2000, 10)
                    } else {
                        if (isDamp) {
                            // Both branches cover 140 units; the damp one splits them 75 and 65
                            // around a sweat pause.
                            queueState(2000, 75)
                            queueState(2004, 5)
                            queueState(2000, 65)
                        } else {
                            queueState(2000, 140)
                        }
                    }
                }
            } else {
                // When the dig loop is not playing, digging restarts from the beginning with the
                // shovel hidden.
                queueState(2007, 0)
                queueState(2004, 1)
                queueState(2005)
                queueState(2000, 10)
            }

            1 -> {
                queueState(2007, 0)
                queueState(2004, 1)
                queueState(2005)
                queueState(2000, 10)
                // A single deep hole with a random outcome, followed by the same return-and-leave
                // sequence as the wrap-up.
                queueState(2006, getRandom().nextInt(4))
                queueState(1, variant)
                queueState(14, 2)
                queueState(18)
                queueState(500, 0)
                queueState(5, 0)
            }
        }
    }

    override fun initUmbrella() {
        super.initUmbrella()
        addChildActor("chest", "animation", 1f)
        addChildActor("shovel", "animation", 1f)
        // The overlay must exist before state 2006, because calls on it are null-safe and
        // otherwise do nothing.
        this.overlayActor = addChildActor("diging_add", spineAnimationNames[2], this.actor.scale)
    }
}
