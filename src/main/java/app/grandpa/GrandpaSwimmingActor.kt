/*
 * Drives a swimming character, either a grandpa or a duck depending on isDuck, through water
 * states numbered 2000 and up, and passes lower state numbers to HomeCharacter. onEnter places the
 * actor and queues the entry states, and decideNextAction queues a mood-driven run of swim, dive
 * and idle states. applyState starts each state's animation and sets its target. update2 then
 * moves the actor every tick and calls applyState(3) once the state's end condition is met.
 * applyState and update2 share currentState, targetX and swimDistance, and the sign of
 * swimDistance sets the direction of travel. A "rain" subscription made in onEnter and dropped in
 * reset clears the queue and sends the character out of the water.
 */
package app.grandpa

import events.EventBus
import math.Vector2
import mood.Mood
import util.DebugFlags
import util.Logger
import platform.PlatformInfo
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.gl.actor.Actor
import sound.SoundPlayback
import kotlin.math.roundToInt

class GrandpaSwimmingActor(controller: VillageHorseController, actor: Actor, private val isDuck: Boolean, private val mood: Mood, flags: Int = 0) : HomeCharacter("grandpa_swimming", controller, actor, flags), EventBus.EventListener<Any> {
    /**
     * Created in initUmbrella, so initUmbrella must run before any water state, playSplash or
     * reset touches it.
     */
    private lateinit var splashActor: Actor
    private lateinit var splashLoopActor: Actor
    /**
     * Absolute world x where the current swim, slide or sit-back state ends; update2 compares
     * actor.worldX against it.
     */
    private var targetX = 0f
    /**
     * Only its sign is used: it picks the direction of travel and which arrival comparison update2
     * applies.
     */
    private var swimDistance = 0f
    /**
     * Assigned in onEnter, so states that play the splash sound need onEnter to have run first.
     */
    private lateinit var splashSound: SoundPlayback
    /**
     * Set only by the duck mode states 2010 and 2011 and never cleared here, so once set it keeps
     * overriding getMoveAnimation and getMoveSpeed.
     */
    private var currentMode: String? = null
    private var speedScale = 0f

    init {
        // Inverse of the time scale, returned as the duration of the looping swim clips; a time
        // scale of 2 gives 0.5.
        speedScale = 1 / this.getTimeScale()
    }

    /**
     * Plays the duck rotation clip a second time with no blend, then hands control back to state 3
     * through onRotationComplete.
     */
    private fun startRotation(){
        resetMotion()
        val spineTrackEntry = playAnimation(0, "duck/rotation", false, false, true)
        if(spineTrackEntry != null) spineTrackEntry.mixDuration = 0f
        spineTrackEntry?.runOnComplete { onRotationComplete() }

    }

    private fun onRotationComplete() {
        // Posting moves the state change out of the animation completion callback and onto the
        // context thread.
        context.getThread().post {
            returnToIdle()
        }
    }
    private fun returnToIdle() {
        // Below 2000, so this goes straight to the base class.
        applyState(3, 0)
    }

    private fun getSplashActor(): SpineObject {
        return splashActor.getSpineObject()
    }

    private fun getSplashLoopActor(): SpineObject {
        return splashLoopActor.getSpineObject()
    }

    /**
     * Plays the sound, shows the one-shot splash and restarts its clip; it runs from the delayed
     * post set up in the duck jump.
     */
    private fun playSplash(){
        playSound(this.splashSound)
        this.splashActor.isVisible = true
        // Clearing the track first makes the clip start from its beginning even if an earlier
        // splash is still playing.
        getSplashActor().state.clearTrack(0)
        getSplashActor().state.setAnimation(0, "animation", false)

    }

