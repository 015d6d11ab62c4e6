/*
 * Plays one action, chosen by actionIndex offset into states 2000–2005. Fist, gun, peep-out and
 * candle play in place at a spot offset from node 2, while the companion plays a matching clip.
 * Feeding walks a path to node 20, feeds twice and walks back; other indices walk to a random
 * node. onEnter hides the actor at node 2 and queues everything, so decideNextAction adds nothing.
 * update2 ends the in-place scenes when their clip completes, re-hiding the actor at node 2 and
 * moving to state 3, and it drives the candle glare.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import util.DebugFlags
import util.Logger
import graphics.ColorTransformMixer
import math.MathUtil
import kotlin.random.Random
import math.ColorTint
import math.Easing
import math.Vector2
import math.Vector3

class SingleActionScene(
	controller: SceneController,
	actor: Actor,
	private val actionIndex: Int,
	flags: Int = 0,
) : ActorScript("grandpa_single_action", controller, actor, flags) {
	/**
	 * Set to true on each entry into 2001 and cleared after the one feed in that pass, so each of
	 * the two queued feedings feeds once.
	 */
	private var isFeeding = true
	/**
	 * Indexed by state minus 2000.
	 */
	private val animations = arrayOf(
		"mini_scene/shake_ones_fist",
		"feed_chicken",
		"schaman",
		"mini_scene/go_out_with_a_gun",
		"mini_scene/peep_out",
		"mini_scene/peep_out_candle",
	)

	override fun applyState(index: Int, step: Int) {
		if (DebugFlags.enabled && isLogEnabled()) Logger.info("===${actor.getName()}.setState(${getStateName(index)}, $step)")
		if (index < 2000) return super.applyState(index, step)
		setCurrentState(index)
		setCurrentStep(step)
		when (index) {
			2000, 2003, 2004, 2005 -> {
				getWalkGraph().getNode(2).getPosition().run {
					// The in-place spot is 65 left of node 2, 7 below it and 2 further along z.
					actor.setWorldX(getData()[0] - 65f)
					actor.setWorldY(-7f)
					actor.setWorldZ(getData()[1] + 2f)
				}
				setZOrder(2)
				resetPose()
				getSpine().setAlpha(1f)
				getTrackAnimations()[0] = ""
				playAnimation(0, animations[index - 2000], false)
				val animName = when (index) {
					2003 -> "go out with a gun"
					2004 -> "peep_out"
					2005 -> "peep_out_candle"
					else -> "shake one's fist"
				}
				// The companion plays its matching clip, then a looping idle queued after it.
				getLandscape().getCompanion().setAnimation(animName, getTimeScale())
				getLandscape().getCompanion().addAnimation("idle", getTimeScale(), true)
				getVelocity().run {
					val zero = Vector2(0f)
					getData()[0] = zero.getData()[0]
					getData()[2] = zero.getData()[1]
				}
			}

			2001 -> {
				isFeeding = true
				playAnimation(0, animations[index - 2000], false)
			}
		}
	}

	override fun mapWalkAnimation(walkAnim: String, turning: Boolean): String? {
		for (a in animations)
			if (walkAnim == a) return "rotation/0"
		return super.mapWalkAnimation(walkAnim, turning)
	}

	/**
	 * Mini-scene clips start without a crossfade; feed_chicken and schaman use the default blend.
	 */
	override fun getBlendDuration(cur: String, next: String): Float = when {
		next == animations[0] || next == animations[3] || next == animations[4] || next == animations[5] -> 0f
		else -> super.getBlendDuration(cur, next)
	}

	override fun decideNextAction() {

	}

	override fun getStateName(index: Int) = when (index) {
		2000 -> "FIST"
		2001 -> "FEED_CHICKEN"
		2003 -> "GUN"
		2004 -> "PEEP OUT"
		2005 -> "PEEP OUT CANDLE"
		else -> super.getStateName(index)

	}

	override fun onEnter() {
		getWalkGraph().getNode(2).getPosition().run {
			actor.setWorldX(getData()[0])
			actor.setWorldZ(getData()[1] + 2f)
		}
		// The actor starts hidden; the in-place states set alpha back to 1.
		getSpine().setAlpha(0f)
		val nodes = listOf(9, 0, 1, 3)
		val action = actionIndex + 2000
		addAction(1001, 0)
		addAction(1002, 0)
		// For example, actionIndex 3 gives 2003, which is queued alone as a single in-place step.
		if (action in listOf(2000, 2003, 2004, 2005)) {
			addAction(action, 0)
		} else {
			val randomNode = nodes.random(Random)
			// Feeding always targets node 20; any other action targets one of nodes 9, 0, 1 or 3.
			val targetNode = if (action == 2001) 20 else randomNode
			val path = getWalkGraph().findPath(getCurrentNodeId(), targetNode)
			addAction(18)
			addAction(501)
			// walk there node by node, perform the action, then walk back the same way
			for (i in 1..<path.size) addAction(1, path[i])
			addAction(action)
			// Feeding is queued twice, back to back.
			if (action == 2001) addAction(action)
			// Retraces the path from path[size-2] down to path[0]. For example, path [2, 5, 20]
			// queues walks to 5 and 20, the action, then walks to 5 and 2.
			for (i in path.size - 2 downTo 0) addAction(1, path[i])
			addAction(18)
			addAction(500, 0)
		}
		addAction(5, 0)
		super.onEnter()
	}

	override fun update2(dt: Long) {
		super.update2(dt)
		val dts = dt * 0.001f
		when (getCurrentState()) {
			2000, 2003, 2004 -> {
				val trackEntry = getTrackEntries()[0]
				// A missing entry counts as finished: the actor returns to node 2 at ground
				// height, hidden.
				if (trackEntry == null || trackEntry.isComplete()) {
					getWalkGraph().getNode(2).getPosition().run {
						actor.setWorldX(getData()[0])
						actor.setWorldY(0f)
						actor.setWorldZ(getData()[1])
					}
					getSpine().setAlpha(0f)
					applyState(3)
				}
			}

			2001 -> {
				val trackEntry = getTrackEntries()[0]
				if (isFeeding && trackEntry != null) {
					// Feeds 25 once progress passes 15%, e.g. after 0.31 s of a 2 s clip.
					val progress = trackEntry.getTrackTime() / trackEntry.getTrackDuration()
					if  (progress > 0.15f) {
						getLandscape().getChickens().feed(25)
						isFeeding = false
					}
				}
				updateTrack(0, dts)

			}

			2005 -> {
				val trackEntry = getTrackEntries()[0]
				// With no track entry, the candle scene ends at once, without the position reset
				// or releaseItem.
				if (trackEntry == null) applyState(3)
				else if (trackEntry.isComplete()) {
					getWalkGraph().getNode(2).getPosition().run {
						actor.setWorldX(getData()[0])
						actor.setWorldY(0f)
						actor.setWorldZ(getData()[1])
					}
					getSpine().setAlpha(0f)
					releaseItem()
					applyState(3)
				} else {
					val progress = trackEntry.getTrackTime() / trackEntry.getTrackDuration()
					// The glare alpha is inT times outT times a pulse over elapsed time, applied
					// to the orange (1, 0.6, 0.1).
					val inT = Easing.step(progress, 0f, 0.13f / 1.1f)
					val outT = Easing.step(progress, 1f, 0.8954545f)
					val alphaT = MathUtil.pulse(getElapsedTime(), 30f, 0.25f)
					val glareColor = ColorTint(1f, 0.6f, 0.1f, inT * outT * alphaT)
					// Sets the share of the unlit copy in the final mix, derived from the light
					// intensity.
					val unlitShare = MathUtil.lightMix(getContext().getLighting().light.getIntensity())
					val ct = getSpine().requestColorTransform()
					// Copy taken before lighting is applied, so the mix blends the lit tint with
					// the unlit transform by unlitShare.
					val unlitTransform = ColorTransformMixer.copy(ct)
					getContext().getLighting().applyTo(ct, actor.distanceMeters, "light")
					// The body tint is the glare colour multiplied by its alpha and halved, e.g.
					// alpha 0.8 gives (0.4, 0.24, 0.04).
					getSpine().setColorTransform(
						ColorTransformMixer.mix(
							ColorTransformMixer.tint(
								ct,
								ColorTint(
									Vector3(
										glareColor.getData()[0] * glareColor.getData()[3] * 0.5f,
										glareColor.getData()[1] * glareColor.getData()[3] * 0.5f,
										glareColor.getData()[2] * glareColor.getData()[3] * 0.5f
									),
									1f
								)
							),
							unlitTransform,
							unlitShare
						)
					)
					getSpine().applyColorTransform()
					// The candle and flame slots get a 1.75 brightening at the glare alpha. The
					// glare slot gets the orange times 1.75 at 60% of that alpha.
					getSpine().setSlotColorTransform("candle", ColorTransformMixer.tint(ct, ColorTint(Vector3(1.75f), glareColor.getData()[3])), true)
					getSpine().setSlotColorTransform("flame", ColorTransformMixer.tint(ct, ColorTint(Vector3(1.75f), glareColor.getData()[3])), true)
					getSpine().setSlotColorTransform(
						"fx_0003_glare_2",
						ColorTransformMixer.tint(
							ct,
							ColorTint(
								Vector3(
									glareColor.getData()[0] * 1.75f,
									glareColor.getData()[1] * 1.75f,
									glareColor.getData()[2] * 1.75f
								),
								glareColor.getData()[3] * 0.6f
							)
						),
						true
					)
				}
			}

		}
	}
}
