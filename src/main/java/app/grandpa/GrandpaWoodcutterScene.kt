/*
 * Runs a character that walks to a wood pile, chops a mood-dependent number of times, collects
 * firewood and walks back. onEnter builds the whole state queue up front. applyState starts the
 * clip for each state id of 2000 or more and hands lower ids to the base class, and update2
 * advances the current clip each frame. A rain event drops pending chop, fail and idle states. The
 * rain subscription and the firewood item added while collecting are both removed in reset.
 */
package app.grandpa

import mood.Mood
import util.DebugFlags
import util.Logger
import platform.PlatformInfo
import events.EventBus
import math.Vector2
import rs.lib.mp.gl.actor.Actor
import kotlin.random.Random

class GrandpaWoodcutterScene(
    controller: VillageHorseController,
    actor: Actor,
    private val mood: Mood,
    flags: Int = 0
) : HomeCharacter("grandpa_woodcutter", controller, actor, flags), EventBus.EventListener<Any> {

    /**
     * Returned as the clip duration for three chop clips in getAnimationDuration; a timeScale of 2
     * gives 0.5.
     */
    private var speedFactor = 1f / timeScale

    /**
     * Indexed by the value of state 2007: 0 start, 1 finish, 2 sweat. onEnter queues values 0, 2
     * and 1, and any other value would be out of range.
     */
    private val animations = arrayOf(
        "woodcutter/choop_wood_start",
        "woodcutter/choop_wood_finish",
        "woodcutter/choop_sweat"
    )

    // --- Event handling ---

    fun handleRainEvent(event: EventBus.Event) {
        if (event.getType() == "rain") {
            // Removes every state with id 2003 to 2006, so chops, fails and idles not yet played
            // are skipped and the queue moves on toward the closing 2007 and collect states.
            removeStates { listOf(2004, 2005, 2003, 2006).contains(it.state()) }
        }
    }

    // --- State handling ---

    override fun applyState(stateId: Int, value: Int) {
        if (DebugFlags.enabled && isLogEnabled()) {
            Logger.info("===${actor.name}.setState(${getStateName(stateId)}, $value)")
        }
        // Lower ids belong to the base class and return before this class stores anything.
        if (stateId < 2000) {
            super.applyState(stateId, value)
            return
        }
        // The id and value are stored before the switch because state 2007 reads getStateValue()
        // to choose its clip.
        setStateId(stateId)
        setStateValue(value)
        when (stateId) {
            2002 -> {
                playAnimation(0, "woodcutter/choop_wood_collect", false)
            }
            2003 -> {
                val entry = playAnimation(0, "woodcutter/choop_wood", false)
                // The chop sound plays only on a type 5 event named snd from this clip, not when
                // the clip starts.
                entry?.setListener { _, type, _, name ->
                    if (type == 5 && name == "snd") {
                        playSound(createSound("chop.ogg"))
                    }
                }
            }
            2004 -> {
                val entry = playAnimation(0, "woodcutter/choop_wood_fail", false)
                entry?.setListener { _, type, _, name ->
                    if (type == 5 && name == "snd") {
                        playSound(createSound("chop_fail.ogg"))
                    }
                }
            }
            2005 -> {
                val entry = playAnimation(0, "woodcutter/choop_wood_fail_2", false)
                entry?.setListener { _, type, _, name ->
                    if (type == 5 && name == "snd") {
                        playSound(createSound("chop_fail.ogg"))
                    }
                }
            }
            2006 -> {
                playAnimation(0, "woodcutter/choop_wood_idle", false)
            }
            2007 -> {
                playAnimation(0, animations[getStateValue()], false)
            }
        }
    }

    override fun mapWalkAnimation(anim: String, isTransition: Boolean): String? {
        // The finish and collect clips map to rotation/0, and every other name uses the base
        // mapping.
        return if (anim == "woodcutter/choop_wood_finish" || anim == "woodcutter/choop_wood_collect") {
            "rotation/0"
        } else {
            super.mapWalkAnimation(anim, isTransition)
        }
    }

    /**
     * Left empty so this character does nothing instead of the base umbrella behaviour.
     */
    override fun openUmbrella() {}

    // --- State names ---

    override fun getStateName(stateId: Int): String {
        // State 2007 has no name here and falls through to the base class.
        return when (stateId) {
            2002 -> "COLLECT"
            2003 -> "CHOP"
            2004 -> "FAIL1"
            2005 -> "FAIL2"
            2006 -> "IDLE"
            else -> super.getStateName(stateId)
        }
    }

    // --- Lifecycle ---

    override fun reset() {
        super.reset()
        getEventBus().unsubscribe(this)
        detachItem("firewood")
    }

    override fun onEnter() {
        // Starts hidden at location 2, shifted 2 along z.
        val pos = getLocations().getById(2).getPosition()
        actor.worldX = pos.getValues()[0]
        actor.worldZ = pos.getValues()[1] + 2f
        getView().alpha = 0f

        queueState(1001, 0)
        queueState(1002, 0)

        // With flag 1, the character is placed straight at the wood pile (location 35), and the
        // walk and opening actions are skipped.
        if (hasFlag(1)) {
            val woodPilePos = getLocations().getById(35).getPosition()
            actor.worldX = woodPilePos.getValues()[0]
            actor.worldZ = woodPilePos.getValues()[1]
        } else {
            queueAction(18)
            queueAction(501)
            if (mood.isCheerful() && !isBusy()) {
                queueState(1009, 0)
            }
            queueWalk(2, 35)
        }

        queueState(2007, 0)

        val random = Random(PlatformInfo.currentTime())
        val joyFactor = (mood.getJoy() * 18).toInt()
        // joyFactor scales joy to 0..18 before minOf caps it at 8 for the chop count.
        val count = minOf(joyFactor, 8)

        // Each pass queues one chop outcome: random.nextInt(0, 5) returning 0 or 1 gives a fail state,
        // any other value a successful chop, so fails are the minority as long as nextInt yields more
        // than two distinct values.
        for (i in 0 until count) {
            when (random.nextInt(0, 5)) {
                0 -> queueState(2004, 0)
                1 -> queueState(2005, 0)
                else -> {
                    queueState(2003, 0)
                    // An idle follows a chop always at mood level 1, about one time in three at
                    // level 2, and never at other levels.
                    if (mood.getLevel() == 1 || (mood.getLevel() == 2 && random.nextFloat() < 0.33f)) {
                        queueState(2006, 0)
                    }
                }
            }

            // Chance of queuing a sweat clip on each pass. Joy 0.75 gives sqrt(0.25) × 0.5 = 0.25,
            // joy 1 gives 0, and joy 0 gives 0.5.
            val drowsiness = Math.sqrt((1f - mood.getJoy()).toDouble()).toFloat() * 0.5f
            if (random.nextFloat() < drowsiness) {
                queueState(2007, 2)
            }
        }

        // Closing sequence: finish clip, collect firewood, then walk from location 35 back to 2
        // and the remaining base states.
        queueState(2007, 1)
        queueState(2002, 0)
        queueState(502, 1)
        queueWalk(35, 2)
        queueState(1, 2)
        queueAction(18)
        queueState(500, 0)
        queueState(5, 0)
        // The base resume runs only after the whole queue is built, and the rain subscription is
        // added last; reset() removes it again.
        super.onEnter()
        getEventBus().subscribe("rain", this)
    }

    override fun update2(delta: Long) {
        super.update2(delta)
        // Converts milliseconds to seconds: a delta of 16 gives 0.016.
        val dt = delta * 0.001f
        when (getStateId()) {
            2002 -> {
                // Only the collect state passes a callback, which attaches the firewood item.
                advanceAnimation(0, dt) { addFirewood(this) }
            }
            2006,
            2003,
            2004,
            2005,
            2007 -> {
                updateAnimation(0, dt)
            }
        }
    }

    // --- Event callback ---

    override fun onEvent(event: Any) {
        // The cast expects every delivered event to be an EventBus.Event. Only rain is subscribed.
        handleRainEvent(event as EventBus.Event)
    }

    // --- Animation duration override ---

    override fun getAnimationDuration(track: Int, animName: String): Float {
        // Only these three clips use speedFactor; fail_2, idle and the 2007 clips keep the base
        // duration.
        return when (animName) {
            "woodcutter/choop_wood",
            "woodcutter/choop_wood_fail",
            "woodcutter/choop_wood_collect" -> speedFactor
            else -> super.getAnimationDuration(track, animName)
        }
    }

    override fun initUmbrella() {
        super.initUmbrella()
        val firewood = Actor(getContext())
        firewood.visible = false
        firewood.name = "firewood"
        firewood.setSkeletonPath("grandpa")
        firewood.setAtlasPath("grandpa")
        firewood.setSkeletonNames(arrayOf("firewood.skel"))
        firewood.setAnimationName("animation")
        firewood.scale = 1f
        // Once loaded, the hidden firewood actor is added to the world container.
        firewood.load { addItemToScene(this, firewood, it) }
    }

    // --- Companion ---

    companion object {
        private fun addItemToScene(scene: GrandpaWoodcutterScene, sprite: Actor, loaded: Actor) {
            val world = scene.getWorld()
            // If the world has been disposed before loading finished, the actor is never added.
            if (world.isDisposed) return
            world.getContainer().addChild(sprite)
        }

        private fun addFirewood(scene: GrandpaWoodcutterScene) {
            // Attaches the item under the name firewood, which is the name reset detaches.
            scene.attachItem(0, 2, "firewood", null, 0f, 1f, Vector2(0f), Vector2(-10f, -91f), 0.5f)
        }
    }
}