    override fun applyState(state: Int, stateValue: Int) {
        if (DebugFlags.enabled && this.isDebugEnabled()) {
            Logger.info("===" + this.actor.name + ".setState(" + this.getStateName(state) + ", " + stateValue + ")")
        }

        // Base states return here, so currentState is left for the base class to manage.
        if (state < 2000) {
            super.applyState(state, stateValue)
            return
        }
        // currentState chooses the per-tick branch in update2 and the exit path in onRainEvent.
        currentState = state
        setStateValue(stateValue)
        when (state) {
            2000 -> {
                // JUMP
                var clipPrefix = if(isDuck) "duck" else "swimming"
                var splashOffsetX =0f
                var splashFrame=0
                var soundDelay = 0L
                // The previous clip on track 0 decides which jump is used; the jump straight into
                // the water waits longer before its splash and sound.
                if(animationNames[0].contains("run")) {
                    playAnimation(0, "$clipPrefix/jump_after_run", false)
                    splashOffsetX = 250f
                    splashFrame=35
                    soundDelay = 850L
                }
                else {
                    playAnimation(0, "$clipPrefix/jump_water", false)
                    splashOffsetX = 280f
                    splashFrame=60
                    soundDelay = 1800L
                }
                if(isDuck){
                    splashActor.worldX = this.actor.worldX + splashOffsetX
                    splashActor.worldY = 10f
                    splashActor.worldZ = this.actor.worldZ - 1.0f

                    // The splash frame is converted at 30 frames per second: frame 35 gives 1.1667
                    // s, posted as 1166 ms, and frame 60 gives 2000 ms.
                    val delay = splashFrame/30f
                    // Throws if the platform reports no main thread.
                    val thread = checkNotNull(PlatformInfo.getMainThread())
                    thread.postDelayed({ playSplash() }, (1000f*delay).toLong())
                }
                else{
                    // The non-duck jump only times its sound here; update2 shows its splash when
                    // the jump clip finishes.
                    playSoundDelayed(soundDelay, this.splashSound)
                }

            }
            2001 -> {
                // SURFACE
                lookSide = if(stateValue!=1) 1 else 2
                resetMotion()
                playAnimation(0, "swimming/float", false)
                splashActor.worldX = this.actor.worldX
                splashActor.worldY = 10f
                splashActor.worldZ = this.actor.worldZ-1.0f

                getSplashActor().state.setAnimation(0, "animation2", false)
            }
            2002 -> {
                // IDLE
                idleTimer = stateValue.toLong()
                playAnimation(0, "swimming/idle", true)

            }
            2003 -> {
                // SWIM
                targetX = this.umbrella.getSpot(18).getPosition().getValues()[0]+stateValue*1.5624999f
                var xDist = targetX - this.actor.worldX
                swimDistance = xDist
                playAnimation(0, "swimming/swim_start", true)
                playAnimation(0, "swimming/swim", true, true)
                getSplashLoopActor().setAnimation(0, "animation", true, false)
                // The loop splash is shown at half alpha, and update2 hides it again on arrival.
                getSplashLoopActor().alpha = 0.5f
                splashLoopActor.isVisible = true
            }
            2004 -> {
                // DIVE
                playAnimation(0, "swimming/dive", false)
                splashActor.worldX = this.actor.worldX
                splashActor.worldY = 10f
                splashActor.worldZ = this.actor.worldZ-1.0f
                // Cleared first so that the queued "animation2" begins 0.6 s from now rather than
                // after some earlier clip.
                getSplashActor().state.clearTrack(0)
                getSplashActor().state.addAnimation(0, "animation2", false, 0.6f)
            }
            2005 -> {
                // COME_ASHORE
                val speed = Vector2(0f)
                // Zeroes entries 0 and 2 of transform so that no velocity is carried from swimming
                // into the climb out.
                this.transform.getValues()[0] = speed.getValues()[0]
                this.transform.getValues()[2] = speed.getValues()[1]
                playAnimation(0, "swimming/get_out_of_water", false)
                playAnimation(0, "swimming/shake_after_water", false, true)
            }
            2007 -> {
                // TRY_WATER
                if (this.random().nextBoolean()) {
                    playAnimation(0, "swimming/testing_water", false)
                } else {
                    playAnimation(0, "swimming/testing_water2", false)
                }
            }
            2008 -> {
                // HOME_RUN_OUT
                lookSide = 2
                resetMotion()
                val swimArea = this.umbrella.getSpot(2)
                val swimStart = swimArea.getPosition()
                // Placed at spot 2's x with a fixed depth of 457; update2 moves it to 455 after
                // one second of track time.
                this.actor.worldX = swimStart.getValues()[0]
                this.actor.worldY = 0f
                this.actor.worldZ = 457f
                this.spineActor().alpha = 1f
                playAnimation(0, "home_out/home_out_run", false)
                // The home actor plays its opening clip, followed by the idle clip passed with a
                // third argument of true.
                this.controller.getHomeActor().playAnimation("open_home_out_run", this.getTimeScale())
                val controller = this.controller
                controller.getHomeActor().playAnimation("idle", this.getTimeScale(), true)
            }
            2010 -> {
                // DUCK_SET_MODE_RUN
                this.spineActor().alpha = 1f
                // Prepares the mode and then hands state 3 to the base class; from then on
                // getMoveAnimation returns "duck/run".
                this.prepareRunMode()
                currentMode = "duck/run"
                applyState(3)
            }
            2011 -> {
                // DUCK_SET_MODE_WALK
                this.spineActor().alpha = 1f
                this.prepareWalkMode()
                currentMode = "duck/walk"
                applyState(3)
            }
            2012 -> {
                // DUCK_SWIM
                targetX = this.umbrella.getSpot(18).getPosition().getValues()[0]+stateValue
                swimDistance = targetX - this.actor.worldX
                playAnimation(0, "duck/swimming", true)
            }
            2013 -> {
                // DUCK_SLIDE
                targetX = this.umbrella.getSpot(18).getPosition().getValues()[0]+stateValue
                var xDist = targetX - this.actor.worldX
                swimDistance = xDist
                playAnimation(0, "duck/swimming_idle", true)
            }
            2014 ->{
                // DUCK_FLIP
                val targetSide = if(stateValue!=1) 1 else 2
                if(this.lookSide!=targetSide){
                    this.lookSide=targetSide
                    // When this rotation completes, startRotation plays it again, and only the
                    // completion of that second run returns to state 3.
                    val spineTrackEntry = playAnimation(0, "duck/rotation", false)
                    spineTrackEntry?.runOnComplete { startRotation()}
                }
                else{
                    // Already facing that side, so the flip is skipped and the base class's state
                    // 3 runs directly, without the debug log.
                    super.applyState(3, 0)
                }

            }
            2015 -> {
                // DUCK_COME_ASHORE
                val speed = Vector2(0f)
                this.transform.getValues()[0] = speed.getValues()[0]
                this.transform.getValues()[2] = speed.getValues()[1]
                playAnimation(0, "duck/get_out_of_water", false)
            }
            2016 -> {
                // DUCK_SIT_BACK
                targetX = this.umbrella.getSpot(18).getPosition().getValues()[0]+stateValue
                swimDistance = targetX - this.actor.worldX
                playAnimation(0, "duck/swimming_idle2", true)
            }
            2017 -> {
                // 2017 has no name in getStateName, so the base class names it; while this clip
                // plays, getMoveSpeed returns 0.1.
                playAnimation(0, "duck/krya_krya", false)
            }
        }
    }

