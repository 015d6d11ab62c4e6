/*
 * A roaming character with inertia turned off that walks a fixed round. On enter it queues states
 * 1001, 1002 and 502, places the actor at path node 2 and then calls super.onEnter.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import character.ActorUtils
import util.DebugFlags
import util.Logger

internal class GrandpaWalkAround(
    controller: VillageHorseController,
    actor: Actor,
) : HomeCharacter(
    prefix = "grandpa_walk_around_house",
    controller = controller,
    actor = actor,
    flags = 0,
) {
    init {
        setInertiaMode(ActorUtils.InertiaMode.NO_INERTIA)
        setRoaming(true)
    }

    override fun applyState(state: Int, arg: Int) {
        if (DebugFlags.debug && isLogEnabled()) {
            Logger.log("===" + actor.name + ".setState(" + getStateName(state) + ", " + arg + ")")
        }
        super.applyState(state, arg)
    }

    /**
     * Each call queues state 1 ten times, each time with a different argument and always in the
     * same fixed order.
     */
    override fun decideNextAction() {
        addState(1, 9)
        addState(1, 12)
        addState(1, 14)
        addState(1, 15)
        addState(1, 10)
        addState(1, 11)
        addState(1, 13)
        addState(1, 20)
        addState(1, 3)
        addState(1, 2)
    }

    override fun onEnter() {
        addState(1001, 0)
        addState(1002, 0)
        addState(502, 0)
        // Places the actor at node 2 of the path graph before super.onEnter().
        val homePos = getPathGraph().getNode(2).getPosition()
        actor.worldX = homePos.toArray()[0]
        actor.worldZ = homePos.toArray()[1]
        super.onEnter()
    }

    /**
     * The umbrella animation starts as soon as the superclass has set the umbrella up.
     */
    override fun initUmbrella() {
        super.initUmbrella()
        playUmbrellaAnimation()
    }
}
