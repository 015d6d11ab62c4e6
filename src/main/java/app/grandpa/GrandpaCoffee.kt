/*
 * A seated coffee-drinking character that adds three states of its own (2000 to 2002) to the
 * HomeCharacter state machine and forwards every lower index to the superclass. onEnter either
 * places the actor at path node 34 or queues walking states, then always queues a sit followed by
 * the sniff action and registers for "rain" events. decideNextAction keeps queuing random coffee
 * actions until rain is heard or the time in state passes the threshold, and then queues a get-up
 * sequence. While one of its own states runs, update2 advances the animation track and drives the
 * actor's depth and height. The cup is attached and detached through setCupVisible, and reset
 * undoes both the cup and the listener.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import util.DebugFlags
import util.Logger
import mood.Mood
import events.EventBus
import math.MathUtil
import math.Vector2
import rs.lib.mp.spine.SpineObject

internal class GrandpaCoffee(
    controller: VillageHorseController,
    actor: Actor,
    private val mood: Mood,
    flags: Int = 0,
) : HomeCharacter(
    prefix = "grandpa_coffee",
    controller = controller,
    actor = actor,
    flags = flags,
), EventBus.EventListener<Any?> {
    companion object {
        /**
         * Own state indices start at 2000 so that applyState can pass anything below to the
         * superclass unchanged.
         */
        private const val STATE_SIT = 2000
        private const val STATE_GETUP = 2001
        private const val STATE_ACTION = 2002
        private const val CUP_ANIMATION = "idle"
        private const val CUP_WALK_ANIMATION = "idle_walk"
        private const val IDLE_ANIMATION = "bench/bench_sit"
        /**
         * SIT_IDLE and SIT_SNIFF are indices into animNames, not state values.
         */
        private const val SIT_IDLE = 0
        private const val SIT_SNIFF = 3
        /**
         * Compared against getTimeInState() in decideNextAction; the value is used in whatever
         * unit that method returns.
         */
        private const val IDLE_TIME_BEFORE_MOOD = 180f
        private const val DEFAULT_MIX_DURATION_IMMEDIATE = 0f
        private const val CUP_PATH_OFFSET_X = 10f

    }
    /**
     * Only ever set to true, in onRainEvent; once it is set, decideNextAction always takes the
     * get-up branch.
     */
    private var rainHeard: Boolean = false
    /**
     * Mirrors whether the cup item is attached, so repeated setCupVisible calls with the same
     * value do nothing.
     */
    private var cupVisible: Boolean = false
    private var cupSprite: Actor? = null

    private val cupSpine: SpineObject?
        get() = cupSprite?.getSpine()

    /**
     * Index 0 is the plain bench sit and indices 1 to 3 are the coffee variants chosen by the
     * STATE_ACTION parameter.
     */
    private val animNames = arrayOf(
        IDLE_ANIMATION,
        "coffee/idle",
        "coffee/idle2",
        "coffee/idle_sniff",
    )

    /**
     * Computed once at construction from timeScale and returned by getAnimationDuration for every
     * name in animNames.
     */
    private var sitSpeedFactor = 1.0f / timeScale

    init {
        controllFly = false
        setUpHeadMaxHealth(0.65f)
        spriteAnimations.add(getHouse().getSpriteAnimation())
    }

    private fun setCupVisible(isVisible: Boolean) {
        if (isVisible == cupVisible) return
        cupVisible = isVisible
        if (isVisible) {
            attachItem(1, 0, "cup_of_coffee", null, 1f, 1f, Vector2(CUP_PATH_OFFSET_X, 0f), Vector2(0f), 0f, 0f)
        } else {
            detachItem("cup_of_coffee")
        }
    }

    override fun applyState(stateIndex: Int, stateArg: Int) {
        if (DebugFlags.debug && isLogEnabled()) {
            Logger.log("===" + actor.name + ".setState(" + getStateName(stateIndex) + ", " + stateArg + ")")
        }
        // For indices below 2000 it returns without recording a current state here, because the
        // superclass handles those.
        if (stateIndex < 2000) {
            super.applyState(stateIndex, stateArg)
            return
        }
        setCurrentState(stateIndex)
        setCurrentParam(stateArg)
        when (stateIndex) {
            STATE_SIT -> playAnimation(0, animNames[SIT_IDLE], false)
            STATE_GETUP -> {
                setCupVisible(true)
                playAnimation(0, animNames[SIT_IDLE], false, false, true)
            }
            // The same call selects the animation both here and in decideNextAction's nextInt(1,
            // 4).
            STATE_ACTION -> {
                // The argument is stored as the state parameter and used as an index into
                // animNames, so it must stay within 0..3.
                setCupVisible(false)
                // the state parameter selects which sitting animation to play
                playAnimation(0, animNames[getCurrentParam()], false)
            }
        }
    }

    override fun mapWalkAnimation(walkAnim: String, turning: Boolean): String? {
        val idleAnim = animNames[SIT_IDLE]
        return when (walkAnim) {
            // While the idle sit animation is the walk animation, turning maps to "rotation/0" and
            // not turning maps to null.
            idleAnim -> if (turning) {
                "rotation/0"
            } else {
                null
            }
            else -> super.mapWalkAnimation(walkAnim, turning)
        }
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // A self-blend of the idle sit takes 0.1; any other switch into idle or sniff cuts
        // immediately, so "coffee/idle" going to "bench/bench_sit" blends in 0.
        if (cur == next && cur == animNames[SIT_IDLE]) {
            return 0.1f
        }
        val immediateBlendAnimations = listOf(animNames[SIT_IDLE], animNames[SIT_SNIFF])
        if (immediateBlendAnimations.contains(next)) {
            return DEFAULT_MIX_DURATION_IMMEDIATE
        }
        return super.getBlendDuration(cur, next)
    }


    override fun decideNextAction() {
        if (!rainHeard && !(getTimeInState() > IDLE_TIME_BEFORE_MOOD)) {
            // nextInt(1, 4) yields 1, 2 or 3, so it picks one of the three coffee animations and
            // never the plain bench sit.
            addState(STATE_ACTION, getRandom().nextInt(1, 4))
        } else {
            // Rain or a long stay ends the coffee loop with GETUP, which shows the cup again,
            // followed by superclass states.
            pushState(STATE_GETUP)
            addState(14, 2)
            pushState(18)
            pushState(500)
            pushState(5)
        }
    }

    override fun getStateName(value: Int): String = when (value) {
        STATE_SIT -> "SIT"
        STATE_GETUP -> "GETUP"
        STATE_ACTION -> "ACTION"
        else -> super.getStateName(value)
    }

    /**
     * Clearing cupVisible after detaching lets a later setCupVisible(true) attach the cup again.
     */
    override fun reset() {
        cupSprite?.dispose()
        detachItem("cup_of_coffee")
        cupVisible = false
        getEvents().removeListener(this)
        super.reset()
    }

    override fun onEnter() {
        addState(1001, 0)
        addState(1002, 0)
        val sitPlace = getHouse().getSitPlace()
        val sitPlaceDirection = sitPlace.getSeatOffset(actor)
        // With flag 1 the actor is placed straight at node 34, shifted in x by the seat offset,
        // and no walking states are queued.
        if (hasFlag(1)) {
            val bedPath = getPathGraph().getNode(34).getPosition()
            actor.worldX = bedPath.toArray()[0] + sitPlaceDirection
            actor.worldZ = bedPath.toArray()[1]
        } else {
            pushState(18)
            pushState(501)
            if (mood.isLow() && !isLocked()) {
                addState(1009, 0)
            }
           addState(12, sitPlaceDirection)
            addState(11, 34)

        }
        // Both branches end with a sit followed by an action with parameter 3, which is the sniff
        // animation.
        addState(STATE_SIT, 0)
        addState(STATE_ACTION, 3)
        setCupVisible(true)
        super.onEnter()
        // Registered after super.onEnter; reset removes this listener.
        getEvents().addListener("rain", this)
    }
    override fun update2(time: Long) {
        super.update2(time)
        val dt = time/1000f
        val state = getCurrentState()
        // The range 2000..2002 covers all three of this class's own states.
        if (state in STATE_SIT..STATE_ACTION) {
            advanceTrack(0, dt)
            updateItems(dt)
            // Depth follows the path position of the target point plus 1.
            actor.worldZ = getPathGraph().findPosition(getTargetPoint()).toArray()[1] + 1f
            // SIT moves the height toward -10 and GETUP toward 0, both at rate 2 through
            // MathUtil.moveTo; ACTION sets -10 directly.
            actor.worldY = when (getCurrentState()) {
                STATE_SIT -> MathUtil.moveTo(
                    actor.worldY,
                    -10f,
                    dt,
                    2f,
                )
                STATE_GETUP -> MathUtil.moveTo(
                    actor.worldY,
                    0f,
                    dt,
                    2f,
                )
                else -> -10f
            }
        }
        // fade the cup's walking track in with the movement speed
        val cup = cupSpine?.state?.getCurrent(1)
        // A speed of 0.75 gives alpha 0.5, and any speed of 1.5 or more gives full alpha.
        cup?.setAlpha(MathUtil.clamp(getVelocity().length() / 1.5f, 0f, 1f))
    }

    override fun onEvent(event: Any?) {
        // Every delivered event must be an EventBus.Event; anything else fails the cast.
        onRainEvent(event as EventBus.Event)
    }
    override fun getAnimationDuration(trackIndex: Int, name: String): Float {
        if (animNames.contains(name)) return sitSpeedFactor
        return super.getAnimationDuration(trackIndex, name)
    }

    fun onRainEvent(event: EventBus.Event) {
        val name = event.getType()
        if (name == "rain") {
            rainHeard = true
            // drop queued coffee actions
            removeStates { e -> e.state() == STATE_ACTION }
            pushState(9)
        }
    }
    override fun initUmbrella() {
        super.initUmbrella()
        // Once loaded, track 0 loops the cup idle and track 1 loops the walk at alpha 0, which
        // update2 later raises with speed.
        cupSprite = loadItem("cup_of_coffee", CUP_ANIMATION, 1f) {
            cupSpine?.defaultMix = 0.5f
            cupSpine?.setAnimation(0, CUP_ANIMATION, true)
            cupSpine?.setAnimation(1, CUP_WALK_ANIMATION, true)?.alpha = 0f
        }
    }
}