    /**
     * Reads the clip on track 0 and returns 0 when no track is playing.
     */
    override fun getMoveSpeed(): Float {
        val track = spineActor().state.getCurrent(0)
        val animName: String = track?.animationName ?: return 0f
        if (animName == "duck/krya_krya") return 0.1f
        // The clip for the current mode sets the speed: a run uses getRunSpeed without the
        // multiplier, and a walk uses walk speed times the multiplier.
        if (animName == currentMode) return if(animName.contains("run")) this.getRunSpeed() else getWalkSpeed()*getSpeedMultiplier()
        return super.getMoveSpeed()
    }

    /**
     * The listed next clips get fixed blends; after that come checks that depend on the current
     * clip or on part of the name.
     */
    override fun getBlendDuration(cur: String, next: String): Float {
        return when(next){
            "swimming/float"-> 0f
            "swimming/swim_start"->0.2f
            "swimming/swim"->0f
            "swimming/run"->0.3f
            else->{
                if(cur=="swimming/swim" && next == "swimming/idle") return 0.5f
                if(next == "duck/swimming_idle2") return 0.8f
                if(next.contains("home_out")) return 0f
                return super.getBlendDuration(cur, next)
            }
        }
    }

    /**
     * Every plan opens with the jump, then adds count swim cycles, the exit from the water and the
     * closing base states.
     */
    override fun decideNextAction() {
        schedule(2000, 0)
        // With activity 0.5, 2.5 rounds to 3 cycles; with activity 0.05, 0.25 rounds to 0 and is
        // raised to 1.
        val count = (mood.getActivity() * 5f).roundToInt().coerceAtLeast(1)
        // With patience 0.5 this is 4500 + 6000 = 10500, which is the exclusive upper bound for
        // the base state 4 waits below.
        val delay = (mood.getPatience() * 9000).toInt() + 6000

        for (i in 0 until count) {
            // A duck cycle swims out 350, slides or sits back, may quack, and flips to side 1. It
            // then swims to 450 and back to side 2, or on the last cycle swims 350 and drifts to
            // 90.
            if (isDuck) {
                schedule(2012, 350)
                if (this.random().nextBoolean()) {
                    schedule(2013, 750)
                } else {
                    schedule(2016, 750)
                    schedule(4, this.random().nextInt(4000, delay))
                }
                if (this.random().nextBoolean()) {
                    schedule(2017, 0)
                }
                schedule(2014, 0)
                // On every cycle but the last, the duck goes out again and flips back with value
                // 1, which means lookSide 2.
                if (i < count - 1) {
                    schedule(2012, 450)
                    if (this.random().nextBoolean()) {
                        schedule(2013, 200)
                    } else {
                        schedule(2016, 200)
                        schedule(4, this.random().nextInt(4000, delay))
                    }
                    schedule(2014, 1)
                } else {
                    schedule(2012, 350)
                    schedule(2013, 90)
                }
            } else {
                // The grandpa cycle runs twice: wait, surface, idle, swim and dive, first to
                // offset 550 facing side 2, then to offset 120 facing side 1.
                schedule(4, this.random().nextInt(3000, 5000))
                schedule(2001, 1)
                schedule(2002, this.random().nextInt(1000, 5000))
                schedule(2003, 550)
                schedule(2004, 0)
                schedule(4, this.random().nextInt(3000, 5000))
                schedule(2001, 0)
                schedule(2002, this.random().nextInt(1000, 5000))
                schedule(2003, 120)
                schedule(2004, 0)
            }
        }
        // The duck leaves the water in one state, while the grandpa first waits 500, then surfaces
        // and comes ashore.
        if (isDuck) schedule(2015, 0) else {
            schedule(4, 500)
            schedule(2001, 0)
            schedule(2005, 0)
        }
        // The same closing base states end the rain exit in onRainEvent.
        schedule(1, 2)
        schedule(18)
        schedule(500, 0)
        schedule(5, 0)
    }

