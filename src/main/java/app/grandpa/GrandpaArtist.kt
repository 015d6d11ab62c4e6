/*
 * Scripts the grandpa painter actor from a queue of numbered states and steps: he walks out, runs
 * a painting routine through ACTION states whose param indexes animationNames, then goes home.
 * States from 2000 up and HOUSE (500) are handled here, and every other state goes to the base
 * script. In mode 1, onEnter asks for a companion over the event bus and stores the companion's
 * answer in interactionFlag. Mode 1 also skips the painting sequence in decideNextAction, but
 * unless start mode 2 applies or the flag is already nonzero, the script falls back to mode 0. The
 * animation table also drives the walk speed, blend and playback-rate overrides.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import util.DebugFlags
import core.Directions
import util.Logger
import events.EventBus
import math.Vector2
import interaction.InteractionTask
import interaction.PaintInteraction
import kotlin.math.exp

class GrandpaArtist(controller: SceneController, actor: Actor, mode: Int, variant: Int = 0) : ActorScript("grandpa_artist", controller, actor, variant), EventBus.EventListener<Any> {
    /**
     * Mutable because onEnter can drop mode 1 to 0. Mode 1 selects the monalisa entry and walk
     * animations and the lowered stage offset.
     */
    private var mode = mode

    /**
     * Last value sent by the companion in an interaction_response; 0 means none, and reset clears
     * it.
     */
    private var interactionFlag = 0

    /**
     * Created only on an approving response (value 1); cancelled and cleared in decideNextAction
     * and cancelled in reset.
     */
    private var pendingInteraction: PaintInteraction? = null

    /**
     * Index table shared by ACTION params and the movement, blend and rate overrides: 0–1 home,
     * 2–5 walks, 6 start, 7 finish, 8–13 paints and 14–19 idles of summer_tree, then 20–36 the
     * monalisa set, with 36 its start.
     */
    private val animationNames = arrayOf(
        "artist/home_out",
        "artist/summer_tree/home_in",
        "artist/walk",
        "artist/summer_tree/walk2",
        "artist/diagonal_walk_45",
        "artist/diagonal_walk_from_45",
        "artist/start",
        "artist/summer_tree/finish",
        "artist/summer_tree/paint_1",
        "artist/summer_tree/paint_2",
        "artist/summer_tree/paint_3",
        "artist/summer_tree/paint_4",
        "artist/summer_tree/paint_5",
        "artist/summer_tree/paint_6",
        "artist/summer_tree/idle_1",
        "artist/summer_tree/idle_2",
        "artist/summer_tree/idle_3",
        "artist/summer_tree/idle_4",
        "artist/summer_tree/idle_5",
        "artist/summer_tree/idle_6",
        "artist/monalisa/home_in",
        "artist/monalisa/walk2",
        "artist/monalisa/finish",
        "artist/monalisa/paint_1",
        "artist/monalisa/paint_2",
        "artist/monalisa/paint_3",
        "artist/monalisa/paint_4",
        "artist/monalisa/paint_5",
        "artist/monalisa/paint_6",
        "artist/monalisa/idle_1",
        "artist/monalisa/idle_2",
        "artist/monalisa/idle_3",
        "artist/monalisa/idle_4",
        "artist/monalisa/idle_5",
        "artist/monalisa/idle_6",
        "artist/monalisa/idle_7",
        "artist/monalisa/start"
    )

    /**
     * Fixed at construction from timeScale; getAnimationDuration returns it for every listed
     * non-walk animation, e.g. timeScale 2 gives 0.5.
     */
    private val speed = 1f / timeScale

    init {
        stripStartWalkStood = 1.2f
        maxExcursionRatio = 0.1f
    }

    override fun applyState(state: Int, param: Int) {
        if (DebugFlags.enabled && isDebugEnabled()) {
            Logger.i("===" + actor.name + ".setState(" + getStateName(state) + ", " + param + ")")
        }
        // HOUSE is 500, so it must be caught before the under-2000 delegation; it sends the actor
        // home through enterHome.
        if (state < 2000 && state != GrandpaArtistState.HOUSE) {
            super.applyState(state, param)
            return
        }
        // State and param are stored first because the ACTION lookup and update2 read them back
        // through the getters.
        setCurrentState(state)
        setCurrentParam(param)
        when (state) {
            GrandpaArtistState.HOUSE -> enterHome()
            // The param is an index into animationNames, so ACTION variants must stay in 0..36.
            GrandpaArtistState.ACTION -> playAnimation(
                0,
                animationNames[getCurrentParam()],
                false
            )

            else -> {}
        }
    }

    /**
     * Walk animations (indices 2–5 and monalisa walk2 at 21) move at walk speed times walk time
     * scale. Any other playing animation defers to the base rule, and an empty track 0 or a
     * nameless entry gives 0.
     */
    override fun getMoveSpeed(): Float {
        val entry = getSpineObject().state.getCurrent(0)
        if (entry != null) {
            val animationName = entry.animationName
            if (animationName != null) {
                if (animationNames.slice(2..5).contains(animationName) ||
                    animationName == animationNames[21]
                ) {
                    return getWalkSpeed() * getWalkTimeScale()
                }
                return super.getMoveSpeed()
            }
        }
        return 0f
    }

    /**
     * Returns 0, a cut with no blend, for these transitions: from nothing into artist/start, into
     * home_out or either home_in, and summer_tree finish into its walk2. It also returns 0 for
     * anything leaving monalisa/start and any move into or out of monalisa/finish; all other pairs
     * use the base duration.
     */
    override fun getBlendDuration(cur: String, next: String): Float {
        if (cur == "" && next == animationNames[6]) return 0f

        if (next == animationNames[0]) return 0f

        if (next == animationNames[1] || next == animationNames[20]) return 0f

        if (cur == animationNames[7] && next == animationNames[3]) return 0f

        if (cur == animationNames[21] && next == animationNames[22]) return 0f

        if (cur == animationNames[36]) return 0f

        if (cur == animationNames[22] || next == animationNames[22]) return 0f

        return super.getBlendDuration(cur, next)
    }

    /**
     * Outside mode 1 it queues start (6), then for each of six paint stages an optional idle
     * (1-in-3 chance) before the paint, then finish (7). For example, index 2 may add ACTION 16
     * (idle_3) before ACTION 10 (paint_3). Every mode then ends with the same walk and HOUSE
     * (500), which calls enterHome.
     */
    override fun decideNextAction() {
        // An interaction from an earlier approval is dropped before the routine is rebuilt.
        pendingInteraction?.cancel()
        pendingInteraction = null
        if (mode != 1) {
            addStep(GrandpaArtistState.ACTION, 6)
            for (index in 0..5) {
                if (getRandom().nextInt(3) == 0) {
                    addStep(GrandpaArtistState.ACTION, 14 + index)
                }
                addStep(GrandpaArtistState.ACTION, 8 + index)
            }

            // finish
            addStep(GrandpaArtistState.ACTION, 7)
            addStep(14, 9)
        }
        addStep(1, 2)

        addState(18)
        addState(500)
        addState(5)
    }

    public override fun getStateName(state: Int): String {
        return when (state) {
            GrandpaArtistState.ACTION -> "ACTION"
            else -> super.getStateName(state)
        }
    }

    /**
     * Also clears the companion answer and stops listening, so a later onEnter sends a fresh
     * request.
     */
    override fun reset() {
        super.reset()
        pendingInteraction?.cancel()
        interactionFlag = 0
        getEventBus().unsubscribe(this)
    }

    /**
     * Subscribing comes before the request is dispatched so that a response to it can reach
     * handleInteractionEvent.
     */
    override fun onEnter() {
        addStep(1001, 0)
        addStep(1002, 0)
        if (mode == 1) {
            getEventBus().subscribe("interaction_response", this)
            getEventBus().dispatch(EventBus.Event("interaction_request", this, getInteractionArea()))
            // Mode 1 survives only in start mode 2 or if interactionFlag is already nonzero right
            // after the request.
            if (!isStartMode(2) && interactionFlag == 0) {
                mode = 0
            }
        }
        // Mode 1 stands 20 units lower in Z than point 7.
        val stageOffset = (if (mode == 1) Vector2(0f, -20f) else Vector2(0f, 0f))

        // Start mode 1 places the actor directly at point 7 plus the offset. Otherwise the actor
        // walks in, and the negated offset becomes step params, e.g. (0, -20) gives
        // TRANSLATE_BEGIN 0 and TRANSLATE_END 20.
        if (isStartMode(1)) {
            val start = umbrella().getPoint(7).getPosition().add(stageOffset)
            val firstPoint = start.getData()
            actor.worldX = firstPoint[0]
            actor.worldZ = firstPoint[1]
        } else {
            addState(18)
            addStep(501, 1)
            if (mode == 1) {
                addStep(14, 9)
                addStep(AnimationState.TRANSLATE_BEGIN, -stageOffset.getData()[0].toInt())
                addStep(AnimationState.TRANSLATE_END, -stageOffset.getData()[1].toInt())
                addStep(AnimationState.BRING_TO_FRONT, 7)
            } else {
                addStep(14, 9)
                addStep(14, 7)
            }
        }

        super.onEnter()
    }

    override fun update2(deltaTime: Long) {
        super.update2(deltaTime)
        val dt = deltaTime.toFloat() / 1000f

        when (getCurrentState()) {
            1, 10, 11 -> {
                // While walking (states 1, 10, 11) in direction 2 toward point 9, a Z above the
                // point's Z decays exponentially toward it. With dt 0.1 s the gap shrinks by
                // exp(-0.05) ≈ 0.951, so 10 becomes about 9.5, and Z never crosses below the
                // target.
                if (getDirection() == 2) {
                    if (getWalkTarget().getPointIndex() == 9) {
                        val point = umbrella().getPoint(9).getPosition()
                        if (actor.worldZ > point.getData()[1]) {
                            // Ease the depth towards the point's depth.
                            val target = point.getData()[1]
                            actor.worldZ = target + (actor.worldZ - target) * exp(-dt * 0.5f)
                        }
                    }
                }
            }

            GrandpaArtistState.ACTION -> {
                updateAnimation(0, dt) {
                    // After monalisa/start (param 36) the actor stops and turns to the opposite
                    // direction.
                    if (getCurrentParam() == 36) {
                        val velocity = getVelocity()
                        velocity.getData()[0] = 0f
                        velocity.getData()[1] = 0f
                        velocity.getData()[2] = 0f
                        setDirection(Directions.opposite(getDirection()))
                        applyDirection()
                    }
                }
            }
        }
    }

    /**
     * Always picks index 0.
     */
    override fun pickRandomIndex(): Int {
        return 0
    }

    override fun onEvent(event: Any) {
        // The cast throws ClassCastException for any event object that is not an EventBus.Event.
        handleInteractionEvent(event as EventBus.Event)
    }

    /**
     * In the walk stage, facing right below speed 20 uses artist/walk when direction is 1, else
     * the mode's walk2. At speed 20 or more, right uses diagonal_walk_45 and left uses
     * diagonal_walk_from_45; other stages defer to the base.
     */
    override fun getMoveAnimation(walkSpeed: Float, isRight: Boolean): String {
        if (stage() == "walk") {
            if (isRight) {
                return if (walkSpeed < 20) {
                    if (getDirection() == 1) animationNames[2] else if (mode == 1) animationNames[21] else animationNames[3]
                } else {
                    animationNames[4]
                }
            }
            return if (walkSpeed < 20) {
                animationNames[2]
            } else {
                animationNames[5]
            }
        }
        return super.getMoveAnimation(walkSpeed, isRight)
    }

    /**
     * Walk animations return the walk time scale, every other listed name returns speed, and
     * unlisted names use the base value.
     */
    override fun getAnimationDuration(track: Int, animationName: String): Float {
        if (animationNames.slice(2..5).contains(animationName)) {
            return getWalkTimeScale()
        }
        if (animationName in animationNames) {
            return speed
        }
        return super.getAnimationDuration(track, animationName)
    }

    fun handleInteractionEvent(event: EventBus.Event) {
        if (DebugFlags.enabled && isDebugEnabled()) {
            Logger.i("===" + actor.name + ".onEvent(" + event.type() + ")")
        }

        when (event.type()) {
            "interaction_response" -> {
                // checkNotNull throws IllegalStateException when the response has no sender.
                val sender = checkNotNull(event.sender())
                // Only answers from the scene's companion actor count. Any value is stored, and
                // only 1 builds a PaintInteraction with that sender.
                if (sender.actor == getScene().getCompanionActor()) {
                    val approve = event.value()
                    interactionFlag = approve
                    if (approve == 1) {
                        pendingInteraction =
                            PaintInteraction(this, sender, InteractionTask.Kind.NONE)
                    }
                }
            }
        }
    }

    /**
     * The first element follows mode (monalisa or summer_tree home_in); the second is the same in
     * both modes.
     */
    override fun getEntryAnimations(variant: Int): Pair<String, String> {
        return if (mode == 1) Pair(animationNames[20], "artist/home_in")
        else Pair(animationNames[1], "artist/home_in")
    }

    /**
     * Turns the actor to direction 1 first. require throws IllegalArgumentException when
     * isFacingLeft is false, so callers must pass true.
     */
    override fun getExitAnimations(isFacingLeft: Boolean): Pair<String, String> {
        setDirection(1)
        applyDirection()
        require(isFacingLeft)
        return Pair(
            if (isFacingLeft) animationNames[0] else "",
            "artist/home_out"
        )
    }

    /**
     * ACTION sits at the 2000 threshold, so applyState handles it locally; HOUSE is below it and
     * is intercepted explicitly.
     */
    object GrandpaArtistState {
        const val ACTION = 2000
        const val HOUSE = 500
    }

    /**
     * Step ids that onEnter queues with offset-derived params; the snowman script queues the same
     * numbers as raw literals.
     */
    object AnimationState {
        const val TRANSLATE_BEGIN = 12
        const val TRANSLATE_END = 13
        const val BRING_TO_FRONT = 11
    }
}
