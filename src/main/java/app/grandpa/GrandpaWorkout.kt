/*
 * Drives an elderly character through a randomized workout made of numbered states, each tied to a
 * Spine animation on track 0. onEnter picks a start point, queues placement and outfit states,
 * then queues one of three exercise programs chosen by the variant and a closing sequence.
 * applyState handles state numbers from START_PRESS upward by playing animations, and passes lower
 * numbers to HomeCharacter. update2 advances track 0 for the exercise states and moves the actor
 * along X during the two moonwalk states. MOONWALK_R must run before MOONWALK_L because it records
 * the base position that both use.
 */
package app.grandpa

import util.DebugFlags
import util.Logger
import platform.PlatformInfo
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import mood.Mood
import math.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import rs.lib.mp.gl.actor.Actor

/**
 * The variant selects the program queued in onEnter: WORKOUT, RANDOM_EXERCISE or LOTOS. The mood
 * sets which outfit state is dispatched, and flags decide whether the actor is placed directly or
 * walks to its spot.
 */
class GrandpaWorkout(
    controller: SceneController,
    actor: Actor,
    private val variant: Int,
    private val mood: Mood,
    flags: Int = 0
) : HomeCharacter("grandpa_workout", controller, actor, flags) {

    /**
     * Set by the MOONWALK_R and MOONWALK_L branches of applyState and read by update2 in those
     * states. Reading it before either state has run throws, because it is lateinit.
     */
    private lateinit var trackMoonwalk: SpineTrackEntry
    /**
     * Actor position captured when MOONWALK_R starts. MOONWALK_L reuses it, so both walks share
     * the same 70-unit span.
     */
    private var basePosition = Vector2()
    /**
     * Inverse of the current time scale, recomputed every update2. For example, a time scale of 2
     * gives 0.5, which getAnimationDuration then returns for the fitness animations.
     */
    private var timeScale2 = 1f

    /**
     * Code elsewhere in this class refers to these entries by position, such as animNames[15] for
     * press_start and [0] to [2] for the wheel phases. Inserting or reordering entries changes
     * which animation each state plays. Index 4 is the sweat clip requested by RANDOM with
     * parameter 4.
     */
    private val animNames = arrayOf<String>(
        "fitness/wheel/wheel_idle", // 0
        "fitness/wheel/wheel_start", // 1
        "fitness/wheel/wheel_finish", // 2
        "fitness/lotos_face_finish", // 3
        "mini_scene/sweat",
        "fitness/headstand",
        "fitness/workout_1",
        "fitness/workout_2",
        "fitness/workout_3",
        "fitness/workout_4",
        "fitness/press_finish",
        "fitness/workout_plank_finish",
        "fitness/slopes",
        "fitness/sit_up1",
        "fitness/moon_walk",
        "fitness/press_start",
        "fitness/workout_plank_start",
        "fitness/breath_after_workout",
        "fitness/lotos_position_start",
        "fitness/lotos_position_idle",
        "fitness/lotos_position_finish",
        "fitness/lotos_face_start",
        "fitness/lotos_face_idle",
        "fitness/lotos_face_idle_levetation"
    )

    /**
     * Queues all seven exercises once each, in shuffled order. Before most exercises it queues
     * state 502, with a parameter of 0 or 1 that may be random. The call counts come from rnd, but
     * the shuffle uses Kotlin's default Random.
     */
    private fun queueRandomExercise() {
        // Every call seeds a new generator from PlatformInfo.seed(). Equal seeds therefore produce
        // the same repetition counts and sweat choices.
        val rnd = Random(PlatformInfo.seed())

        val exercises = (0..6).shuffled()
        for (i in 0 until exercises.size) {
            val action = exercises[i]
            when (action) {
                0 -> {
                    queueState(502, rnd.nextInt(2))
                    queueState(GrandpaWorkout.Companion.START_PRESS, 0)
                    // The upper bound is exclusive, so the press repeats 3 to 6 times between its
                    // start and stop states.
                    val times = rnd.nextInt(3, 7)
                    for (k in 0 until times) {
                        queueState(GrandpaWorkout.Companion.PRESS, 0)
                    }
                    queueState(GrandpaWorkout.Companion.STOP_PRESS, 0)
                }

                1 -> {
                    queueState(502, rnd.nextInt(2))
                    queueState(GrandpaWorkout.Companion.PLANK_START, 0)
                    // Gives 2 to 5 plank holds.
                    val times = rnd.nextInt(2, 6)
                    for (k in 0 until times) {
                        queueState(GrandpaWorkout.Companion.PLANK_IDLE, 0)
                    }
                    queueState(GrandpaWorkout.Companion.PLANK_STOP, 0)
                }

                2 -> {
                    queueState(502, rnd.nextInt(2))
                    queueState(GrandpaWorkout.Companion.SLOPES, 0)
                }

                3 -> {
                    // Gives 1 or 2. Both WHEEL states receive the same count, and the first
                    // follows 502 with parameter 1 while the second follows 502 with parameter 0.
                    val times = rnd.nextInt(1, 3)
                    queueState(502, 1)
                    queueState(GrandpaWorkout.Companion.WHEEL, times)
                    queueState(502, 0)
                    queueState(GrandpaWorkout.Companion.WHEEL, times)
                }

                4 -> {
                    queueState(502, rnd.nextInt(2))
                    queueState(GrandpaWorkout.Companion.SIT_UP, 0)
                }

                5 -> {
                    // The moonwalk always follows 502 with parameter 0, and the right walk is
                    // queued before the left so basePosition is set first.
                    queueState(502, 0)
                    queueState(GrandpaWorkout.Companion.MOONWALK_R, 0)
                    queueState(GrandpaWorkout.Companion.MOONWALK_L, 0)
                }

                6 -> {
                    queueState(502, rnd.nextInt(2))
                    queueState(GrandpaWorkout.Companion.HEADSTAND, 0)
                }
            }
            // No sweat follows the first exercise. After each later one, nextFloat() above 0.4
            // gives about a 60% chance of queuing RANDOM with the sweat index.
            if (i >= 1) {
                if (rnd.nextFloat() > 0.4f) {
                    queueState(
                        GrandpaWorkout.Companion.RANDOM,
                        4
                    ) // sweat
                }
            }
        }

        // BREATH is dispatched rather than queued, after all exercise states have been queued.
        dispatch(GrandpaWorkout.Companion.BREATH)
    }

    /**
     * Queues WORKOUT1 to WORKOUT4 once each in shuffled order. Each follows state 502 with a
     * parameter of 0 or 1, and there is the same roughly 60% sweat chance after every exercise but
     * the first. Unlike queueRandomExercise, it draws from random() and not from a seeded
     * generator.
     */
    private fun queueWorkouts() {
        val workouts = (0..3).shuffled()
        for (i in 0 until workouts.size) {
            val action = workouts[i]
            when (action) {
                0 -> {
                    queueState(502, random().nextInt(2))
                    queueState(GrandpaWorkout.Companion.WORKOUT1, 0)
                }
                1 -> {
                    queueState(502, random().nextInt(2))
                    queueState(GrandpaWorkout.Companion.WORKOUT2, 0)
                }
                2 -> {
                    queueState(502, random().nextInt(2))
                    queueState(GrandpaWorkout.Companion.WORKOUT3, 0)
                }
                3 -> {
                    queueState(502, random().nextInt(2))
                    queueState(GrandpaWorkout.Companion.WORKOUT4, 0)
                }
            }
            if (i >= 1) {
                if (random().nextFloat() > 0.4f) {
                    queueState(GrandpaWorkout.Companion.RANDOM, 4) // sweat
                }
            }
        }

        dispatch(GrandpaWorkout.Companion.BREATH)
    }

    /**
     * Queues both lotus routines in shuffled order, each as a start, 4 or 5 idle loops and a
     * finish. It adds no sweat and no BREATH.
     */
    private fun queueLotosSequence() {
        val rnd = Random(PlatformInfo.seed())

        val selectedExercises = (0..1).shuffled().take(2)
        for (action in selectedExercises) {
            when (action) {
                0 -> {
                    queueState(GrandpaWorkout.Companion.LOTOS1_START, 0)
                    val times = rnd.nextInt(4, 6)
                    for (k in 0 until times) {
                        queueState(GrandpaWorkout.Companion.LOTOS1_IDLE, 0)
                    }
                    queueState(GrandpaWorkout.Companion.LOTOS1_STOP, 0)
                }

                1 -> {
                    queueState(GrandpaWorkout.Companion.LOTOS2_START, 0)
                    val times = rnd.nextInt(4, 6)
                    for (k in 0 until times) {
                        queueState(GrandpaWorkout.Companion.LOTOS2_IDLE, 0)
                    }
                    // Values 0 to 7 out of 0 to 9 give an 8-in-10 chance of the levitation clip.
                    // Otherwise one more idle loop is added.
                    if (rnd.nextInt(10) < 8) {
                        queueState(GrandpaWorkout.Companion.LOTOS2_FLY, 0)
                    } else {
                        queueState(GrandpaWorkout.Companion.LOTOS2_IDLE, 0)
                    }
                    queueState(GrandpaWorkout.Companion.LOTOS2_STOP, 0)
                }
            }
        }

    }

    /**
     * Stores stateId and stateParam, then plays the animation for the state on track 0. Most start
     * states also reset the transform position to the origin.
     */
    override fun applyState(state: Int, param: Int) {
        if (DebugFlags.enabled && isLogEnabled) {
            Logger.info("===${actor.name}.setState(${getStateName(state)}, $param)")
        }
        // Every state below 2000, such as 502, 1001 or the placement states, is handled by
        // HomeCharacter and does not update the fields below here.
        if (state < GrandpaWorkout.Companion.START_PRESS) {
            super.applyState(state, param)
            return
        }

        stateId = state
        stateParam = param

        when (state) {
            GrandpaWorkout.Companion.START_PRESS -> {
                playAnimation(0, animNames[15], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.STOP_PRESS -> playAnimation(0, animNames[10], false, true)
            GrandpaWorkout.Companion.PRESS -> playAnimation(0, "fitness/press_anmation", false, true)

            GrandpaWorkout.Companion.BREATH -> {
                playAnimation(0, animNames[17], false, true)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.PLANK_START -> {
                playAnimation(0, animNames[16], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.PLANK_IDLE -> playAnimation(0, "fitness/workout_plank_idle", false, true)
            GrandpaWorkout.Companion.PLANK_STOP -> playAnimation(0, animNames[11], false, true)

            GrandpaWorkout.Companion.WORKOUT1 -> {
                playAnimation(0, animNames[6], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.WORKOUT2 -> {
                playAnimation(0, animNames[7], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.WORKOUT3 -> {
                playAnimation(0, animNames[8], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.WORKOUT4 -> {
                playAnimation(0, animNames[9], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.SLOPES -> {
                playAnimation(0, animNames[12], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.WHEEL -> {
                transform().setPosition(Vector2(0f))
                playAnimation(0, animNames[1], false)
                // The loop count comes from abs(animIndex) and not from param. Wheel start, that
                // many idle loops and wheel finish are requested in sequence.
                for (i in 0 until abs(animIndex)) {
                    playAnimation(0, animNames[0], false, true)
                }
                playAnimation(0, animNames[2], false, true)
            }

            GrandpaWorkout.Companion.SIT_UP -> {
                playAnimation(0, animNames[13], false)
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.MOONWALK_R -> {
                // Records the start point before the transform is reset. update2 interpolates from
                // this value.
                basePosition = currentPosition()
                trackMoonwalk = playAnimation(0, animNames[14], false)
                    ?: throw IllegalStateException("Required value was null.")
                val rotationEntry = playAnimation(0, "rotation/0", false, true)
                // When the rotation clip completes, the callback sets stage 2, stops playback and
                // enters state 3. The left walk does the same but sets stage 1.
                rotationEntry?.runOnComplete {
                    setStage(2)
                    stopPlayback()
                    enterState(3)
                }
                transform().setPosition(Vector2(0f))
            }

            GrandpaWorkout.Companion.MOONWALK_L -> {
                trackMoonwalk = playAnimation(0, animNames[14], false, true)
                    ?: throw IllegalStateException("Required value was null.")
                val rotationEntry = playAnimation(0, "rotation/0", false, true)
                rotationEntry?.runOnComplete {
                    setStage(1)
                    stopPlayback()
                    enterState(3)
                }
            }

            GrandpaWorkout.Companion.HEADSTAND -> {
                playAnimation(0, animNames[5], false)
            }

            GrandpaWorkout.Companion.LOTOS1_START -> {
                playAnimation(0, animNames[18], false)
                transform().setPosition(Vector2(0f))
            }
            GrandpaWorkout.Companion.LOTOS1_IDLE -> playAnimation(0, animNames[19], false, true)
            GrandpaWorkout.Companion.LOTOS1_STOP -> playAnimation(0, animNames[20], false, true)
            GrandpaWorkout.Companion.LOTOS2_START -> {
                playAnimation(0, animNames[21], false)
                transform().setPosition(Vector2(0f))
            }
            GrandpaWorkout.Companion.LOTOS2_IDLE -> playAnimation(0, animNames[22], false, true)
            GrandpaWorkout.Companion.LOTOS2_FLY -> playAnimation(0, animNames[23], false, true)

            GrandpaWorkout.Companion.LOTOS2_STOP -> {
                playAnimation(0, animNames[3], false, true)
            }
            GrandpaWorkout.Companion.RANDOM -> {
                // Plays the animNames entry at animIndex, which onEnter's programs request through
                // parameter 4 for the sweat clip.
                playAnimation(0, animNames[animIndex], false)
            }
        }

    }

    /**
     * Any animation in animNames is replaced by "rotation/0" when used as a walk animation. Other
     * names follow the base mapping.
     */
    override fun mapWalkAnimation(walkAnim: String, carry: Boolean): String? {
        return if (walkAnim in animNames) {
            "rotation/0"
        } else {
            super.mapWalkAnimation(walkAnim, carry)
        }
    }

    /**
     * Speed depends on the clip playing on track 0 and on its fraction played, trackTime divided
     * by trackDuration. Wheel idle moves at twice the base speed and wheel start at half. Wheel
     * finish moves at twice the base speed until 60% of the clip has played, then stops: at 0.5 it
     * returns twice the base speed, and at 0.7 it returns 0. With no current entry or name it
     * returns 0.
     */
    override fun getMoveSpeed(): Float {
        val current = spine.state.getCurrent(0) ?: return 0f
        val animName = current.animationName ?: return 0f
        val animationTime = current.trackTime / current.trackDuration

        val isFirst = animName == animNames[0]
        return if (isFirst) {
            baseSpeed() * 2f
        } else if (animName == animNames[1]) {
            baseSpeed() * 0.5f
        } else if (animName == animNames[2]) {
            if (animationTime < 0.6f) {
                baseSpeed() * 2f
            } else {
                0f
            }
        } else {
            super.getMoveSpeed()
        }
    }

    /**
     * The empty override means this class chooses no next action here. Its behaviour comes from
     * the states queued in onEnter.
     */
    override fun decideNextAction() {
    }

    /**
     * Rejects the lotus clips and lotos_face_finish as base animations. All other names are
     * decided by the superclass.
     */
    override fun isBaseAnimAllowed(baseAnim: String): Boolean {
        if (listOf(
                animNames[3],
                animNames[18],
                animNames[19],
                animNames[20],
                animNames[21],
                animNames[22],
                animNames[23]
            )
                .contains(baseAnim)
        ) {
            return false
        }
        return super.isBaseAnimAllowed(baseAnim)
    }

    /**
     * Names the states from 2000 to 2024 for the debug log in applyState. Any other number falls
     * through to the superclass.
     */
    override fun getStateName(state: Int): String {
        return when (state) {
            START_PRESS -> "START_PRESS"
            STOP_PRESS -> "STOP_PRESS"
            PRESS -> "PRESS"
            BREATH -> "BREATH"
            PLANK_START -> "PLANK_START"
            PLANK_IDLE -> "PLANK_IDLE"
            PLANK_STOP -> "PLANK_STOP"
            WORKOUT1 -> "WORKOUT1"
            WORKOUT2 -> "WORKOUT2"
            WORKOUT3 -> "WORKOUT3"
            WORKOUT4 -> "WORKOUT4"
            WHEEL -> "WHEEL"
            SLOPES -> "SLOPES"
            SIT_UP -> "SIT_UP"
            MOONWALK_R -> "MOONWALK_R"
            MOONWALK_L -> "MOONWALK_L"
            LOTOS1_START -> "LOTOS1_START"
            LOTOS1_IDLE -> "LOTOS1_IDLE"
            LOTOS1_STOP -> "LOTOS1_STOP"
            LOTOS2_START -> "LOTOS2_START"
            LOTOS2_IDLE -> "LOTOS2_IDLE"
            LOTOS2_STOP -> "LOTOS2_STOP"
            HEADSTAND -> "HEADSTAND"
            LOTOS2_FLY -> "LOTOS2_FLY"
            else -> super.getStateName(state)
        }
    }

    /**
     * For the LOTOS variant, spot 8 is chosen half the time, spot 9 a quarter and an offset from
     * spot 0 a quarter. Other variants choose spot 9 or the offset equally.
     */
    override fun onEnter() {
        var placePos = Vector2(0f)
        var placeIndex = 0
        if (variant == GrandpaWorkout.Companion.LOTOS && random().nextInt(2) == 0) {
            placeIndex = 8
        } else if (random().nextInt(2) == 0) {
            placeIndex = 9
        } else {
            // Scale factor from 0.2 to 0.5; for example, 0.35 places the actor 35% of the way from
            // p0 to p2.
            val dx = 0.2f + 0.3f * random().nextFloat()
            val p0 = umbrella.pointAt(0).copy()
            val p2 = umbrella.pointAt(2).copy()
            // This is an offset, not a point. Later it is added to pointAt(placeIndex), and
            // placeIndex is still 0 in this branch, so the result lies between points 0 and 2.
            placePos = (p2 - p0) * dx
        }

        // The outfit state follows 1001 according to the mood kind: 1003, 1004 or 1005.
        queueState(1001, 0)
        when (mood.kind()) {
            Mood.Kind.NAKED -> dispatch(1003)

            Mood.Kind.HEADBAND -> dispatch(1004)

            Mood.Kind.WINTER_HAT -> dispatch(1005)
        }

        // With flag 1 set, the actor is placed at once, and the vector's y becomes the world Z.
        // Otherwise states 12, 13 and 15 are queued with the negated offset, truncated to Int, and
        // the spot index.
        if (hasFlag(1)) {
            val dp = umbrella.pointAt(placeIndex).copy() + placePos
            actor.setWorldX(dp.x)
            actor.setWorldZ(dp.y)
        } else {
            dispatch(18)
            dispatch(501)
            // State 1009 is dispatched only when the mood needs cover and the character is not
            // blocked.
            if (mood.needsCover() && !isBlocked) {
                dispatch(1009)
            }
            queueState(12, -placePos.x.toInt())
            queueState(13, -placePos.y.toInt())
            queueState(15, placeIndex)
        }

        // The exercise program is queued after the placement states and before the closing states
        // 14, 500 and 5. super.onEnter runs last, after everything has been queued.
        when (variant) {
            GrandpaWorkout.Companion.WORKOUT -> queueWorkouts()
            GrandpaWorkout.Companion.RANDOM_EXERCISE -> queueRandomExercise()
            GrandpaWorkout.Companion.LOTOS -> queueLotosSequence()
        }
        queueState(14, 2)
        dispatch(18)
        queueState(500, 0)
        queueState(5, 0)
        super.onEnter()
    }

    override fun update2(dt: Long) {
        super.update2(dt)

        // Refreshed each frame, so a time-scale change affects getAnimationDuration from the next
        // update onward.
        timeScale2 = 1f / getTimeScale()

        // dt is in milliseconds. For example, 16 ms advances track 0 by 0.016 s.
        val seconds = dt / 1000f
        val state = currentState()
        when (state) {
            GrandpaWorkout.Companion.START_PRESS,
            GrandpaWorkout.Companion.STOP_PRESS,
            GrandpaWorkout.Companion.PRESS,
            GrandpaWorkout.Companion.BREATH,
            GrandpaWorkout.Companion.PLANK_IDLE,
            GrandpaWorkout.Companion.PLANK_START,
            GrandpaWorkout.Companion.PLANK_STOP,
            GrandpaWorkout.Companion.SLOPES,
            GrandpaWorkout.Companion.SIT_UP,
            GrandpaWorkout.Companion.WHEEL,
            GrandpaWorkout.Companion.WORKOUT1,
            GrandpaWorkout.Companion.WORKOUT2,
            GrandpaWorkout.Companion.WORKOUT3,
            GrandpaWorkout.Companion.WORKOUT4,
            GrandpaWorkout.Companion.HEADSTAND,
            GrandpaWorkout.Companion.LOTOS1_START,
            GrandpaWorkout.Companion.LOTOS1_IDLE,
            GrandpaWorkout.Companion.LOTOS1_STOP,
            GrandpaWorkout.Companion.LOTOS2_START,
            GrandpaWorkout.Companion.LOTOS2_IDLE,
            GrandpaWorkout.Companion.LOTOS2_STOP,
            GrandpaWorkout.Companion.RANDOM,
            LOTOS2_FLY -> updateTrack(0, seconds)
            GrandpaWorkout.Companion.MOONWALK_R -> {
                val start = basePosition
                val end = start.offsetBy(Vector2(70f, 0f))
                val time = trackMoonwalk.trackTime
                // progress of the moonwalk animation, clamped to 0..1
                val progress = min(max(time / (trackMoonwalk.trackRemainingTime + time), 0f), 1f)
                val bx = start.x
                actor.setWorldX(bx + (end.x - bx) * progress)
            }

            GrandpaWorkout.Companion.MOONWALK_L -> {
                val start = basePosition
                val end = start.offsetBy(Vector2(70f, 0f))
                val time = trackMoonwalk.trackTime
                // progress of the moonwalk animation, clamped to 0..1
                val progress = min(max(time / (trackMoonwalk.trackRemainingTime + time), 0f), 1f)
                val tx = end.x
                // Runs the same span in reverse, from basePosition plus 70 back toward
                // basePosition.
                actor.setWorldX(tx + (start.x - tx) * progress)
            }

        }

    }

    /**
     * For the listed fitness clip names, this returns timeScale2 instead of the base result. Other
     * names use HomeCharacter's value.
     */
    override fun getAnimationDuration(trackIndex: Int, name: String): Float {
        when (name) {
            "fitness/wheel" -> return timeScale2
            "fitness/press_anmation" -> return timeScale2
            "fitness/slopes" -> return timeScale2
            "fitness/sit_up1" -> return timeScale2
            "fitness/workout_1" -> return timeScale2
            "fitness/workout_2" -> return timeScale2
            "fitness/workout_3" -> return timeScale2
            "fitness/workout_4" -> return timeScale2
            "fitness/workout_plank_start" -> return timeScale2
            "fitness/workout_plank_finish" -> return timeScale2
            "fitness/press_finish" -> return timeScale2
            "fitness/press_start" -> return timeScale2
            "fitness/moon_walk" -> return timeScale2
            "fitness/headstand" -> return timeScale2
        }
        return super.getAnimationDuration(trackIndex, name)
    }

    companion object {
        /**
         * State numbers start at 2000 because applyState sends every lower number to the
         * superclass.
         */
        const val START_PRESS = 2000
        const val STOP_PRESS = 2001
        const val PRESS = 2002
        const val BREATH = 2003
        const val PLANK_START = 2004
        const val PLANK_IDLE = 2005
        const val PLANK_STOP = 2006
        const val WORKOUT1 = 2007
        const val WORKOUT2 = 2008
        const val WORKOUT3 = 2009
        const val WORKOUT4 = 2010
        const val SLOPES = 2011
        const val WHEEL = 2012
        const val SIT_UP = 2013
        const val MOONWALK_R = 2014
        const val MOONWALK_L = 2015

        const val LOTOS1_START = 2016
        const val LOTOS1_IDLE = 2017
        const val LOTOS1_STOP = 2018
        const val LOTOS2_START = 2019
        const val LOTOS2_IDLE = 2020
        const val LOTOS2_FLY = 2021
        const val LOTOS2_STOP = 2022
        const val HEADSTAND = 2023
        const val RANDOM = 2024

        /**
         * Variant codes passed to the constructor. onEnter reads them to choose the exercise
         * program and the LOTOS-only spot 8.
         */
        const val WORKOUT = 0
        const val RANDOM_EXERCISE = 1
        const val LOTOS = 2
    }
}