    /**
     * 2017 is missing here, so it falls through to the base class name.
     */
    override fun getStateName(state: Int): String {
        when (state) {
            2000 -> return "JUMP"
            2001 -> return "SURFACE"
            2002 -> return "IDLE"
            2003 -> return "SWIM"
            2004 -> return "DIVE"
            2005 -> return "COME_ASHORE"
            2007 -> return "TRY_WATER"
            2008 -> return "HOME_RUN_OUT"
            2010 -> return "DUCK_SET_MODE_RUN"
            2011 -> return "DUCK_SET_MODE_WALK"
            2012 -> return "DUCK_SWIM"
            2013 -> return "DUCK_SLIDE"
            2014 -> return "DUCK_FLIP"
            2015 -> return "DUCK_COME_ASHORE"
            2016 -> return "DUCK_SIT_BACK"
        }
        return super.getStateName(state)
    }

    /**
     * After reset the splash actors are disposed, so no water state should run until initUmbrella
     * has created new ones.
     */
    override fun reset(){
        super.reset()
        eventBus().unsubscribe(this)
        splashActor.dispose()
        splashLoopActor.dispose()
    }

    override fun onEnter() {
        // The actor starts at spot 2, just behind it in depth and fully transparent, and is made
        // visible later by the entry states.
        val swimArea = umbrella.getSpot(2)
        val swimStart = swimArea.getPosition()
        this.actor.worldX = swimStart.getValues()[0]
        this.actor.worldZ = swimStart.getValues()[1] + 2f
        spineActor().alpha = 0f
        this.splashSound = controller.getSoundManager().getSound("village/village_splash.ogg")
        schedule(1001, 0)
        schedule(1003, 0)

        // Flag 1 starts the character already at the swim spot, facing side 2, and skips the
        // walk-in states queued below.
        if(hasFlag(1)) {
            val swimWalkArea = umbrella.getSpot(18)
            val swimStart = swimWalkArea.getPosition()
            actor.worldX = swimStart.getValues()[0]
            actor.worldZ = swimStart.getValues()[1] + 40
            lookSide = 2
        }

        // Four branches come from cheerful against not cheerful and duck against grandpa; a
        // cheerful duck runs in and then walks, and a non-cheerful duck only walks.
        if (mood.isCheerful()) {
            if (isDuck){
                if(!hasFlag(1)) {
                    schedule(18)
                    schedule(501)
                    schedule(2010, 0)
                    schedule(13, 40)
                    schedule(11, 18)
                }
                schedule(2011, 0)
            }
            else{
                if(!hasFlag(1)){
                    schedule(18)
                    schedule(2008, 0)
                    schedule(9, 0)
                    schedule(13, 40)
                    schedule(11, 18)
                }
                schedule(8, 0)
            }
        }
        else {
            if (isDuck){
                if(!hasFlag(1)) {
                    schedule(18)
                    schedule(501)
                    schedule(2011, 0)
                    schedule(13, 40)
                    schedule(11, 18)
                }
                schedule(2011, 0)
            }
            else {
                if(!hasFlag(1)){
                    schedule(18)
                    schedule(501)
                    // Curious grandpas that are not sheltered get the extra base state 1009.
                    if(mood.isCurious() && !this.isSheltered()) schedule(1009, 0)
                    schedule(8, 0)
                    schedule(12, 50)
                    schedule(13, 40)
                    schedule(11, 18)
                }
                schedule(2007, 0)
            }
        }
        // The states are queued before super.onEnter, and the rain subscription is made after it.
        super.onEnter()
        eventBus().subscribe("rain", this)
    }

