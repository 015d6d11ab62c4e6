/*
 * Runs the grandpa winter-fishing scene, which adds its own action state 2000 on top of
 * HomeCharacter's states and picks the clip for each step from the state argument through phase().
 * onEnter queues the approach and the opening phases 0 to 2. decideNextAction then queues idle
 * phases and a success or fail ending, or the leaving sequence once enough time has passed.
 * applyState clears the fish, garbage and glare attachments and then sets the ones the new phase
 * needs. update2 tints the fish and water while the last fish in fishItems is being landed.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import graphics.FloatArrays
import graphics.Interpolation
import lighting.applyTint
import math.ColorTransform
import math.MathUtil
import math.Vector2
import util.DebugFlags
import util.Logger

class FishingScene(controller: VillageHorseController, actor: Actor, flags: Int) : HomeCharacter("grandpa_winter_fishing", controller, actor, flags) {
    private val animationNames = arrayOf("winter_fishing/start", "winter_fishing/drill_hole", "winter_fishing/start_2", "winter_fishing/finish", "winter_fishing/idle", "winter_fishing/success", "winter_fishing/fail")
    /**
     * For the clips in animationNames, getAnimationDuration returns this value in place of the
     * superclass result.
     */
    private var speedFactor = 1 / timeScale
    /**
     * Holds the fish picked on entering phase 5, so that update2 can tell whether the glow effect
     * applies.
     */
    private var caughtFish = ""

    override fun applyState(id: Int, arg: Int) {
        if (DebugFlags.enabled && isDebugEnabled) {
            Logger.info("===" + actor.name + ".setState(" + getStateName(id) + ", " + arg + ")")
        }
        // These three slots are emptied on every state change, so a fish, a piece of garbage or a
        // glare from an earlier phase never stays visible; phases 5 and 6 set them again below.
        spine().setAttachment("garbage", "")
        spine().setAttachment("fish", "")
        spine().setAttachment("fx_0003_glare_3", "")

        // Ids below 2000 belong to the superclass and skip the stateId and stateArg assignment
        // here.
        if (id < 2000) {
            super.applyState(id, arg)
            return
        }
        stateId = id
        stateArg = arg
        when (id) {
            2000 -> {
                // The phase value indexes animationNames, so the queued arguments 0 to 6 select
                // start, drill_hole, start_2, finish, idle, success and fail.
                playAnimation(0, animationNames[phase()], false)
                when (phase()) {
                    0 -> loadSkin("bucket")
                    5 -> {
                        caughtFish = fishItems.random()
                        spine().setAttachment("fish", caughtFish)
                        // Only the last entry of fishItems gets the extra glare attachment, and
                        // update2 animates only that case.
                        if (caughtFish == fishItems.last()) {
                            spine().setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
                        }
                    }
                    6 -> {
                        spine().setAttachment("garbage", trashItems.random())
                    }
                }
            }
        }
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // Start, success and fail begin with no blend, so these clips cut in at once.
        if (arrayOf(animationNames[0], animationNames[5], animationNames[6]).contains(next)) return 0f
        return super.getBlendDuration(cur, next)
    }

    override fun decideNextAction() {
        // Past 180 units of elapsedTime the scene queues the finish phase 3 and then a fixed run
        // of base actions; before that it keeps fishing.
        if (elapsedTime > 180) {
            queueAction(2000, 3)
            queueAction(14, 2)
            queueAction(18)
            queueAction(500)
            queueAction(5)
        } else {
            // If rng() follows kotlin.random.Random, count is 1 or 2, and the inclusive loop
            // 0..count queues 2 or 3 idle phases.
            val count = rng().nextInt(1, 3)
            for (i in 0..count) {
                queueAction(2000, 4)
            }
            // With a uniform rng this takes the fail phase one time in three and the success phase
            // otherwise.
            if (rng().nextInt(3) == 0) {
                queueAction(2000, 6)
            } else {
                queueAction(2000, 5)
            }
        }
    }

    override fun getStateName(id: Int): String {
        when (id) {
            2000 -> return "ACTION"
        }
        return super.getStateName(id)
    }

    override fun onEnter() {
        queueAction(1001)
        queueAction(1002)
        // With flag 1 the actor is placed straight at the resolved point of path node 18;
        // otherwise it reaches the spot through the queued base actions.
        if (isFlagSet(1)) {
            val spot = pathfinder().findPath(18).resolve()
            actor.worldX = spot.array()[0]
            actor.worldZ = spot.array()[1]
        } else {
            queueAction(18)
            queueAction(501)
        }
        queueAction(14, 40)
        queueAction(502, 0)
        // The first three phases are queued after the approach actions, so they play in order once
        // grandpa is in position.
        queueAction(2000, 0)
        queueAction(2000, 1)
        queueAction(2000, 2)
        attachSprite(1, 1, "bucket", null, 0f, 1f, Vector2(0f, -40f))
        super.onEnter()
    }

    override fun update2(delta: Long) {
        super.update2(delta)
        val dt = delta / 1000f

        when (currentState) {
            2000 -> {
                if (phase() == 5 && caughtFish == fishItems.last()) {
                    // 185 frames at 30 fps is about 6.17 seconds of track time, after which the
                    // fish and glare slots stop being updated.
                    val fadeEnd = 185 / 30f
                    val entry = checkNotNull(tracks()[0])
                    val sunGlow = Interpolation.smoothstep(elapsedTime, 60f, 0.5f)
                    val colorTransform = FloatArrays.copy(this.spine().requestColorTransform())
                    scene().pixiRoot().applyTint(colorTransform, actor.distanceMeters, "light")
                    // The fish transform is the light-tinted transform with its alpha multiplied
                    // by sunGlow.
                    val fishTransform = FloatArrays.multiply(colorTransform, ColorTransform(1f, 1f, 1f, sunGlow))
                    val trackTime = entry.trackTime
                    // After fadeEnd the fish and glare slots keep the last transform they were
                    // given.
                    if (trackTime < fadeEnd) {
                        spine().setSlotColorTransform("fish", fishTransform, true)
                        // The glare gets a further alpha factor of 0.75 on top of the fish
                        // transform.
                        spine().setSlotColorTransform("fx_0003_glare_3", FloatArrays.multiply(fishTransform, ColorTransform(1f, 1f, 1f, 0.75f)), true)
                    }
                    // waterGlow ramps from frame 64 to frame 213 at 30 fps, about 2.13 to 7.1 seconds,
                    // and drives the yellow glow strength.
                    val waterGlow = MathUtil.smoothStep(64f / 30, (64 + 149).toFloat() / 30, trackTime)
                    val waterTransform = spine().requestColorTransform()
                    // With sunGlow and waterGlow both at 1 the glare alpha is 0.5, so the block
                    // below adds 0.5, 0.45 and 0.15 to the three channels.
                    val waterGlare = ColorTransform(1f, 0.9f, 0.3f, 0.5f * sunGlow * waterGlow)
                    scene().pixiRoot().applyTint(waterTransform, actor.distanceMeters, "ground")
                    waterTransform.apply {
                        // This adds the glow color scaled by its alpha, 0.5 * sunGlow * waterGlow, onto the
                        // first three channels of the ground-tinted transform.
                        this[0] += waterGlare.values()[0] * waterGlare.values()[3]
                        this[1] += waterGlare.values()[1] * waterGlare.values()[3]
                        this[2] += waterGlare.values()[2] * waterGlare.values()[3]
                    }
                    // This pushes the edited water transform to the skeleton, after the slot
                    // updates above.
                    spine().applyColorTransform()
                }

                // This runs on every update while in state 2000, but the bucket sprite is
                // re-attached only during the finish phase 3.
                scheduleAction(0, dt) {
                    if (phase() == 3) attachSprite(1, 1, "bucket", null, 0f, 1f, Vector2(0f, -40f))
                }
            }
        }
    }

    override fun getAnimationDuration(track: Int, name: String): Float {
        if (animationNames.contains(name)) return speedFactor
        return super.getAnimationDuration(track, name)
    }

    override fun initUmbrella() {
        super.initUmbrella()
        // The bucket actor starts hidden and goes onto the stage only after its skeleton has
        // loaded.
        val item = Actor(scene())
        item.isVisible = false
        item.name = "bucket"
        item.setDirectory("grandpa")
        item.setAtlasName("grandpa")
        item.setSkeletonFiles(arrayOf("bucket.skel"))
        item.setAnimationName("animation")
        item.setScale(1f)
        item.onLoadFinish {
            // If the world is frozen when loading finishes, the bucket is not added.
            if (!world().isFrozen) {
                world().stage().addChild(item)
            }
        }
    }

    companion object {
        private val trashItems = listOf("banka", "boot", "cola")
        /**
         * fishItems.last() is the one catch that triggers the glare and the water glow.
         */
        private val fishItems = listOf("fish_1", "fish_2", "fish_3", "gold_fish")
    }
}
