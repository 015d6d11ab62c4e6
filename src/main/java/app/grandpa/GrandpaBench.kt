/*
 * Drives a seated grandpa on a bench in one of four variants, chosen by `variant` 0 to 3: dozing
 * and idling, guitar, balalaika or reading. onEnter queues the walk to the seat, SIT and the
 * variant's opening clip. decideNextAction then refills the queue with ACTION states whose
 * argument indexes animNames, and applyState starts each clip together with any music or speech.
 * update2 advances track 0 and eases the height. Rain, a timeout, dog barks, road warnings, a
 * nearby grandma and interaction requests arrive through the event bus or watchFor and reshape the
 * queue.
 */
package app.grandpa

import rs.lib.mp.gl.actor.Actor
import mood.Mood
import events.EventBus
import interaction.InteractiveScript
import character.ActorUtils
import character.MoveController
import sound.SoundPlayback
import util.DebugFlags
import util.Logger
import kotlin.math.exp

class GrandpaBench(controller: SceneController, actor: Actor, private val variant: Int, private val mood: Mood, index: Int = 0) :
    ActorScript("grandpa_bench", controller, actor, index), EventBus.EventListener<Any> {
    /**
     * State ids start at 2000 so that applyState can hand every smaller id to the base script.
     */
    companion object {
        const val SIT: Int = 2000
        const val GETUP: Int = 2001
        const val ACTION: Int = 2002
        private const val BOOK_FEAR: Int = 2003
        private const val BOOK_SURPRISE: Int = 2004
        private const val LEAF_THROUGH: Int = 2005
    }

    private var rainStarted = false
    /**
     * Starts true so that update2 posts no book_fall before the first BOOK_FEAR. applyState clears
     * it on entering BOOK_FEAR, and update2 sets it again once the event is sent.
     */
    private var bookFallPlayed = true
    /**
     * Held loop from ACTION 9, 14 or 15. While it is non-null no second loop is started, and
     * update2 passes it to updateSound every frame.
     */
    private var musicLoop: SoundPlayback? = null

    /**
     * ACTION arguments index this array directly. Reordering or inserting entries changes which
     * clip, which sound and which queue rule each argument hits.
     */
    private val animNames = arrayOf(
        "bench/bench_sit",  // 0
        "bench/bench_idle_1",  // 1
        "bench/bench_idle_2",  // 2
        "bench/bench_idle_3",  // 3
        "bench/bench_idle_apple",  // 4
        "bench/bench_idle_feed_chicken",  // 5
        "bench/bench_sleep_start",  // 6
        "bench/bench_sleep_finish",  // 7
        "bench/bench_sleep",  // 8
        "balalayika/balalayka",  // 9
        "balalayika/balalayka_start",  // 10
        "balalayika/balalayka_finish",  // 11
        "guitar/guitar_start",  // 12
        "guitar/guitar_finish",  // 13
        "guitar/guitar",  // 14
        "guitar/guitar2",  // 15
        "reading/book_start",  // 16
        "reading/book_finish",  // 17
        "reading/book_idle",  // 18
        "reading/reaction_fear",  // 19
        "reading/reaction_surprise",  // 20
        "reading/reaction_thought",  // 21
        "reading/leaf_through",  // 22
        "bench/bench_sleep_reaction",  // 23
        "bench/bench_sleep_reaction2",  // 24
        "bench/bench_sleep_reaction3",  // 25
        "bench/bench_sleep_reaction4"
    )

    init {
        setInteractive(false)
        setWalkSpeed(0.65f)
        getWatchList().add(getController().getMainActor())
    }

    /**
     * Acts only while track 0 plays bench_sleep_start or bench_sleep. It then turns toward the
     * source for a timed 8000, clears everything queued, and queues sleep_finish, three
     * bench_idle_1 clips and command 3. In any other clip the call does nothing.
     */
    private fun reactTo(source: Actor) {
        val sleepAnims = arrayOf(animNames[6], animNames[8])
        if (sleepAnims.contains(getTrackAnimations()[0])) {
            setTimedTarget(MoveController.MoveMode.TARGET, source, 8000)
            clearQueue()
            queueState(ACTION, 7)
            queueState(ACTION, 1)
            queueState(ACTION, 1)
            queueState(ACTION, 1)
            queueCommand(3)
        }
    }

    override fun applyState(state: Int, param: Int) {
        if (DebugFlags.enabled && isLive) Logger.i("===" + actor.name + ".setState(" + getStateName(state) + ", " + param + ")")
        // Ids below 2000 belong to the base script and are passed on untouched.
        if (state < 2000) {
            super.applyState(state, param)
            return
        }

        setState(state)
        setStateArg(param)
        when (state) {
            SIT -> {
                // state - SIT is 0 here, so this plays the sit clip.
                playAnimation(0, animNames[state - SIT], false)
            }

            GETUP -> {
                // GETUP reuses the sit clip and only passes two extra playAnimation flags.
                playAnimation(0, animNames[0], false, false, true)
            }

            ACTION -> {
                // The start clips, 10 for balalaika and 12 for guitar, post a sticky music_play
                // event. The finish clips 11 and 13 remove it in the branch below.
                if (getStateArg() == 10 || getStateArg() == 12)
                    getEventBus().post(EventBus.Event("music_play", this, isSticky = true))
                // A loop starts only when none is held, so repeated guitar ACTIONs (14, 15) or
                // balalaika ACTIONs (9) share one sound.
                if (musicLoop == null && (getStateArg() >= 14 && getStateArg() <= 15))
                    musicLoop = startSound("village_guitar_loop.ogg", true)
                else if (musicLoop == null && getStateArg() == 9)
                    musicLoop = startSound("balalaika.ogg", true)
                else if (getStateArg() == 13 || getStateArg() == 11) {
                    getEventBus().removeEvents("music_play")
                    musicLoop?.stop()
                }
                // getStateArg() must lie in 0..26 because it indexes animNames without a check.
                playAnimation(0, animNames[getStateArg()], false)
            }

            BOOK_FEAR -> {
                // Re-arms the one-time book_fall event that update2 posts partway through
                // reaction_fear.
                bookFallPlayed = false
                playAnimation(0, animNames[19], false)
            }

            BOOK_SURPRISE -> {
                val phrase = arrayOf("nu_i_nu", "yo_mayo").random()
                playSound("ru/$phrase.ogg")
                playAnimation(0, animNames[20], false)
            }

            LEAF_THROUGH -> {
                // With a one-entry array, random() always picks leaf_through1. The sound starts
                // 1200L after the clip.
                val sound = arrayOf("leaf_through1").random()
                playSoundDelayed(1200L, "$sound.ogg")
                playAnimation(0, animNames[22], false)
            }
        }

    }

    /**
     * Called for actors registered through watchFor. Only grandma, watched within radius 100 in
     * onEnter, leads to reactTo.
     */
    override fun onTargetLinked(data: ActorUtils.Data) {
        val target = checkNotNull(data.actor)
        when (target.name) {
            "grandma" -> {
                reactTo(target)
            }
        }
    }

    override fun mapWalkAnimation(walkAnim: String, isInverted: Boolean): String? {
        if (walkAnim == animNames[0]) return if (isInverted) "rotation/0" else null
        return super.mapWalkAnimation(walkAnim, isInverted)
    }

    override fun getBlendDuration(cur: String, next: String): Float {
        // Sit to sit blends over 0.1, and any switch into bench_idle_apple cuts with no blend.
        if (cur == next && cur == animNames[0]) return 0.1f
        if (next == animNames[4]) return 0f
        return super.getBlendDuration(cur, next)
    }

    override fun decideNextAction() {
        // Variant 2 leaves after 30 of elapsed time and the others after 60 * 3 = 180. Rain ends
        // any variant at its next decision.
        val timeout = if (variant == 2) 30f else 60f * 3f
        if (rainStarted || getElapsedTime() > timeout) {
            // Each variant plays its closing clip first: sleep_finish, guitar_finish,
            // balalaika_finish or book_finish. The guitar and balalaika finish clips also stop the
            // music loop in applyState.
            when (variant) {
                0 -> queueState(ACTION, 7)
                1 -> queueState(ACTION, 13)
                2 -> queueState(ACTION, 11)
                3 -> queueState(ACTION, 17)
            }
            queueState(GETUP, 0)
            queueState(14, 2)
            queueCommand(18)
            queueState(500, 0)
            queueState(5, 0)
            return
        }


        when (variant) {
            0 -> {
                // pick == 0 starts a nap: sleep_start, a run of bench_sleep clips, then
                // sleep_finish. Any other pick plays one clip chosen by getDice().nextInt(1, 5).
                val pick = getDice().nextInt(5)
                if (pick == 0) {
                    queueState(ACTION, 6)
                    val nReactions = getDice().nextInt(8, 12)
                    // 0..nReactions is inclusive, so nReactions + 1 sleep clips are queued. A roll
                    // of 8 gives 9.
                    for (i in 0..nReactions) {
                        queueState(ACTION, 8)
                    }
                    queueState(ACTION, 7)
                } else {
                    queueState(ACTION, getDice().nextInt(1, 5))
                }
            }

            1 -> {
                // 12 + instrument selects a guitar clip. For example, 2 gives 14 (guitar) and 3
                // gives 15 (guitar2), and both keep the guitar loop running.
                val instrument = getDice().nextInt(2, 4)
                val repeats = getDice().nextInt(2, 5)
                for (i in 0..repeats) {
                    queueState(ACTION, 12 + instrument)
                }
            }

            2 -> {
                val repeats = getDice().nextInt(2, 5)
                for (i in 0..repeats) {
                    queueState(ACTION, 9)
                }
            }

            // Each pass queues book_idle and a page turn, then a roll adds a reaction. Case 0
            // queues fear, 1 or 2 surprise, 3 or 4 the thought clip, and any other value nothing.
            3 -> {
                val repeats = getDice().nextInt(7, 10)
                for (i in 0..repeats) {
                    queueState(ACTION, 18)
                    queueCommand(LEAF_THROUGH)
                    val case = getDice().nextInt(16)
                    when (case) {
                        0 -> queueCommand(BOOK_FEAR)
                        1, 2 -> queueCommand(BOOK_SURPRISE)
                        3, 4 -> queueState(ACTION, 21)
                        else -> {}
                    }
                }
            }
        }

    }

    override fun isBaseAnimAllowed(baseAnim: String): Boolean {
        // The sleep clips, the reading idle, the reading reactions and the four sleep reactions
        // are excluded from the base animation.
        val toFlipped = listOf<String>(
            animNames[6],
            animNames[7],
            animNames[8],
            animNames[18],
            animNames[19],
            animNames[20],
            animNames[21],
            animNames[23],
            animNames[24],
            animNames[25],
            animNames[26]
        )
        return if (toFlipped.contains(baseAnim)) false else super.isBaseAnimAllowed(baseAnim)
    }

    override fun getStateName(state: Int): String {
        when (state) {
            SIT -> return "SIT"
            GETUP -> return "GETUP"
            ACTION -> return "ACTION"
            BOOK_FEAR -> return "BOOK_FEAR"
            BOOK_SURPRISE -> return "BOOK_SURPRISE"
            LEAF_THROUGH -> return "LEAF_THROUGH"
        }
        return super.getStateName(state)
    }

    /**
     * Stops the music before the base reset. It then removes the sticky music_play event and the
     * bus subscription, so a reset script receives no more scene events.
     */
    override fun reset() {
        musicLoop?.stop()
        super.reset()
        getEventBus().removeEvents("music_play")
        getEventBus().unsubscribe(this)
    }

    /**
     * Queued items run in this order: the two base states, then either direct placement (flag 1)
     * or the walking sequence, then SIT and the variant's opening clip.
     */
    override fun onEnter() {
        queueState(1001, 0)
        queueState(1002, 0)
        // Per-actor seating offset, added to the x of picnic entry 34 both when placing directly
        // and when queuing state 12.
        val offset = getController().getSeating().getOffset(actor)
        if (hasFlag(1)) {
            val w = getPicnic().getName(34).getLocation()
            actor.worldX = w.getValues()[0] + offset
            actor.worldZ = w.getValues()[1]
        } else {
            queueCommand(18)
            queueCommand(501)
            // State 1009 is queued only for a sad mood when the script is not hurried.
            if (mood.isSad() && !isHurried()) {
                queueState(1009, 0)
            }
            queueState(12, offset)
            queueState(11, 34)
        }
        queueState(SIT, 0)
        when (variant) {
            0 -> {}
            1 -> queueState(ACTION, 12)
            2 -> queueState(ACTION, 10)
            3 -> queueState(ACTION, 16)
        }

        // Subscriptions are made after super.onEnter() and are removed in reset().
        super.onEnter()
        getEventBus().subscribe("rain", this)
        getEventBus().subscribe("appear", this)
        getEventBus().subscribe("disappear", this)
        getEventBus().subscribe("dog_bark", this)
        getEventBus().subscribe("beware_road", this)
        getEventBus().subscribe("interaction_request", this)
        watchFor(ActorUtils.Data("grandma", radius = 100f))
    }

    override fun update2(deltaTime: Long) {
        super.update2(deltaTime)
        val dt = deltaTime / 1000f
        val state = getState()
        // Covers SIT, GETUP and ACTION (2000 to 2002). worldZ follows the projected position plus
        // 1.
        if (state >= SIT && state < BOOK_FEAR) {
            advanceAnimation(0, dt)
            updateMotion(dt)
            actor.worldZ = getPicnic().project(getPosition()).getValues()[1] + 1f
            // the height eases towards the level of the current state
            val current = getState()
            if (current == SIT) {
                // With dt = 0.5 the factor is e^-1 ≈ 0.37, so a worldY of 0 becomes 10 * 0.37 - 10
                // ≈ -6.3 and keeps approaching -10. GETUP decays the same way toward 0.
                actor.worldY = (actor.worldY + 10f) * exp(-dt * 2f) - 10f
            } else if (current == GETUP) {
                actor.worldY = actor.worldY * exp(-dt * 2f)
            } else {
                actor.worldY = -10f
            }
        } else if (state == BOOK_FEAR) {
            val entry = getTrackEntries()[0]
            if (!bookFallPlayed && entry != null) {
                val trackTime = entry.trackTime
                // 121 / 30f ≈ 4.03 of track time. The flag limits the event to once per BOOK_FEAR.
                if (trackTime >= 121 / 30f) {
                    bookFallPlayed = true
                    getEventBus().post(EventBus.Event("book_fall", this))
                }
            }
            advanceAnimation(0, dt)
            updateMotion(dt)
            actor.worldZ = getPicnic().project(getPosition()).getValues()[1] + 1f
        } else if (state == LEAF_THROUGH || state == BOOK_SURPRISE) {
            advanceAnimation(0, dt)
        }

        if (musicLoop != null) updateSound(musicLoop!!)
    }

    override fun onEvent(data: Any) {
        // The bus delivers Any. Every subscribed topic is expected to carry an EventBus.Event, and
        // any other payload makes the cast throw.
        onSceneEvent(data as EventBus.Event)
    }

    override fun getAnimationDuration(track: Int, name: String): Float {
        // Every clip in animNames reports 1 / timeScale as its duration.
        if (animNames.contains(name)) return 1 / timeScale
        return super.getAnimationDuration(track, name)
    }

    fun getVariant(): Int {
        return variant
    }

    fun onSceneEvent(event: EventBus.Event) {
        when (event.type) {
            "rain" -> {
                // rainStarted makes the next decideNextAction run the closing and leaving
                // sequence.
                rainStarted = true
                // drops the queued looping actions
                removeQueued { queued -> queued.first == ACTION && (listOf(8, 9, 14, 15, 18, 19, 20) + (0..5)).contains(queued.second) }
                queueState(9, 0)
                return
            }
            "dog_bark", "beware_road" -> {
                val source = checkNotNull(event.source?.actor)
                reactTo(source)

            }
            "interaction_request" -> {
                val requestor = checkNotNull(event.source).actor
                val iscript = checkNotNull(requestor.script)
                val me = getController().getMainActor()
                // Answers 1 only when the main actor asks, its script is a ready
                // InteractiveScript, and this script is in ACTION 6 or 8 (sleep_start or sleep).
                // Every other case answers 0.
                if (requestor == me && iscript is InteractiveScript && iscript.isReady() && getState() == ACTION && (getStateArg() == 6 || getStateArg() == 8)) {
                    getEventBus().post(EventBus.Event("interaction_response", this, 1))
                } else {
                    getEventBus().post(EventBus.Event("interaction_response", this, 0))
                }

            }
            "appear" -> {
                val source = checkNotNull(event.source).actor
                // A tractor becomes the move target while it is present.
                when (source.name) {
                    "tractor" -> setTarget(MoveController.MoveMode.TARGET, source)
                }
            }
            "disappear" -> {
                val source = checkNotNull(event.source).actor
                when (source.name) {
                    "tractor" -> {
                        // Falls back to RANDOM only if the current target is still that tractor,
                        // so any newer target is kept.
                        if (getTarget() == source) setTarget(MoveController.MoveMode.RANDOM)
                    }
                }
            }
        }
    }

}