    override fun update2(time: Long) {
        super.update2(time)
        // Converts milliseconds to seconds, so a 16 ms tick gives 0.016.
        var dt: Float = 0.001f * time
        when (currentState) {
            2002 -> {
                // At most 50 ms is taken per tick, so a 200 ms hitch still subtracts only 50 and
                // the idle cannot end early.
                idleTimer -=Math.min(50L, time)
                if (idleTimer <= 0) {
                    applyState(3)
                }
            }
            2003 -> {
                // For a 20 ms tick with a multiplier of 1, the actor moves 0.02 × 50 × 1.5625 ≈
                // 1.56 units toward the target.
                actor.worldX += Math.signum(this.swimDistance) * dt * 50f * 1.5624999f * getSpeedMultiplier()

                // Keeps the loop splash about 54.7 units behind the actor, on the side it is
                // moving away from.
                splashLoopActor.worldX=actor.worldX-(Math.signum(this.swimDistance))*35 * 1.5624999f
                splashLoopActor.worldZ=actor.worldZ
                // The sign of swimDistance picks the comparison, so overshooting the target in one
                // tick still ends the state.
                if (swimDistance > 0) {
                    if (actor.worldX >= targetX) {
                        applyState(3)
                        splashLoopActor.isVisible=false
                    }
                } else if (swimDistance < 0) {
                    if (actor.worldX <= targetX) {
                        applyState(3)
                        getSplashLoopActor().alpha=0.0f
                    }
                }
            }
            // These states end once track 0 is empty or its clip has finished.
            2001, 2004, 2007 -> {
                getSplashLoopActor().alpha=0.0f
                val trackEntry = getTrackEntries().get(0)
                if (trackEntry == null || trackEntry.isComplete) {
                    applyState(3)
                }
            }
            2005 -> {
                val trackName: String? = spineActor().state.getCurrent(0)?.animationName
                if (trackName == "swimming/get_out_of_water") {
                    // The actor drifts left only while the climb-out clip plays, and stays put
                    // during the shake that follows.
                    actor.worldX = actor.worldX-dt*33f*1.5624999f
                }
                val trackEntry = getTrackEntries().get(0)
                if (trackEntry != null && trackEntry.isComplete) {
                    applyState(3)
                }
            }
            2008 -> {
                val trackEntry = this.getTrackEntries().get(0)
                if (trackEntry == null) {
                    applyState(3)
                    return
                }
                // trackTime plus the remaining time gives the clip's end time; for a 2.0 s clip
                // the state ends once trackTime passes 1.4.
                val trackTime: Float = trackEntry.trackTime
                if (trackTime > 1.0f) {
                    this.actor.worldZ = 455.0f
                }
                val trackStart: Float = trackTime + trackEntry.trackRemainingTime
                if (trackEntry.isComplete || trackTime > trackStart - 0.6f) {
                    applyState(3)
                }
            }
            2012 ->{
                // Eases toward 2.5 times the speed multiplier in the swim direction, with a rate
                // of 2.0, and stops at targetX just as the grandpa swim does.
                this.updateVelocity(Vector2(2.5f*getSpeedMultiplier() * Math.signum(this.swimDistance), 0f), 2.0f, dt)
                if (swimDistance > 0) {
                    if (actor.worldX >= targetX) {
                        applyState(3)
                    }
                } else if (swimDistance < 0) {
                    if (actor.worldX <= targetX) {
                        applyState(3)
                    }
                }
            }
            2013 ->{
                // The slide eases toward zero velocity and ends at the target or once entry 0 of
                // transform drops below 0.1 in magnitude.
                this.updateVelocity(Vector2(0f), 0.3f, dt)
                if (swimDistance > 0 && actor.worldX >= targetX ||
                    swimDistance < 0 && actor.worldX <= targetX || Math.abs(transform.getValues()[0])<0.1f) {
                    applyState(3)
                }
            }
            2014 ->{
                // Only slows the duck down; the flip ends through the rotation completion
                // callbacks.
                this.updateVelocity(Vector2(0f), 0.2f, dt)
            }
            2015 ->{
                val trackName: String? = spineActor().state.getCurrent(0)?.animationName
                if (trackName == "duck/get_out_of_water") {
                    actor.worldX = actor.worldX-dt*33f
                }
                val trackEntry = getTrackEntries().get(0)
                if (trackEntry != null && trackEntry.isComplete) {
                    applyState(3)
                }
            }
            2016 ->{
                this.updateVelocity(Vector2(0f), 0.3f, dt)
                if (swimDistance > 0 && actor.worldX >= targetX ||
                    swimDistance < 0 && actor.worldX <= targetX|| Math.abs(transform.getValues()[0])<0.1f) {
                    applyState(3)
                }
            }
            2000 -> {
                // The duck keeps its walk velocity through the jump, while the grandpa's velocity
                // eases toward zero.
                if (isDuck){
                    this.updateVelocity(Vector2(getWalkSpeed() *getSpeedMultiplier(), 0f), 2.0f, dt)
                }
                else {
                    this.updateVelocity(Vector2(0f), 2.0f, dt)
                }
                val trackEntry = getTrackEntries().get(0)
                if (trackEntry == null || trackEntry.isComplete) {
                    if(!isDuck){
                        // When the grandpa's jump clip finishes, the actor is shifted forward and
                        // a one-shot splash plays at its new spot.
                        actor.worldX = actor.worldX+164.06248f
                        splashActor.worldX = actor.worldX
                        splashActor.worldY = 10f
                        splashActor.worldZ = actor.worldZ
                        splashActor.isVisible = true
                        getSplashActor().setAnimation(0, "animation", false, false)
                    }

                    applyState(3)
                }
            }
            2017 -> {
                // Moves along with a slowed-down animation while quacking
                val animationSpeed = 0.2f
                val previousSpeed: Float = this.getAnimationSpeed()
                this.setAnimationSpeed(animationSpeed)
                updateMovement(0, dt)
                // The previous speed is restored right after, so the slowed speed applies only to
                // this one updateMovement call.
                this.setAnimationSpeed(previousSpeed)
            }
        }
    }

