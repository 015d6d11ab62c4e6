/*
 * Runs a grandpa sledding scene, in which he pulls the shared pig actor along a fixed seven-node
 * path. The constructor builds the movement from endNodes and five inner nodes. onEnter starts
 * just beyond the left or right screen edge at random, steps inward and heads for the opposite end
 * node. While sled/walk is playing, move speed comes from baseSpeed and the time scale.
 * initUmbrella puts the pig on the stage and queues its idle and wave clips.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import graphics.FloatArrays
import math.Vector2
import mood.Mood
import rs.lib.mp.spine.SpineObject

class SleddingScene(controller: VillageHorseController, actor: Actor, private val mood: Mood, flags: Int = 0) : HomeCharacter("grandpa_pig_sledding", controller, actor, flags) {
    private val speedFactor = 1 / timeScale
    private val animationNames = arrayOf("sled/walk")
    /**
     * The first and last waypoints of the movement path. onEnter() walks toward one of them
     * depending on the start side.
     */
    private val endNodes = arrayOf(24, 22)

    init {
        setMovement(world().movementFactory().create(listOf(endNodes[0], 5, 0, 23, 1, 21, endNodes[1])))
    }

    /**
     * This reads the pig actor's spine object on each call, not at construction.
     */
    private fun pigSpine(): SpineObject {
        return world().pigActor().spineObject()
    }

    override fun getMoveSpeed(): Float {
        // No current animation on track 0 means a speed of 0; any other clip falls back to the
        // superclass speed.
        when (spine().state.getCurrent(0)?.animationName) {
            animationNames[0] -> return baseSpeed * speedFactor
            null -> return 0f
            else -> return super.getMoveSpeed()
        }
    }

    override fun decideNextAction() {
        queueAction(5)
    }

    override fun reset() {
        super.reset()
        psetup("pig", "sled")
    }

    override fun onEnter() {
        queueAction(1001)
        queueAction(1002)
        // 0 starts from the left edge moving toward endNodes.last() with direction 2; 1 mirrors
        // this from the right edge toward endNodes.first().
        val start = rng().nextInt(2)
        when (start) {
            0 -> {
                val pos = Vector2(0f, 0f)
                // Each pass snaps worldZ to the ground and then puts screenX back on the left
                // edge.
                for (i in 0..4) {
                    val groundPos = pathfinder().snapToGround(Vector2(actor.worldX, actor.worldZ))
                    actor.worldZ = groundPos.array()[1]
                    actor.screenX = view().globalToLocal(pos).array()[0]
                }
                // Stepping back 35 units starts the actor just beyond the edge before action 12
                // moves it 100 units inward.
                actor.worldX -= 35f
                direction = 2
                queueAction(12, 100)
                queueAction(15, endNodes.last())
            }
            1 -> {
                val pos = Vector2(scene().pixiRoot().stage.width(), 0f)
                for (i in 0..4) {
                    val groundPos = pathfinder().snapToGround(Vector2(actor.worldX, actor.worldZ))
                    actor.worldZ = groundPos.array()[1]
                    actor.screenX = view().globalToLocal(pos).array()[0]
                }
                actor.worldX += 35f
                direction = 1
                queueAction(12, -100)
                queueAction(15, endNodes.first())
            }
            else -> throw Exception("Unknown start type: $start")
        }

        // The sled pose is set after the start side is chosen and before super.onEnter() runs.
        setupPose("sled", "sled", 1f, 1f, 0f, 0f, 0f, -5f, 0f, 0f, false, "pig")
        spine().setSlotColorTransform("wite", FloatArrays.alphaTransform(1f))
        super.onEnter()
        // Culling is turned off after super.onEnter(), so an actor starting just off-screen is
        // still drawn.
        spine().setUseCulling(false)
    }

    override fun getMoveAnimation(speed: Float, isWalk: Boolean): String? {
        // Every move uses sled/walk, whatever the speed or walk flag.
        return animationNames[0]
    }

    override fun getAnimationDuration(track: Int, name: String): Float {
        if (animationNames.contains(name)) return speedFactor
        return super.getAnimationDuration(track, name)
    }

    override fun initUmbrella() {
        super.initUmbrella()
        val item = world().pigActor()
        item.onLoadFinish {
            if (!world().isFrozen) {
                world().stage().addChild(item)
                world().pigActor().isVisible = true
                pigSpine().isPlaying = true
                // Only the first of the three idle calls passes false as the last argument, and
                // the wave and the looping idle follow with true.
                for (i in 0..2) {
                    pigSpine().setAnimation(0, "sled/idle", false, i > 0)
                }
                pigSpine().setAnimation(0, "sled/wave", false, true)
                pigSpine().setAnimation(0, "sled/idle", true, true)
            }
        }
    }

    companion object {

    }

}
