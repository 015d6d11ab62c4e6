/*
 * Runs a fishing visit: the character switches to a fisherman skeleton and cycles through idle,
 * sleep, catch and fail clips until more than 180 seconds have elapsed, then finishes and leaves.
 * onEnter queues the skeleton switch first, then either places the sprite at node 18 or walks
 * there, and finally starts fishing. Once the skeleton is switched, applyState clears the fish,
 * trash and glare slots on every state change, so a catch or fail only shows during its own state.
 * decideNextAction gives failure a 1-in-3 chance and otherwise offsets 2003 by rng.next(3). During
 * a catch of the last fish type, update2 recomputes per-frame colour transforms for the fish, both
 * glare slots and the water.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import random.RandomPicker
import math.Easing
import graphics.FloatArrays
import math.ColorTransform
import math.MathUtil
import util.DebugFlags
import util.Logger

class FishingActor(
    worldController: VillageHorseController,
    actor: Actor,
    flags: Int
) : HomeCharacter("grandpa_fishing", worldController, actor, flags) {

    /**
     * Stays false until state 2000 switches skeletons; before that, applyState leaves the fish and
     * glare slots alone.
     */
    private var fishingStarted = false
    private val rng = RandomPicker(1)
    private var fishAlpha = 1f
    private var glareAlpha = 1f
    /**
     * Compared with fishTypes.last() in update2 to decide whether the glow effects run.
     */
    private var currentFish = ""

    private fun setFishAlpha(value: Float) {
        fishAlpha = value
        // Only the fourth of the eight entries varies; the other three multipliers stay at 1 and
        // the last four at 0.
        spine.setSlotColorTransform("fish", floatArrayOf(1f, 1f, 1f, value, 0f, 0f, 0f, 0f))
    }

    private fun setGlareAlpha(value: Float) {
        glareAlpha = value
        // Both trash slots always share one alpha.
        for (slot in trashItems) {
            spine.setSlotColorTransform(slot, floatArrayOf(1f, 1f, 1f, value, 0f, 0f, 0f, 0f))
        }
    }

    public override fun applyState(stateIndex: Int, stateArg: Int) {
        if (DebugFlags.enabled && isDebugging) {
            Logger.info("===" + sprite.name + ".setState(" + getStateName(stateIndex) + ", " + stateArg + ")")
        }
        // Hiding everything on each change keeps a previous catch or piece of trash from showing
        // in the next state.
        if (fishingStarted) {
            setFishAlpha(0f)
            setGlareAlpha(0f)
            spine.setAttachment("glare", "")
            spine.setAttachment("glare_in_bucket", "")
        }

        if (stateIndex < 2000) {
            super.applyState(stateIndex, stateArg)
            return
        }

        when (stateIndex) {
            2000 -> {
                enterState(stateIndex)
                // The first slot name is cleared before the fisherman skeleton loads and the spine
                // is reset.
                slotNames[0] = ""
                spine.setSkeleton("fisherman.skel")
                resetSpine()
                playAnimation(0, "walk_normal")
                fishingStarted = true
                // This recursive call runs with fishingStarted already true, so it clears the
                // slots and passes state 3 to the base class.
                applyState(3)
            }

            2001 -> {
                // phase is 1 while fishing starts and 2 while it finishes.
                phase = 1
                playAnimation(0, "fishing_start", false, false)
                enterState(stateIndex)
            }

            2002 -> {
                phase = 2
                playAnimation(0, "fishing_finish", false, false)
                enterState(stateIndex)
            }

            2003 -> {
                playAnimation(0, "fishing_idle", false, false)
                enterState(stateIndex)
            }

            2004 -> {
                // Three clips are queued on track 0 in order; the second and third pass true as
                // the fourth argument.
                playAnimation(0, "fishing_sleep_start", false, false)
                playAnimation(0, "fishing_sleep_idle", false, true)
                playAnimation(0, "fishing_sleep_end", false, true)
                enterState(stateIndex)
            }

            2005 -> {
                playAnimation(0, "fishing_success", false, false)
                // The draw is uniform over four names, so the glowing last type comes up about 1
                // time in 4.
                currentFish = fishTypes.random()
                spine.setAttachment("fish", currentFish)
                if (currentFish == fishTypes.last()) {
                    spine.setAttachment("glare", "fx_0003_glare_1")
                    spine.setAttachment("glare_in_bucket", "fx_0003_glare_1")
                } else {
                    spine.setAttachment("glare", "")
                    spine.setAttachment("glare_in_bucket", "")
                }
                setFishAlpha(1f)
                setFishAlpha(-1f)
                enterState(stateIndex)
            }

            2006 -> {
                playAnimation(0, "fishing_fail", false, false)
                // One trash attachment is drawn and placed in both trash slots.
                val trash = bucketItems.random()
                for (slot in trashItems) {
                    spine.setAttachment(slot, trash)
                }
                setGlareAlpha(1f)
                setGlareAlpha(-1f)
                enterState(stateIndex)
            }
        }
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // The blends into fishing_start and from fishing_finish back to walking take 0.9 s, and
        // fishing_fail cuts in with no blend.
        if (next == "fishing_start") {
            return 0.9f
        }
        if (cur == "fishing_finish" && next == "walk_normal") {
            return 0.9f
        }
        if (next == "fishing_fail") {
            return 0f
        }
        return super.getBlendDuration(cur, next)
    }

    override fun decideNextAction() {
        // After 180 s it finishes fishing, then queues the base states of the leave sequence.
        if (elapsed > 180f) {
            scheduleState(2002, 0)
            scheduleState(1, 2)
            scheduleState(18)
            scheduleState(500, 0)
            scheduleState(5, 0)
        } else if (random.nextInt(3) == 0) {
            scheduleState(2006)
        } else {
            scheduleState(rng.next(3) + 2003)
        }
    }

    override fun getStateName(stateIndex: Int): String {
        return when (stateIndex) {
            2000 -> "SKEL_FISHERMAN"
            2001 -> "START_FISHING"
            2002 -> "STOP_FISHING"
            2003 -> "FISHING_IDLE"
            2004 -> "FISHING_IDLE_SLEEP"
            2005 -> "FISHING_SUCCESS"
            2006 -> "FISHING_FAIL"
            else -> super.getStateName(stateIndex)
        }
    }

    override fun onEnter() {
        scheduleState(2000, 0)
        scheduleState(1002, 0)

        // With flag 1 the sprite is placed directly at node 18, with coords[0] as X and coords[1]
        // as Z; otherwise walking states are queued.
        if (hasFlag(1)) {
            val spot = navigation.nodeOf(18).position
            sprite.worldX = spot.coords[0]
            sprite.worldZ = spot.coords[1]
        } else {
            scheduleState(18)
            scheduleState(501)
            scheduleState(1, 3)
            scheduleState(1, 18)
        }
        // Fishing always starts last, after placement or walking.
        scheduleState(2001, 0)
        super.onEnter()
    }

    override fun update2(dt: Long) {
        super.update2(dt)
        val t = dt / 1000.0f
        when (currentState) {
            2001, 2003, 2004, 2006 -> {
                scheduleTimedAction(0, t)
            }

            // Finishing passes a callback to the timed action that sets phase back to 1.
            2002 -> scheduleTimedAction(0, t) { phase = 1 }

            2005 -> {
                // the last fish type glows while it is caught and put into the bucket
                if (currentFish == fishTypes.last()) {
                    // A catch state needs a clip on track 0; checkNotNull throws if there is none.
                    val trackEntry = checkNotNull(tracks.get(0))
                    // 293 / 30 ≈ 9.77 s of track time; before it the fish and glare show on the
                    // rod, after it in the bucket.
                    val glareDelay = 293 / 30.0f
                    // sunGlow multiplies the fish alpha and both water and bucket glows.
                    val sunGlow = Easing.fadeIn(elapsed, 60f, 0.5f)
                    val transform = FloatArrays.copy(spine.requestColorTransform())
                    // The "light" lighting for the sprite's distance is applied to a copy of the
                    // skeleton's transform, and that copy is the base for the fish and glare
                    // slots.
                    world.lighting.applyTo(transform, sprite.distanceMeters, "light")
                    val fishTransform = FloatArrays.multiply(transform, ColorTransform(1f, 1f, 1f, sunGlow))

                    val trackTime = trackEntry.trackTime
                    if (trackTime < glareDelay) {
                        // Before the threshold the rod glare runs at 0.75 of the fish alpha, the
                        // bucket glare is set to 0 and the bucket fish to -1.
                        val glareTransform = FloatArrays.multiply(fishTransform, ColorTransform(1f, 1f, 1f, 0.75f))
                        spine.setSlotColorTransform("fish", fishTransform, true)
                        spine.setSlotColorTransform("glare", glareTransform, true)
                        spine.setSlotColorTransform("glare_in_bucket", FloatArrays.createTransform(0f))
                        spine.setSlotColorTransform("fish_in_bucket", FloatArrays.createTransform(-1f))
                    } else {
                        // After the threshold the bucket glare fades over the rest of the clip,
                        // scaled by 0.75, while the rod glare is zeroed.
                        val glareCooldown = MathUtil.fadeOut(trackTime, trackEntry.trackDuration, glareDelay)
                        val glareTransform = FloatArrays.multiply(fishTransform, ColorTransform(1f, 1f, 1f, glareCooldown * 0.75f))
                        spine.setSlotColorTransform("fish_in_bucket", fishTransform, true)
                        spine.setSlotColorTransform("glare", FloatArrays.createTransform(0f))
                        spine.setSlotColorTransform("glare_in_bucket", glareTransform, true)
                        setFishAlpha(-1f)
                    }

                    // The water pulse spans 192/30 = 6.4 s to 449/30 ≈ 14.97 s of track time.
                    val waterGlareDelay = 192 / 30.0f
                    val waterGlareDuration = 449 / 30.0f
                    val waterGlow = MathUtil.pulse(
                        waterGlareDelay,
                        waterGlareDuration,
                        trackTime
                    )
                    val waterTransform = spine.requestColorTransform()
                    // The warm tint's alpha is the product of sunGlow, the pulse and 0.5.
                    val waterGlare = ColorTransform(1f, 0.9f, 0.3f, sunGlow * waterGlow * 0.5f)
                    world.lighting.applyTo(waterTransform, sprite.distanceMeters, "ground")
                    // The RGB entries get tint × alpha added, so at full glow (alpha 0.5) they
                    // rise by 0.5, 0.45 and 0.15.
                    waterTransform[0] += waterGlare.rgba[0] * waterGlare.rgba[3]
                    waterTransform[1] += waterGlare.rgba[1] * waterGlare.rgba[3]
                    waterTransform[2] += waterGlare.rgba[2] * waterGlare.rgba[3]
                    // The water transform is modified in place and then applied.
                    spine.applyColorTransform()
                } else {
                    // For ordinary fish the glare slots get 0 and the bucket fish gets -1.
                    spine.setSlotColorTransform("glare", FloatArrays.createTransform(0f), true)
                    spine.setSlotColorTransform("glare_in_bucket", FloatArrays.createTransform(0f))
                    spine.setSlotColorTransform("fish_in_bucket", FloatArrays.createTransform(-1f))
                }
                scheduleTimedAction(0, t)
            }
        }
    }

    companion object {
        /**
         * Slot names that receive the drawn trash attachment.
         */
        private val trashItems = listOf("garbage", "garbage2")
        private val bucketItems = listOf("banka", "boot", "cola")
        /**
         * The last entry is the one that triggers the glare and water effects.
         */
        private val fishTypes = listOf("fish_1", "fish_2", "fish_3", "gold_fish")
    }

    init {
        actor.setVariant(0)
        setScale(1f)
    }
}
