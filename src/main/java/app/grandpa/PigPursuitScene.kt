/*
 * Runs a grandpa pig-chase scene along one of the world's two track lists, picked at random. The
 * constructor builds the movement from those tracks and lifts the offset. onEnter places grandpa
 * off one screen edge and sends him to the far end of the track. update2 then keeps the shared pig
 * actor 200 units ahead of or behind him and plays a squeal at random intervals. reset takes the
 * pig off the stage again.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import kotlin.random.Random
import math.Vector2
import random.RandomPicker
import util.DebugFlags
import util.Geometry
import util.Logger

class PigPursuitScene(controller: VillageHorseController, actor: Actor) : HomeCharacter("grandpa_pig_pursuit", controller, actor, 0) {

    private var nextSquealTime = 0f
    private val trackNodes: List<Int> by lazy {
        // Picked once, on first use. The same list feeds both the movement setup in init and the
        // target chosen in onEnter().
        if (rng().nextBoolean()) world().rightTracks() else world().leftTracks()
    }
    /**
     * The pig's spine object is fetched once, when the scene is built, and initUmbrella later
     * starts the run animation on it.
     */
    private val pigSpine = world().pigActor().spineObject()

    override fun applyState(id: Int, arg: Int) {
        if (DebugFlags.enabled && isDebugEnabled) {
            Logger.info("===" + actor.name + ".setState(" + getStateName(id) + ", " + arg + ")")
        }
        super.applyState(id, arg)
    }

    override fun decideNextAction() {
        // Every decision queues action 5; there is no branch.
        queueAction(5)
    }

    override fun reset() {
        super.reset()
        // The pig is removed only when it is attached to a stage.
        if (world().pigActor().stage != null) {
            world().stage().removeChild(world().pigActor())
        }
    }

    override fun onEnter() {
        queueAction(1001)
        queueAction(1002)
        queueAction(9)
        // nextInt(2) gives 0 or 1, so dir is -1 or 1, and pos takes the left edge when moving
        // right and the stage width when moving left.
        val dir = rng().nextInt(2) * 2 - 1 // -1:1
        val pos = Vector2(if (dir > 0) 0f else scene().pixiRoot().stage.width(), 0f)
        // Each pass snaps worldZ to the ground at the current position, adds the y offset, and
        // puts screenX back on the chosen edge.
        for (i in 0..4) {
            val groundPos = pathfinder().snapToGround(actor.worldPositionXZ)
            actor.worldZ = groundPos.array()[1] + offset().array()[1]
            actor.screenX = view().globalToLocal(pos).array()[0]
        }
        // The extra 240 units push the actor further past the edge, away from the direction of
        // travel.
        actor.worldX -= dir * 240f
        direction = Geometry.sign(dir)
        // Moving right targets the last track node and moving left the first, so the chase crosses
        // the whole track.
        queueAction(14, if (dir > 0) trackNodes.last() else trackNodes.first())
        super.onEnter()
    }

    override fun update2(millis: Long) {
        super.update2(millis)
        if (elapsedTime > nextSquealTime) {
            playSound("pig" + (squealRandom.nextInt(5) + 1) + ".ogg")
            // Random.nextInt(1, 4) yields 1, 2 or 3, so squeals come 1 to 3 units of elapsedTime
            // apart.
            nextSquealTime = elapsedTime + Random.nextInt(1, 4)
        }
        world().pigActor().isVisible = true
        world().pigActor().direction = actor.direction
        world().pigActor().worldPosition = actor.worldPosition
        // The pig copies grandpa's world position and direction, then is shifted 200 units along
        // x: plus when currentDirection is 2, minus otherwise.
        if (currentDirection == 2) {
            world().pigActor().worldX += 200f
        } else {
            world().pigActor().worldX -= 200f
        }
    }

    override fun initUmbrella() {
        super.initUmbrella()
        world().pigActor().onLoadFinish {
            pigSpine.setAnimation(0, "run", true)
        }
    }

    private val squealRandom = RandomPicker(2)

    /**
     * This block runs after the property initializers above, and its access to trackNodes is what
     * makes the lazy pick happen.
     */
    init {
        setMovement(world().movementFactory().create(trackNodes))
        // The -30 y offset is added to the ground z in onEnter.
        offset().array()[1] = -30f
    }
}
