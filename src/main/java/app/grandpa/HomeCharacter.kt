/*
 * Drives a home-scene character as a movement controller that adds its own state codes from 500 up
 * and passes lower codes to the base class. applyState sets up each home state once (entrance,
 * exit, turn, skeleton or skin swap, stretch, umbrella), and update2 then moves that state forward
 * every frame. Entrance and exit choose a character clip and a door-mask clip together as a pair;
 * playEntrance records each character track against its door or umbrella track in syncedTracks.
 * The stage value set through setStage picks the exit clip. getTimeScale feeds the door and
 * umbrella playback speed.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import animations.AnimationNames
import character.ActorConstants
import character.MoveController
import math.Transform
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.max
import kotlin.math.min

abstract class HomeCharacter(
    prefix: String,
    private val controller: SceneController,
    actor: Actor,
    flags: Int
) : MoveController(prefix, actor, flags) {

    companion object {
        private const val ENTRY_TO_OPEN_MASK = "open_home_in_scene"
        private const val ENTRY_TO_CLOSE_MASK = "open_home_in"
        private const val OPEN_TO_CLOSE_MASK = "open_home_out"
        private const val CLOSE_MASK_HAPPY = "open_home_out_happy"
        private const val CLOSE_MASK_SAD = "open_home_out_sad"

        private const val OPEN_SCENE_PIG2 = "open_scene_pig2"
        private const val OPEN_DOOR = "scene/open_door"
        private const val OPEN_DOOR2 = "scene/open_door2"

        private const val END_LEFT = "umbrella/end_left"
        private const val STRETCH = "stretch"
        private const val JOY_JUMP = "joy/joy_jump"

        private const val ROT_0 = "rotation/0"
        private const val ROT_45_FROM = "rotation/from_45"
    }

    /**
     * Returned by getTimeScale, so door-mask and umbrella tracks started here play 1.3 times
     * faster.
     */
    private val timeScale = 1.3f
    /**
     * Read from the house once, at construction, and reused by playEntrance, reset and the home-in
     * update.
     */
    private val umbrella: Actor = getHouse().getUmbrella()
    /**
     * Set only through setStage; getExitAnimations maps 1 and 2 to the first two home-out clips
     * and any other value to the third.
     */
    private var stage = 0

    private val umbrellaSpineObject: SpineObject
        get() = umbrella.getSpineObject()

    init {
        actor.setMode(1)
        setWalkSpeed(50f)
        setSpeedFactor(2.2f)
        setTurnSpeed(5f)
        setBoundsWidth(54.687496f)
        setBoundsDepth(17.187498f)
        setBoundsHeight(10.937499f)
        setEntrySpeed(0.6f)
    }

    override fun applyState(state: Int, arg: Int) {
        // Codes below 500 go to the base controller unchanged. The codes in HomeStates (500 and
        // up) are handled here.
        if (state < 500) {
            super.applyState(state, arg)
            return
        }
        // State and argument are stored before the branch runs, so getState() in update2 picks the
        // matching per-frame handler from the next frame on.
        setState(state)
        setStateArg(arg)

        // Every home state starts with no character/door track pairings; only playEntrance adds
        // new ones.
        syncedTracks().clear()
        when (getState()) {
            HomeStates.HOME_IN -> {
                // Facing 1 is the entrance direction. If the character faces another way, it first
                // walks "walk/0" and starts the entrance only when that walk finishes.
                if (getFacing() != 1) {
                    setFacing(1)
                    prepareWalk()
                    startWalk(true, "walk/0") {
                        stopAllTracks()
                        playEntrance()
                    }
                } else {
                    playEntrance()
                }
            }

            HomeStates.HOME_OUT -> {
                // The exit starts directly at path point 2: only its x coordinate is used, y is 0
                // and z is 3 above the base depth, which is the same z the entrance snaps to at
                // its end.
                setFacing(2)
                stopAllTracks()
                val point = getPath().getPoint(2).getPosition()
                body.setWorldX(point.getCoords()[0])
                body.setWorldY(0f)
                body.setWorldZ(ActorConstants.baseZ() + 3f)

                getSpine().setAlpha(1f)
                // getExitVariant() == 1 is passed as the zoomed flag. The chosen character clip
                // and the matching door mask start together on track 0 and on the door animator.
                val entranceAnimation = getExitAnimations(getExitVariant() == 1)
                playAnimation(
                    0,
                    entranceAnimation.first,
                    false,
                    false
                )
                getHouse().getDoorAnimator().setAnimation(
                    entranceAnimation.second,
                    getTimeScale()
                )
                // Right after the exit mask, the door animator is also given "idle" with the extra
                // true argument, the same call that closes playEntrance.
                getHouse().getDoorAnimator().setAnimation("idle", getTimeScale(), true)
            }

            HomeStates.TURN -> {
                // arg 1 turns to facing 2 and any other arg turns to facing 1; if the character
                // already faces that way, it goes straight to base state 3.
                val trans = if (arg == 1) 2 else 1
                if (getFacing() != trans) {
                    setFacing(trans)
                    // The current track-0 animation maps to a rotation clip when turning is true. If it
                    // has none, the character just stops and goes idle.
                    val name = mapWalkAnimation(trackAnimations()[0], true)
                    if (name != null) {
                        val entry = playAnimation(
                            0,
                            name,
                            false
                        )
                        if (entry != null) {
                            entry.runOnComplete {
                                stopAllTracks()
                                val replayEntry =
                                    playAnimation(
                                        0,
                                        trackAnimations()[0],
                                        false,
                                        false,
                                        true
                                    )
                                // A mix duration of 0 makes the replayed clip snap in instead of
                                // blending from the rotation pose.
                                replayEntry?.setMixDuration(0f)
                                replayEntry?.runOnComplete {
                                    // State code 3 is applied through a post to the main thread,
                                    // so it runs after the completion callback instead of inside
                                    // it.
                                    getEngine().getMainThread().post {
                                        applyState(3, 0)
                                    }
                                }
                            }
                        }
                        // The return skips the base call below; here state 3 is reached only
                        // through the completion chain.
                        return
                    }
                    stopAllTracks()
                }

                super.applyState(3, 0)
            }

            HomeStates.SKEL_MAN -> {
                // The recorded track-0 name is cleared before the skeleton is swapped, so later
                // lookups such as mapWalkAnimation do not see the old clip name.
                trackAnimations()[0] = ""
                getSpine().setSkeleton("grandpa.skel")
                onSkeletonChanged()
                super.applyState(3, 0)
            }

            HomeStates.SKIN_DEFAULT -> {
                // The season key is used directly as the skin name. Tint slots are shown only when
                // the key starts with "winter", for example "winter_1" shows them and "summer"
                // hides them.
                val seasonKey = controller.getSeasonKey()
                getSpine().getSkeleton().setSkin(seasonKey)
                // In Spine, setToSetupPose after setSkin resets the slots so the new skin's
                // attachments and colors apply.
                getSpine().getSkeleton().setToSetupPose()
                setSkinTint(seasonKey.startsWith("winter"))
                super.applyState(3, 0)
            }

            HomeStates.SKIN_NAKED -> {
                // One of three skins is chosen at random on each request, so two calls in a row
                // can give the same skin.
                val choice = listOf("naked_flowers", "naked_gray", "naked_strip")
                getSpine().getSkeleton().setSkin(choice.random())
                getSpine().getSkeleton().setToSetupPose()
                setSkinTint(false)
                super.applyState(3, 0)
            }

            HomeStates.SKIN_SPORT -> {
                getSpine().getSkeleton().setSkin("sport")
                getSpine().getSkeleton().setToSetupPose()
                setSkinTint(true)
                super.applyState(3, 0)
            }

            HomeStates.SKIN_SPORT2 -> {
                getSpine().getSkeleton().setSkin("sport2")
                getSpine().getSkeleton().setToSetupPose()
                setSkinTint(true)
                super.applyState(3, 0)
            }

            HomeStates.STRETCH -> {
                getSpine().setAlpha(1f)
                playAnimation(0, STRETCH, false)
            }

            HomeStates.UMBRELLA_OPEN -> {
                getSpine().setAlpha(1f)
                playAnimation(0, "umbrella/start_left", false)
            }

            HomeStates.UMBRELLA_CLOSE -> {
                getSpine().setAlpha(1f)
                // The held umbrella prop is removed before "umbrella/end_left" plays;
                // getBlendDuration gives that clip a blend of 0.
                detachProp("umbrella")
                playAnimation(0, END_LEFT, false)
            }
        }
    }

    // Alpha of the tint slots: shown only when visible is set
    private fun setSkinTint(visible: Boolean) {
        // Only the fourth value depends on visible, so tint slots are opaque when it is true and fully
        // transparent when it is false.
        val colorTransform = floatArrayOf(1f, 1f, 1f, if (visible) 1f else 0f, 0f, 0f, 0f, 0f)
        // The same 8-value transform array goes to every slot in getTintSlots().
        for (s in AnimationNames.getTintSlots()) {
            getSpine().setSlotColorTransform(s, colorTransform)
        }
    }

    protected open fun pickRandomIndex(): Int {
        // Returns 0, 1 or 2 and so chooses among all three entrance variants; subclasses can
        // override it to fix or weight the choice.
        return getRandom().nextInt(3)
    }

    override fun playEntrance(add: Boolean) {
        setFacing(1)
        stopAllTracks()

        // A simple entry always uses variant 0. The entry duration follows the variant: 1.0 for
        // variant 0, 3.0 for variant 1, and 286/30 ≈ 9.53 for variant 2.
        val trackNo = if (isSimpleEntry()) 0 else pickRandomIndex()
        val entranceAnimation = getEntryAnimations(trackNo)
        val scale = when (trackNo) {
            1 -> 3.0f; 2 -> 286 / 30f; else -> 1.0f
        }
        setEntryDuration(scale)
        val entry = playAnimation(
            0,
            entranceAnimation.first,
            false,
            add
        )
        val entrySpine = getHouse().getDoorAnimator().setAnimation(
            entranceAnimation.second, getTimeScale()
        )
        // The character track and the door track are paired only when both started; a null entry
        // from either side leaves them unpaired.
        if (entry != null && entrySpine != null) {
            syncedTracks().add(Pair(entry, entrySpine))
        }

        // Variant 2 also plays the umbrella actor: it is placed at the character's x and y, one
        // unit in front of the door actor's z, and faces direction 2.
        if (trackNo == 2) {
            umbrella.setVisible(true)
            umbrella.setDirection(2)
            umbrella.setWorldX(body.getWorldX())
            umbrella.setWorldY(body.getWorldY())
            val holderActor = checkNotNull(getHouse().getDoorAnimator().getActor())
            umbrella.setWorldZ(holderActor.getWorldZ() + 1f)
            umbrellaSpineObject.setPlaying(true)

            // nextInt(3, 6) gives 3, 4 or 5, so one of "pig3.ogg" to "pig5.ogg" plays after 120 *
            // 1000 / 30 = 4000 ms.
            val soundIndex = getRandom().nextInt(3, 6)
            playSoundDelayed(
                120 * 1000L / 30L,
                "pig" + soundIndex + ".ogg"
            )

            val doorAnimation = listOf(OPEN_DOOR, OPEN_DOOR2).random()

            // The umbrella's door clip plays at this class's time scale and hides the umbrella
            // when it completes, so its visibility ends with its own clip and not with the
            // character's.
            val umbrellaDoorEntry: SpineTrackEntry = umbrellaSpineObject.setAnimation(0, doorAnimation, false, true)
            umbrellaDoorEntry.setTimeScale(getTimeScale())
            umbrellaDoorEntry.runOnComplete {
                umbrella.setVisible(false)
            }
            if (entry != null) {
                syncedTracks().add(Pair(entry, umbrellaDoorEntry))
            }
            // An update with zero delta applies the first frame of the new clip at once, before
            // the next regular tick.
            umbrellaSpineObject.update(0f)
        }
        getHouse().getDoorAnimator().setAnimation("idle", 1f, true)
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // "umbrella/end_left" always starts with no blend; every other pair uses the base
        // duration.
        if (next == END_LEFT) return 0f
        return super.getBlendDuration(cur, next)
    }

    override fun mapWalkAnimation(walkAnim: String, turning: Boolean): String? {
        // For these clips, turning uses "rotation/0" when turning is true and no rotation otherwise.
        // "walk/from_45" is the reverse case.
        return when {
            walkAnim == "walk/0"
                || walkAnim == "walk/45"
                || walkAnim == "run/run"
                || walkAnim in AnimationNames.getHomeOutAnimations()
                || walkAnim == "umbrella/start_left"
                || walkAnim == END_LEFT
                || walkAnim == JOY_JUMP
                || walkAnim == STRETCH
            -> {
                if (turning) ROT_0 else null
            }

            walkAnim == "walk/from_45" -> {
                // The reverse case: walk/from_45 returns null when turning and ROT_45_FROM
                // otherwise.
                if (turning) null else ROT_45_FROM
            }

            else -> super.mapWalkAnimation(walkAnim, turning)
        }
    }

    protected fun playUmbrellaAnimation() {
        playPropAnimation("umbrella", "animation", 1.0f)
    }

    override fun getStateName(state: Int): String {
        return when (state) {
            HomeStates.HOME_IN -> "HOME_IN"
            HomeStates.HOME_OUT -> "HOME_OUT"
            HomeStates.TURN -> "TURN"
            HomeStates.SKEL_MAN -> "SKEL_MAN"
            HomeStates.SKIN_DEFAULT -> "SKIN_DEFAULT"
            HomeStates.SKIN_NAKED -> "SKIN_NAKED"
            HomeStates.SKIN_SPORT -> "SKIN_SPORT"
            HomeStates.SKIN_SPORT2 -> "SKIN_SPORT2"
            HomeStates.STRETCH -> "STRETCH"
            HomeStates.UMBRELLA_OPEN -> "UMBRELLA_OPEN"
            HomeStates.UMBRELLA_CLOSE -> "UMBRELLA_CLOSE"
            else -> super.getStateName(state)
        }
    }

    override fun getAnimationDuration(track: Int, name: String): Float {
        // Fixes "walk/start" at 0.75 seconds; getAnimationChain inserts that clip before "walk/0".
        return if (name == "walk/start") 0.75f else super.getAnimationDuration(track, name)
    }

    override fun getEntryAnimations(variant: Int): Pair<String, String> {
        // Variants 1 and 2 take their special clip only when the skeleton has it. Otherwise, and
        // for simple entries, home-in clip 1 is used, or clip 2 if clip 1 is absent, paired with
        // ENTRY_TO_CLOSE_MASK.
        if (!isSimpleEntry()) {
            if (variant == 1) {
                val state = getSpine().getState()
                if (state.hasAnimation(AnimationNames.getHomeInAnimations()[0])) {
                    return Pair(AnimationNames.getHomeInAnimations()[0], ENTRY_TO_OPEN_MASK)
                }
            } else if (variant == 2) {
                val state = getSpine().getState()
                if (state.hasAnimation(AnimationNames.getHomeInAnimations()[5])) {
                    return Pair(AnimationNames.getHomeInAnimations()[5], OPEN_SCENE_PIG2)
                }
            }
        }
        val animationState = getSpine().getState()
        return Pair(
            if (animationState.hasAnimation(AnimationNames.getHomeInAnimations()[1])) {
                AnimationNames.getHomeInAnimations()[1]
            } else {
                AnimationNames.getHomeInAnimations()[2]
            }, ENTRY_TO_CLOSE_MASK
        )
    }

    override fun getExitAnimations(zoomed: Boolean): Pair<String, String> {
        val animationState = getSpine().getState()
        val timeOfDay = if (stage == 1) {
            AnimationNames.getHomeOutAnimations()[0]
        } else if (stage == 2) {
            AnimationNames.getHomeOutAnimations()[1]
        } else {
            AnimationNames.getHomeOutAnimations()[2]
        }
        // If the skeleton lacks the stage clip, "home_out" is used, and that gives the default
        // mask below.
        val entry =
            if (!animationState.hasAnimation(timeOfDay)) {
                "home_out"
            } else {
                timeOfDay
            }
        val mask = if (entry == AnimationNames.getHomeOutAnimations()[0]) {
            CLOSE_MASK_HAPPY
        } else if (entry == AnimationNames.getHomeOutAnimations()[1]) {
            CLOSE_MASK_SAD
        } else {
            OPEN_TO_CLOSE_MASK
        }
        // The happy or sad mask is used only if the door animator has it; otherwise the exit falls
        // back to OPEN_TO_CLOSE_MASK.
        val maskAnimationName = if (getHouse().getDoorAnimator().hasAnimation(mask)) {
            mask
        } else {
            OPEN_TO_CLOSE_MASK
        }
        return Pair(entry, maskAnimationName)
    }

    override fun reset() {
        super.reset()
        // After the base reset, the umbrella is hidden and the held prop is removed, so no
        // umbrella is left from an interrupted entrance or umbrella state.
        umbrella.setVisible(false)
        detachProp("umbrella")
    }

    // Moves the character from the home point while the home-in animation runs
    private fun updateUmbrellaInTransition() {
        val entry = trackEntries()[0]
        // With no track-0 entry, the entrance cannot go on, so the umbrella is hidden and state 3
        // is applied at once.
        if (entry == null) {
            umbrella.setVisible(false)
            applyState(3)
            return
        }
        val trackName = entry.getAnimationName()
        var trackProgress =
            if (trackName in AnimationNames.getHomeInAnimations() + getEntryAnimations().first) entry.getTrackTime() else 0f
        // Past the entry move time, the character stays at base z + 3 and waits for the clip to
        // complete before leaving the state.
        if (trackProgress > getEntryMoveTime()) {
            body.setWorldZ(ActorConstants.baseZ() + 3f)
            if (entry.isComplete()) {
                umbrella.setVisible(false)
                applyState(3)
            }
            return
        }
        val entryPoint = getPath().getPoint(2).getPosition()
        val worldx = body.getWorldX()
        // Each frame moves the current position the progress fraction toward point 2, so the steps
        // build up; for example, x = 100, target 200 and progress 0.25 give 125.
        body.setWorldX(worldx + (entryPoint.getCoords()[0] - worldx) * trackProgress)
        val worldz = body.getWorldZ()
        body.setWorldZ(worldz + (entryPoint.getCoords()[1] - worldz) * trackProgress)
        val shadowScale = getBaseTransform()
        // The scale is clamped to [0, 1]: progress 0.25 scales the base transform to 0.75, and
        // progress at or above 1 gives 0.
        val scale = min(max(1f - trackProgress, 0f), 1f)
        applyTransform(Transform(shadowScale.getValues()[0] * scale, shadowScale.getValues()[1] * scale, shadowScale.getValues()[2] * scale))
        if (entry.isComplete()) {
            umbrella.setVisible(false)
            applyState(3)
            return
        }
    }

    override fun update2(ms: Long) {
        super.update2(ms)
        // Milliseconds are turned into seconds for advanceTrack; 16 ms gives 0.016.
        val delta: Float = ms.toFloat() / 1000f
        when (getState()) {
            HomeStates.HOME_IN -> updateUmbrellaInTransition()
            // UMBRELLA_OPEN advances track 0 with a callback that attaches the "umbrella" prop at
            // scale 0.93.
            HomeStates.UMBRELLA_OPEN -> advanceTrack(0, delta) {
                attachProp(0, 0, "umbrella", null, 0f, 0.93f)
            }
            HomeStates.UMBRELLA_CLOSE, HomeStates.STRETCH -> advanceTrack(0, delta)
        }
    }

    override fun getAnimationChain(cur: String, next: String): Array<String>? {
        return when {
            // Leaving the water or a home-out clip for "walk/0" goes through "walk/start" first;
            // other targets get no chain.
            cur == "swimming/get_out_of_water" -> {
                if (next == "walk/0") {
                    arrayOf("walk/start")
                } else {
                    null
                }
            }

            cur in AnimationNames.getHomeOutAnimations() -> {
                if (next == "walk/0") {
                    arrayOf("walk/start")
                } else {
                    null
                }
            }

            else -> super.getAnimationChain(cur, next)
        }
    }

    fun setStage(i: Int) {
        stage = i
    }

    override fun getTimeScale(): Float {
        return timeScale
    }

    override fun initUmbrella() {
        super.initUmbrella()
        // After the base setup, the umbrella's handler is replaced with an empty one.
        umbrella.setHandler { }
    }
}

/**
 * Codes 500–502 are entrance, exit and turn; the others start at 1001. All are at or above 500, so
 * applyState handles them here and not in the base class.
 */
private object HomeStates {
    const val HOME_IN = 500
    const val HOME_OUT = 501
    const val TURN = 502
    const val SKEL_MAN = 1001
    const val SKIN_DEFAULT = 1002
    const val SKIN_NAKED = 1003
    const val SKIN_SPORT = 1004
    const val SKIN_SPORT2 = 1005
    const val STRETCH = 1009
    const val UMBRELLA_OPEN = 1010
    const val UMBRELLA_CLOSE = 1011
}
