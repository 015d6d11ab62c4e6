/*
 * Runs a bench visit in which the character sits and alternates idle clips with a chicken-feeding
 * clip, then gets up and leaves once rain arrives or more than 120 seconds have elapsed. States
 * 2000 to 2002 (sit, get up, action) are handled here, and every lower state goes to
 * HomeCharacter. onEnter queues the approach and sit sequence, then registers for "rain".
 * decideNextAction keeps drawing weighted actions until the exit condition holds. update2 notifies
 * the chickens once per feeding clip and eases the sprite's height, while the rain callback flips
 * the flag that decideNextAction reads.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import mood.Mood
import random.WeightedRandom
import events.EventBus
import kotlin.math.exp
import util.DebugFlags
import util.Logger

class BenchFeedChicken(controller: VillageHorseController, actor: Actor, mood: Mood, flags: Int = 0) :
    HomeCharacter("grandpa_bench_chicken_feed", controller, actor, flags), EventBus.Listener<EventBus.Event> {
    private val mood: Mood

    // set once the "rain" event arrives; ends the bench session
    private var rained = false
    private val animations: Array<String>
    /**
     * Draws the next animation index for state 2002, with weights 1:1:2 for indices 1, 2 and 3, so
     * feeding comes up about half the time.
     */
    private val choices: WeightedRandom<Int>

    /**
     * Armed each time state 2002 starts and cleared once the chickens are notified, so each
     * feeding play triggers them at most once.
     */
    private var actionPending: Boolean

    private var scaleFactor: Float
    public override fun applyState(stateIndex: Int, stateArg: Int) {
        if (DebugFlags.enabled && isDebugging) {
            Logger.info("===" + sprite.name + ".setState(" + getStateName(stateIndex) + ", " + stateArg + ")")
        }
        // Every state below 2000 belongs to the base character and skips the bench bookkeeping
        // below.
        if (stateIndex < 2000) {
            super.applyState(stateIndex, stateArg)
            return
        }
        enterState(stateIndex)
        this.stateArg = stateArg
        when (stateIndex) {
            // For 2000 the index is 2000 - 2000 = 0, the sit clip.
            2000 -> playAnimation(0, animations.get(stateIndex - 2000), false)
            // getting up plays the sitting animation reversed
            2001 -> playAnimation(0, animations.get(0), false, false, true)
            2002 -> {
                actionPending = true
                // stateArg indexes animations: 1 and 2 are idle clips and 3 is the feeding clip.
                playAnimation(0, animations.get(this.stateArg), false)
            }
        }
    }

    override fun mapWalkAnimation(walkAnim: String, isRun: Boolean): String? {
        // While the walk clip is the sit clip, running maps to "rotation/0" and walking maps to
        // null.
        if (walkAnim == animations.get(0)) {
            return if (isRun) "rotation/0" else null
        }
        return super.mapWalkAnimation(walkAnim, isRun)
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // Replaying the sit clip into itself blends in 0.1 s instead of the base duration.
        if (cur == next) {
            if (cur == animations.get(0)) return 0.1f
        }
        return super.getBlendDuration(cur, next)
    }

    override fun decideNextAction() {
        // Continues only when no rain has come and elapsed is at most 120; otherwise it queues
        // getting up and the leave sequence.
        if (!rained && !(elapsed > 120f)) {
            scheduleState(2002, choices.pick())
            return
        }

        // Getting up comes first so the reversed sit clip plays before the base states take over.
        scheduleState(2001, 0)
        scheduleState(14, 2)
        scheduleState(18)
        scheduleState(500, 0)
        scheduleState(5, 0)
    }

    override fun getStateName(stateIndex: Int): String {
        when (stateIndex) {
            2000 -> return "SIT"
            2001 -> return "GETUP"
            2002 -> return "ACTION"
        }
        return super.getStateName(stateIndex)
    }

    override fun reset() {
        super.reset()
        // The rain listener is added in onEnter, so it must be removed on reset to avoid
        // duplicate callbacks.
        eventBus.removeListener(this)
    }

    override fun onEnter() {
        scheduleState(1001, 0)
        scheduleState(1002, 0)
        scheduleState(18)
        scheduleState(501)
        // State 1009 is queued only when the mood is good and the character is not hidden.
        if (mood.isGood() && !isHidden) {
            scheduleState(1009, 0)
        }
        scheduleState(12, village.benches.seatIndexOf(sprite))
        scheduleState(11, 34)
        scheduleState(2000, 0)
        // The first action after sitting is always the feeding clip (index 3).
        scheduleState(2002, 3)

        // super.onEnter runs after the queue is filled, and the listener is added last.
        super.onEnter()
        eventBus.addListener("rain", this)
    }

    override fun update2(deltaMs: Long) {
        super.update2(deltaMs)
        val dt = deltaMs * 0.001f
        val state = currentState
        // Outside the bench states none of the timing, chicken or height logic applies.
        if (state < 2000 || state > 2002) return
        val track = tracks.get(0)
        // halfway through the feeding animation the chickens are told to react
        if (stateArg == 3 && actionPending && track != null && track.trackTime / track.trackDuration > 0.5f
        ) {
            village.chickens.startAction(34)
            actionPending = false
        }
        scheduleTimedAction(0, dt)
        updateFishing(dt)

        // Depth follows the second coordinate of the current navigation point, plus 1.
        sprite.worldZ = navigation.pointOf(currentLocation).coords.get(1) + 1f
        // ease the height toward the seated or standing level
        when (currentState) {
            // Exponential ease toward the target: y' = (y - target)·e^(-2dt) + target. From 0 with
            // dt 0.016 the factor is about 0.968, giving y ≈ -0.32 after one frame.
            2000 -> sprite.worldY = (sprite.worldY - -10f) * exp(-dt * 2f) + -10f
            2001 -> sprite.worldY = (sprite.worldY - 0f) * exp(-dt * 2f) + 0f
            else -> sprite.worldY = -10f
        }
    }

    override fun onEvent(event: EventBus.Event) {
        // Besides setting the flag, rain immediately queues base state 9.
        if (event.type == "rain") {
            rained = true
            scheduleState(9, 0)
        }
    }

    override fun getAnimationDuration(index: Int, name: String): Float {
        // Any of the four bench clips reports scaleFactor instead of its base duration.
        if (animations.contains(name)) {
            return scaleFactor
        }
        return super.getAnimationDuration(index, name)
    }

    companion object {}

    init {
        this.mood = mood
        // For example, a timeScale of 2 gives 0.5.
        scaleFactor = 1f / timeScale
        actionPending = true
        animations = arrayOf<String>("bench/bench_sit", "bench/bench_idle_1", "bench/bench_idle_2", "bench/bench_idle_feed_chicken")
        choices = WeightedRandom(arrayOf(
            Pair(1f, 1),
            Pair(1f, 2),
            Pair(2f, 3)
        ))
        isLooping = false
        // The village chicken actor is added to this character's actions.
        actions.add(village.chickenActor)
    }
}
