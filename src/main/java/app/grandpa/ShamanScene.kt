/*
 * Runs a drum ritual for the actor. onEnter picks a node pair, then either places the actor behind
 * it or queues a walk there. It then queues state-2000 steps for the start, idle and dance clips
 * and hands the actor the drum. A rain event that arrives while a ritual clip is on track 0 swaps
 * the queue for finish, joy jump and an exit sequence. decideNextAction queues the same exit
 * without the jump. The drum actor is built in initUmbrella and attached once loaded.
 */
package app.grandpa

import mood.Mood
import rs.lib.mp.gl.actor.Actor
import util.DebugFlags
import util.Logger
import events.EventBus
import kotlin.random.Random
import math.Vector2

class ShamanScene(
	controller: SceneController,
	actor: Actor,
	private val mood: Mood,
	flags: Int = 0
) : ActorScript("grandpa_shaman", controller, actor, flags),
	EventBus.EventListener<EventBus.Event> {
	/**
	 * getAnimationDuration returns this for every ritual clip: the inverse of the time scale, e.g.
	 * scale 2 gives 0.5.
	 */
	private val scaleFactor = 1 / getTimeScale()
	private val animations = arrayOf(
		"schaman/start",
		"schaman/finish",
		"schaman/idle",
		"schaman/dance",
		"joy/joy_jump",
	)

	/**
	 * Attaches the loaded drum to the landscape container, unless the landscape has been disposed
	 * by then.
	 */
	private fun addToLandscape(item: Actor, loaded: Actor) {
		val landscape = getLandscape()
		if (!landscape.isDisposed)
			landscape.getContainer().addChild(item)
	}

	override fun applyState(index: Int, step: Int) {
		if (DebugFlags.enabled && isLogEnabled()) Logger.info("===${actor.getName()}.setState(${getStateName(index)}, $step)")
		if (index < 2000) return super.applyState(index, step)
		setCurrentState(index)
		setCurrentStep(step)
		when (index) {
			2000 -> {
				// The step is the clip index: 0 start, 1 finish, 2 idle, 3 dance, 4 joy jump.
				playAnimation(0, animations[getCurrentStep()], false)
				// Copies the components of Vector2(0f) into velocity slots 0 and 2 and leaves slot
				// 1 as it was.
				getVelocity().run {
					val zero = Vector2(0f)
					getData()[0] = zero.getData()[0]
					getData()[2] = zero.getData()[1]
				}
			}
		}
	}

	override fun mapWalkAnimation(walkAnim: String, turning: Boolean): String? =
		if (walkAnim in animations) {
			if (turning) "rotation/0" else null
		} else super.mapWalkAnimation(walkAnim, turning)

	override fun decideNextAction() {
		addAction(2000, 1)
		addAction(14, 2)
		addAction(18)
		addAction(500)
		addAction(5)
	}

	override fun getStateName(index: Int) = when (index) {
		2000 -> "ACTION"
		else -> super.getStateName(index)
	}

	override fun reset() {
		super.reset()
		// Unregisters from the bus that onEnter() subscribed to, so a reset scene no longer reacts
		// to rain.
		getEventBus().remove(this)
	}

	override fun onEnter() {
		// Pairs node 2 with node 0, or node 3 with node 1, at random.
		val (musInstIndex, walkBehindAxis) = mapOf(2 to 0, 3 to 1).entries.random(Random)
		val walkBehindOffset = 0.4f + getRandom().nextFloat() * 0.2f
		// The offset lies in [0.4, 0.6). Subtracting this vector from node(walkBehindAxis) gives a
		// point 40–60% of the way from that node toward node(musInstIndex).
		val walkBehindPOI =
			getWalkGraph().getNode(walkBehindAxis).getPosition().sub(getWalkGraph().getNode(musInstIndex).getPosition()).mul(walkBehindOffset)
		addAction(1001)
		addAction(1002)
		if (isStartMode(1)) {
			val destination = getWalkGraph().getNode(walkBehindAxis).getPosition().sub(walkBehindPOI)
			actor.setWorldX(destination.getData()[0])
			actor.setWorldZ(destination.getData()[1])
		} else {
			addAction(18)
			addAction(501)
			if (mood.isGrumpy() && !isBusy()) addAction(1009, 0)
			if (walkBehindAxis == 1) addAction(1, 3)
			// Each component is negated and truncated, e.g. a POI of (12.7, -3.2) gives -12 and 3.
			addAction(12, -walkBehindPOI.getData()[0].toInt())
			addAction(13, -walkBehindPOI.getData()[1].toInt())
			addAction(11, walkBehindAxis)
		}
		addAction(2000, 0)
		addAction(2000, 2)
		addAction(2000, 3)
		// Half the time, an extra idle step follows the dance.
		if (getRandom().nextBoolean()) addAction(2000, 2)
		setHoldingItem(true)
		holdItem(1, 0, "buben", null, 0f, 1f, Vector2(0f, -25f))
		super.onEnter()

		// Subscribed after super.onEnter() so the action queue is built before rain can replace it.
		getEventBus().add("rain", this)
	}

	override fun update2(dt: Long) {
		super.update2(dt)
		val dts = dt / 1000f
		when (getCurrentState()) {
			2000 -> {
				updateTrack(0, dts)
			}
		}
	}

	override fun onEvent(event: EventBus.Event) {
		when (event.getName()) {
			"rain" -> {
				// Interrupts only while a ritual clip is on track 0; otherwise the queue is left
				// alone.
				if (animations.contains(getTrackAnimations()[0])) {
					clearActions()
					addAction(2000, 1)
					addAction(2000, 4)
					addAction(14, 2)
					addAction(18)
					addAction(500)
					addAction(5)
					mood.setLevel(0.5f)
				}
			}
		}
	}

	override fun getAnimationDuration(track: Int, animationName: String): Float {
		for (a in animations)
			if (a == animationName) return scaleFactor
		return super.getAnimationDuration(track, animationName)
	}

	override fun initUmbrella() {
		super.initUmbrella()
		val drum = Actor(getContext())
		drum.setVisible(false)
		drum.setName("buben")
		drum.setSkeletonFolder("grandpa")
		drum.setAtlasFolder("grandpa")
		drum.setSkeletonFiles(arrayOf("buben.skel"))
		drum.setAnimationFolder("animation")
		drum.setScale(1f)
		drum.onLoad { loaded -> addToLandscape(drum, loaded) }
	}
}