    override fun pickRandomIndex(): Int {
        // A duck always uses index 0.
        return if(isDuck) 0 else super.pickRandomIndex()
    }

    /**
     * Every event is cast to EventBus.Event, so any other type would throw.
     */
    override fun onEvent(event: Any) { onRainEvent(event as EventBus.Event) }

    override fun getMoveAnimation(speed: Float, isWalk: Boolean): String {
        if(currentMode!=null) return checkNotNull(currentMode)
        return super.getMoveAnimation(speed, isWalk)
    }

    /**
     * The looping swim clips report speedScale as their duration, which ties them to the time
     * scale.
     */
    override fun getAnimationDuration(track: Int, name: String): Float {
        when (name){
            "duck/swimming", "duck/swimming_idle", "swimming/swim", "duck/swimming_idle2" -> {
                return speedScale
            }
            else -> {

                return super.getAnimationDuration(track, name)
            }
        }
    }

    companion object {

    }

    override fun getEntryAnimations(variant: Int): Pair<String, String> {
        // A duck uses its own home-entry clips, and a grandpa uses the base class's choice.
        return if(isDuck) Pair("duck/home_in", "open_home_in") else super.getEntryAnimations(variant)
    }

    override fun initUmbrella(){
        super.initUmbrella()
        // Both splash actors are created here; the numbers passed are their scales.
        splashActor = createSpineActor("water_pluh", "animation", 0.78124994f)
        splashLoopActor = createSpineActor("water_splash", "animation", 0.23437499f)
        splashActor.name = "splash"
        splashLoopActor.name = "splash_loop"
    }
    fun onRainEvent(event: EventBus.Event) {
        // Other event types are ignored, and so is rain during either come-ashore state, since the
        // character is already leaving.
        if (event.getType() != "rain") return
        if (listOf(2005, 2015).contains(currentState)) return
        // Clearing the plan means the queue built below fully replaces the old one.
        clearSchedule()
        schedule(8, 0)
        // An interrupted jump or water test is queued again, so it replays before the exit.
        if (listOf(2000, 2007).contains(currentState)) schedule(currentState, 0)
        // An exit through the water is queued only when the character is waiting in base state 4
        // or in a water state other than test, run-out or the mode changes.
        if (listOf(4).contains(currentState) || (currentState >= 2000 && !listOf(2007, 2008, 2010, 2011).contains(currentState))){
            if (isDuck){
                schedule(2014, 0)
                schedule(2012, 90)
                schedule(2015, 0)
            }
            else {
                // If the grandpa is neither diving nor waiting, it dives and surfaces only when
                // facing side 2; if it is diving or waiting, it just surfaces.
                if (currentState != 2004 && currentState != 4) { if(lookSide == 2) { schedule(2004, 0); schedule(2001, 0) } } else schedule(2001, 0)
                schedule(2003, 140)
                schedule(2002, 500)
                schedule(2005, 0)
            }
        }

        schedule(1, 2)
        schedule(18)
        schedule(500, 0)
        schedule(5, 0)
        // Ending the current state at once lets the new queue take over without waiting for the
        // current clip.
        applyState(3)
    }

    override fun getExitAnimations(zoomed: Boolean): Pair<String, String> {
        // A duck uses its own home-exit clips, and a grandpa uses the base class's choice.
        return if (isDuck) Pair("duck/home_out", "open_home_out") else super.getExitAnimations(zoomed)
    }
}
