/*
 * Loops the constructor's animation on track 0 as state 2000, queued after actions 1001 and 1002;
 * decideNextAction adds nothing. Only for sleigh/idle does it switch to RANDOM_FORWARD movement
 * and change head weights.
 */
package app.grandpa

import animations.AnimationNames
import rs.lib.mp.gl.actor.Actor
import util.DebugFlags
import util.Logger
import character.MoveController.MoveMode
import util.RandomChoice

class SingleAnimationScene(
	controller: SceneController,
	actor: Actor,
	private val animation: String,
	flags: Int = 0,
) : ActorScript("grandpa_single_animation", controller, actor, flags) {

	private val animations = arrayOf(
		"sleigh/idle"
	)

	override fun applyState(state: Int, arg: Int) {
		if (DebugFlags.enabled && isLogEnabled()) Logger.info("===${actor.getName()}.setState(${getStateName(state)}, $arg)")
		if (state < 2000) return super.applyState(state, arg)
		setCurrentState(state)
		setCurrentStep(arg)
		when (state) {
			2000 -> {
				playAnimation(0, animation, true)
			}
		}
	}

	override fun decideNextAction() {

	}

	override fun getStateName(state: Int) = when (state) {
		2000 -> "RUN_ANIM"
		else -> super.getStateName(state)
	}

	override fun onEnter() {
		addAction(1001)
		addAction(1002)
		addAction(2000)
		if (animation == animations[0]) setMoveMode(
			MoveMode.RANDOM_FORWARD
		)
		super.onEnter()
	}

	/**
	 * For sleigh/idle, the second head animation and "head" get a random weight from
	 * RandomChoice.nextFloat(7f, 14f), while other head clips get 1.
	 */
	override fun getHeadWeight(headAnim: String) = if (animation == animations[0])
		if (headAnim == AnimationNames.getHeadAnimations()[1] || headAnim == "head") RandomChoice.nextFloat(
			7f,
			14f
		)
		else 1f
	else super.getHeadWeight(headAnim)
}
