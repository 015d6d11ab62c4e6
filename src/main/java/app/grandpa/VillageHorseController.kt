/*
 * Runs an actor's idle routine by choosing, checking and playing scripted scenes in an endless
 * cycle of action and wait. doStart subscribes to weather changes, refreshes the Mood model and
 * starts either an action or a wait. tryStartNextAction draws candidates through chooseActionSet
 * and filters them with canRunAction against per-action configs. The first candidate that passes
 * runs with onRestart, which starts a WaitScript on finish. That wait's onStopped listener calls
 * tryStartNextAction again. The public play methods run one specific scene directly, skipping the
 * condition check, and share the paused flag, seasonKey and the Mood object with the automatic
 * cycle.
 */
package app.grandpa

import ch.HorseConfig
import ch.HorseConfigRegistry
import ch.VillageLandscape
import ch.VillageStyle
import ch.World
import util.DebugFlags
import platform.PlatformInfo
import mood.Mood
import nh.ScriptHorseController
import random.RandomPicker
import random.WeightedRandom
import math.MathUtil
import rs.core.event.Event
import rs.core.event.EventListener
import rs.lib.mp.gl.actor.ActorScriptController
import rs.lib.mp.pixi.Container
import s7.Script
import s7.WaitScript
import names.NameHash
import rs.lib.mp.gl.actor.Actor
import kotlin.math.floor
import kotlin.math.max
import kotlin.random.Random
import kotlin.random.nextInt

class VillageHorseController(spineActor: Actor) :
    ActorScriptController(spineActor) {

    companion object {
        // Ranges for the wait between two actions
        private val defaultWaitRange: IntRange =
            if (DebugFlags.debug) IntRange(8000, 8001) else IntRange(20_000, 30_000)

        /**
         * Has the same bounds as the non-debug default, but startIdleScript picks it whenever
         * viewMode is 4, regardless of DebugFlags.debug.
         */
        private val longWaitRange = IntRange(20_000, 30_000)
    }

    private val spineActor: Actor = spineActor

    private val landscapeView = spineActor.landscapeView

    /**
     * The cast runs at construction, so a landscape that is not a VillageLandscape throws
     * ClassCastException before the controller exists.
     */
    private val landscape: VillageLandscape =
        landscapeView.landscape() as VillageLandscape

    /**
     * The world is resolved on first access rather than at construction; pixiRoot, partnerActor
     * and horseScript all read it through this.
     */
    private val worldLazy: Lazy<World> =
        lazy {
            landscape.world()
        }

    /**
     * Configs are loaded on the first canRunAction call and then reused for the controller's whole
     * lifetime.
     */
    private val configMapLazy: Lazy<Map<String, HorseConfig>> =
        lazy {
            HorseConfigRegistry.loadConfigs()
        }

    /**
     * Used only by playRandomWorkoutScene to choose the workout variant.
     */
    private val random = RandomPicker(1)

    /**
     * Seeded with the current time, so wait lengths and the artist variant differ between runs.
     */
    private val randomGenerator =
        Random(PlatformInfo.timeMillis())

    /**
     * Holds the shared mood state. doTick advances it, start and weather changes refresh it, and
     * its tempo, stage, tiredness, energy and hunger steer which actions are drawn, whether they
     * pass and how fast they play.
     */
    private val horse = Mood(landscapeView)

    private val seasonOptions = listOf("holiday", "normal")

    /**
     * Until the first updateSeasonKey call, for example when doStart goes straight to a wait,
     * getSeasonKey returns this random pick.
     */
    private var seasonKey =
        seasonOptions.random()

    /**
     * While true, tryStartNextAction only waits, playEatAnimation does nothing and isScriptRunning
     * reports false. Only setPaused sets it, and stopHorseScript clears it.
     */
    private var paused = false

    /**
     * Kept as a field so doDispose can remove the same listener instance that doStart added.
     */
    private val onWeatherChange = EventListener<Event> { resetHorseState() }

    private val configMap: Map<String, HorseConfig>
        get() = configMapLazy.value

    private val world: World
        get() = worldLazy.value

    private val pixiRoot: Container
        get() = world.container()

    private val partnerActor: Actor?
        get() = world.partnerActor()

    /**
     * Yields null when the horse actor has no script or its script is of another type, so callers
     * can fail softly instead of casting.
     */
    private val horseScript: ScriptHorseController?
        get() {
            val script = world.horseActor().getScript()
            if (script is ScriptHorseController) {
                return script
            }
            return null
        }

    private val isNight: Boolean
        get() = spineActor.getContext().daylight.isNight()

    /**
     * The checks run in order. A winter season gives "winter2" even in the WEST region. A
     * non-winter landscape outside WEST draws holiday or normal again on every call, so the key
     * can change between two actions.
     */
    private fun updateSeasonKey() {
        seasonKey =
            when {
                landscapeView.landscapeContext().season().id() == "winter" ->
                    "winter2"

                landscape.style().region() ==
                        VillageStyle.Region.WEST ->
                    "american"

                else ->
                    listOf("holiday", "normal").random()
            }
    }

    private fun hasLoadedChicken(): Boolean {
        // Returning false at night makes collectNodeCounts fail, so a draw of index 23 at night is
        // retried.
        if (isNight) return false

        val chickenHash =
            NameHash.of("chicken")

        // Only the first child whose name hash matches is used. A missing child, or one that is
        // not an Actor, returns false.
        val chicken =
            pixiRoot
                .getChildren()
                .firstOrNull {
                    it.nameHash == chickenHash
                } as? Actor
                ?: return false

        return chicken.skeleton().isLoaded()
    }

    // Checks the action's config against season, weather and hour of the day
    private fun canRunAction(script: ActorScript): Boolean {
        // A script whose config key has no entry throws IllegalStateException here, which escapes
        // tryStartNextAction rather than skipping to another draw.
        val key = script.configKey()
        val config = checkNotNull(configMap[key])

        val temperatureRange =
            config.temperatureRange().min()..
                    config.temperatureRange().max()

        val mainTemperatureRange =
            config.mainTemperatureRange().min()..
                    config.mainTemperatureRange().max()

        val weather =
            landscapeView.landscapeContext().weather()

        // The local hour is floored before the hours check, so 13.75 counts as hour 13.
        val hour =
            floor(
                landscapeView.landscapeContext().moment.localHour(),
            ).toInt()

        val currentWeather =
            landscapeView.landscapeContext().weather().current

        val precipitationMode =
            currentWeather.precipitation.mode()

        val wind =
            currentWeather.wind

        // The feels-like value is preferred when provided. With temperature 5 and feels-like -2,
        // temperatureRange is tested with 5 and mainTemperatureRange with -2.
        val mainTemperature =
            if (weather.feelsLike.temperature.isProvided())
                weather.feelsLike.temperature
            else
                weather.temperature

        // Every clause must hold. An empty precipitation list allows any mode, and a temperature
        // that is not provided passes its range. A config that disallows fog fails in foggy
        // weather even when all else matches.
        return config.seasons().contains(
            landscapeView.landscapeContext().season().id(),
        ) &&
                (
                        config.precipitationModes().isEmpty() ||
                        precipitationMode in config.precipitationModes()
                        ) &&
                (
                        !weather.temperature.isProvided() ||
                        weather.temperature.value() in temperatureRange
                        ) &&
                (
                        !mainTemperature.isProvided() ||
                        mainTemperature.value() in mainTemperatureRange
                        ) &&
                hour in config.hours() &&
                (
                        config.allowsTired() || !horse.isTired()
                        ) &&
                (
                        config.allowsStrongWind() || !wind.isStrong()
                        ) &&
                (
                        config.allowsFog() || !currentWeather.isFoggy()
                        )
    }

    /**
     * Counts flock members per node id and uses the node with the most members. With ties,
     * maxByOrNull keeps the first key in insertion order, which is why a linked map is used.
     * Example: members on nodes 3, 25, 25 pick node 25 and so SingleActionScene with 1. No members, or no
     * loaded chicken, gives FAILED.
     */
    private fun collectNodeCounts():
            Pair<ActionStatus, Script?> {
        // The chicken check comes first, so without a loaded chicken the flock is never counted.
        if (!hasLoadedChicken()) {
            return Pair(ActionStatus.FAILED, null)
        }

        val nodeCount = linkedMapOf<Int, Int>()

        world.flock().forEachMember { member ->
            nodeCount[member.nodeId()] =
                (nodeCount[member.nodeId()] ?: 0) + 1
        }

        val bestNode =
            nodeCount.maxByOrNull { (_, count) -> count }

        if (bestNode == null) {
            return Pair(ActionStatus.FAILED, null)
        }

        // Only node 25 is special-cased. Members on nodes 3, 3 and 25 give node 3 as the best node
        // and so BenchFeedChicken.
        val action =
            when (bestNode.key) {
                25 ->
                    SingleActionScene(this, spineActor, 1)

                else ->
                    BenchFeedChicken(this, spineActor, horse)
            }

        return Pair(ActionStatus.SUCCESS, action)
    }

    private fun resetHorseState() {
        horse.refresh()
    }

    private fun chooseActionSet():
            Pair<ActionStatus, Script?> {
        // Stage 0 limits the draw to two simple scenes, and any other stage uses the 29-entry
        // table.
        return if (horse.stage() == 0) {
            chooseSimpleAction()
        } else {
            chooseWeightedAction()
        }
    }

    private fun chooseSimpleAction():
            Pair<ActionStatus, Script?> {
        // Both entries weigh 1. Index 0 maps to SingleActionScene variant 0 and index 1 maps to
        // variant 3.
        return when (
            WeightedRandom(
                arrayOf(
                    Pair(1f, 0),
                    Pair(1f, 1),
                ),
            ).next()
        ) {
            0 ->
                Pair(
                    ActionStatus.SUCCESS,
                    SingleActionScene(this, spineActor, 0),
                )

            1 ->
                Pair(
                    ActionStatus.SUCCESS,
                    SingleActionScene(this, spineActor, 3),
                )

            else ->
                throw Exception("Unknown action")
        }
    }

    // Picks an action index by weight; some weights depend on the horse's mood
    private fun chooseWeightedAction():
            Pair<ActionStatus, Script?> {
        // When the horse is neither energetic nor hungry, the weights sum to 126.5, and index 23
        // holds 100 of that. Being energetic raises index 11 from 1 to 9, and being hungry raises
        // index 20 from 0.1 to 9, so both together give a total of 143.4.
        return when (
            WeightedRandom(
                arrayOf(
                    Pair(1f, 0),
                    Pair(1f, 1),
                    Pair(1f, 2),
                    Pair(1f, 3),
                    Pair(1f, 4),
                    Pair(1f, 5),
                    Pair(1f, 6),
                    Pair(1f, 7),
                    Pair(1f, 8),
                    Pair(1f, 9),
                    Pair(0.4f, 10),
                    Pair(
                        if (horse.isEnergetic()) {
                            9f
                        } else {
                            1f
                        },
                        11,
                    ),
                    Pair(1f, 12),
                    Pair(1f, 13),
                    Pair(1f, 14),
                    Pair(1f, 15),
                    Pair(1f, 16),
                    Pair(1f, 17),
                    Pair(1f, 18),
                    Pair(1f, 19),
                    Pair(
                        if (horse.isHungry()) {
                            9f
                        } else {
                            0.1f
                        },
                        20,
                    ),
                    Pair(1f, 21),
                    Pair(1f, 22),
                    Pair(100f, 23),
                    Pair(1f, 24),
                    Pair(1f, 25),
                    Pair(1f, 26),
                    Pair(1f, 27),
                    Pair(1f, 28),
                ),
            ).next()
        ) {
            0 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaWorkout(this, spineActor, 0, horse),
                )

            1 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaWorkout(this, spineActor, 1, horse),
                )

            2 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaSwimmingActor(this, spineActor, false, horse),
                )

            3 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaSwimmingActor(this, spineActor, true, horse),
                )

            4 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaWellScene(this, spineActor),
                )

            5 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaWoodcutterScene(this, spineActor, horse),
                )

            6 ->
                Pair(
                    ActionStatus.SUCCESS,
                    SleddingScene(this, spineActor, horse),
                )

            // Fails when no partner actor exists. Otherwise runActionOnActor has already started
            // the scene itself before returning it.
            7 ->
                runActionOnActor(
                    partnerActor,
                    0,
                ) { action ->
                    action.setTempo(horse.tempo())
                }

            8 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaSunbathe(this, spineActor),
                )

            9 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaWanderScene(this, spineActor, horse),
                )

            10 ->
                Pair(
                    ActionStatus.SUCCESS,
                    MushroomsScene(this, spineActor, horse),
                )

            11 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaBench(this, spineActor, 0, horse),
                )

            12 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaCoffee(this, spineActor, horse),
                )

            13 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaMowScene(this, spineActor, horse),
                )

            14 ->
                Pair(
                    ActionStatus.SUCCESS,
                    ShamanScene(this, spineActor, horse),
                )

            15 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaArtist(this, spineActor, randomGenerator.nextInt(2)),
                )

            16 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaDigging(this, spineActor, horse),
                )

            17 ->
                Pair(
                    ActionStatus.SUCCESS,
                    IceSkating(this, spineActor, horse),
                )

            18 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaSkiActor(this, spineActor, horse),
                )

            // Like index 7, runStrollAction starts the scene during the draw. tryStartNextAction
            // then sees it already running and does not start it again.
            19 ->
                runStrollAction(0) { action ->
                    action.setTempo(horse.tempo())
                }

            20 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaAppleTreeScene(this, spineActor, horse),
                )

            // Success here comes with no script, which tells tryStartNextAction to return without
            // starting a wait.
            21 ->
                startHorseScript()

            22 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaWalkAround(this, spineActor),
                )

            23 ->
                collectNodeCounts()

            24 ->
                createSeasonalAction()

            25 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaWorkout(this, spineActor, 2, horse),
                )

            26 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaBench(this, spineActor, 3, horse),
                )

            27 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaBench(this, spineActor, 1, horse),
                )

            28 ->
                Pair(
                    ActionStatus.SUCCESS,
                    GrandpaBench(this, spineActor, 2, horse),
                )

            else ->
                throw Exception("Unknown action")
        }
    }

    /**
     * Always succeeds. A winter season gives FishingScene and any other season gives FishingActor,
     * each starting at startFrame.
     */
    private fun createSeasonalAction(startFrame: Int = 0):
            Pair<ActionStatus, Script> {
        return if (landscapeView.landscapeContext().season().id() == "winter") {
            Pair(ActionStatus.SUCCESS, FishingScene(this, spineActor, startFrame))
        } else {
            Pair(ActionStatus.SUCCESS, FishingActor(this, spineActor, startFrame))
        }
    }

    /**
     * Fails when the horse actor has no ScriptHorseController or when that controller is already
     * active. Otherwise it activates the controller and hands back no script.
     */
    private fun startHorseScript():
            Pair<ActionStatus, Script?> {
        val controller =
            horseScript
                ?: return Pair(ActionStatus.FAILED, null)

        if (controller.isActive()) {
            return Pair(ActionStatus.FAILED, null)
        }

        controller.setActive(true)

        return Pair(ActionStatus.SUCCESS, null)
    }

    /**
     * Only the null check uses target. The scene itself is always a DogFetchScene on this
     * controller's actor, and it is started here, not by the caller.
     */
    fun runActionOnActor(
        target: Actor?,
        animationId: Int,
        beforeRun: (ActorScript) -> Unit,
    ): Pair<ActionStatus, Script?> {
        if (target == null) {
            return Pair(ActionStatus.FAILED, null)
        }

        // These calls run before the condition check, so paused mode is left even when the action
        // is then rejected.
        stopHorseScript()
        updateSeasonKey()

        val action =
            DogFetchScene(this, spineActor, horse, animationId)

        if (!canRunAction(action)) {
            return Pair(ActionStatus.FAILED, null)
        }

        beforeRun(action)
        runScript(action, onRestart)

        return Pair(ActionStatus.SUCCESS, action)
    }

    /**
     * Follows the same order as runActionOnActor but has no target, and builds a GrandpaSnowman at
     * startFrame.
     */
    fun runStrollAction(
        startFrame: Int,
        beforeRun: (ActorScript) -> Unit,
    ): Pair<ActionStatus, Script?> {
        stopHorseScript()
        updateSeasonKey()

        val action =
            GrandpaSnowman(this, spineActor, horse, startFrame)

        if (!canRunAction(action)) {
            return Pair(ActionStatus.FAILED, null)
        }

        beforeRun(action)
        runScript(action, onRestart)

        return Pair(ActionStatus.SUCCESS, action)
    }

    override fun doTick(msDiff: Long) {
        super.doTick(msDiff)
        // Mood ticks in seconds, so an msDiff of 16 becomes 0.016.
        horse.tick(msDiff / 1000f)
    }

    fun tryStartNextAction() {
        if (isDisposed) return
        if (!isStarted) return
        if (DebugFlags.actorsDisabled) return

        // The wait's onStopped listener calls back into this method, so while paused the
        // controller checks the flag again after every wait.
        if (paused) {
            startIdleScript()
            return
        }

        // This is refreshed once before the draws, and runActionOnActor and runStrollAction
        // refresh it again for their own scenes.
        updateSeasonKey()

        // Up to 64 attempts to find an action whose conditions are met
        repeat(64) {
            val actionSet = chooseActionSet()
            val action = actionSet.second as ActorScript?

            if (action == null) {
                // A null script with SUCCESS means startHorseScript took over, so no wait is
                // queued. A null script with FAILED moves on to the next attempt.
                if (actionSet.first ==
                    ActionStatus.SUCCESS
                ) {
                    return
                }

                return@repeat
            }

            // Scenes from indices 7 and 19 may already be running when checked here, so a rejected
            // one is cancelled rather than left playing.
            if (!canRunAction(action)) {
                if (action.isRunning) {
                    action.cancel()
                }

                return@repeat
            }

            // This skips scenes that runActionOnActor or runStrollAction already started, so they
            // are never run twice.
            if (!action.isRunning) {
                action.setTempo(horse.tempo())
                runScript(action, onRestart)
            }

            return
        }

        // After 64 rejected draws the controller waits, and the wait's finish starts a fresh round
        // of draws.
        startIdleScript()
    }

    /**
     * Has the same disposal and start guards as tryStartNextAction but ignores paused and
     * DebugFlags.actorsDisabled, so a wait can always be queued.
     */
    fun startIdleScript() {
        if (isDisposed) return
        if (!isStarted) return

        val delay =
            if (landscapeView.landscapeContext().viewMode == 4) {
                randomGenerator.nextInt(longWaitRange)
            } else {
                randomGenerator.nextInt(defaultWaitRange)
            }

        val script = WaitScript(delay)
        // The wait advances on the stage's ticker, so its delay counts in that ticker's time.
        script.setTicker(landscapeView.stage().ticker)
        runScript(script, onStopped)
    }

    private val onStopped =
        object : Script.Listener {
            // Closes the cycle: each finished wait leads to a new action attempt.
            override fun onFinish(script: Script) {
                tryStartNextAction()
            }
        }

    private val onRestart =
        object : Script.Listener {
            // Every scene, whether drawn or started by a play method, is followed by a wait rather
            // than another scene straight away.
            override fun onFinish(script: Script) {
                startIdleScript()
            }
        }

    /**
     * Like the other play methods, this leaves paused mode, refreshes the season key and runs its
     * scene with onRestart, without calling canRunAction, so config conditions do not apply.
     */
    fun playWalkAroundScene() {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaWalkAround(this, spineActor), onRestart)
    }

    fun playDiggingScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaDigging(this, spineActor, horse, frame), onRestart)
    }

    fun playCoffeeScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaCoffee(this, spineActor, horse, frame), onRestart)
    }

    fun playMowScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaMowScene(this, spineActor, horse, frame), onRestart)
    }

    /**
     * Unlike the draw, which fixes the variant at 0, 1 or 2, this picks the variant through random
     * and applies the current tempo before running.
     */
    fun playRandomWorkoutScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()

        val action =
            GrandpaWorkout(
                this,
                spineActor,
                random.nextInt(3),
                horse,
                frame,
            )

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    fun playWorkoutScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()

        val action =
            GrandpaWorkout(this, spineActor, 2, horse, frame)

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    /**
     * Runs the same GrandpaSunbathe scene as playSunbatheScene, but its frame defaults to 0.
     */
    fun playScratchAnimation(frame: Int = 0) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaSunbathe(this, spineActor, frame), onRestart)
    }

    fun playPigPursuitScene() {
        stopHorseScript()
        updateSeasonKey()

        val action =
            PigPursuitScene(this, spineActor)

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    fun playSleddingScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()

        val action =
            SleddingScene(this, spineActor, horse, frame)

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    fun playWellScene(frame: Int = 0) {
        stopHorseScript()
        updateSeasonKey()

        val action =
            GrandpaWellScene(this, spineActor, frame)

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    fun playWoodcutterScene(frame: Int = 0) {
        stopHorseScript()
        updateSeasonKey()

        val action =
            GrandpaWoodcutterScene(this, spineActor, horse, frame)

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    fun playSwimmingScene(
        isLeague: Boolean,
        frame: Int = 0,
    ) {
        stopHorseScript()
        updateSeasonKey()

        val action =
            GrandpaSwimmingActor(
                this,
                spineActor,
                isLeague,
                horse,
                frame,
            )

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    fun playSunbatheScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaSunbathe(this, spineActor, frame), onRestart)
    }

    fun playBenchScene(
        frame: Int,
        run: Int,
    ) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaBench(this, spineActor, frame, horse, run), onRestart)
    }

    fun playArtistScene(
        frame: Int,
        run: Int = 0,
    ) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaArtist(this, spineActor, frame, run), onRestart)
    }

    fun playWanderScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaWanderScene(this, spineActor, horse, frame), onRestart)
    }

    fun playAppleTreeScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaAppleTreeScene(this, spineActor, horse, frame), onRestart)
    }

    fun playShamanScene(frame: Int = 0) {
        stopHorseScript()
        updateSeasonKey()
        runScript(ShamanScene(this, spineActor, horse, frame), onRestart)
    }

    fun playSkiScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(GrandpaSkiActor(this, spineActor, horse, frame), onRestart)
    }

    fun playMushroomsScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(MushroomsScene(this, spineActor, horse, frame), onRestart)
    }

    fun playIceSkatingScene(frame: Int) {
        stopHorseScript()
        updateSeasonKey()
        runScript(IceSkating(this, spineActor, horse, frame), onRestart)
    }

    /**
     * This is the only play method that skips stopHorseScript, so paused mode and any active horse
     * controller stay as they are.
     */
    fun playNamedAnimation(
        animation: String,
        frame: Int = 0,
    ) {
        updateSeasonKey()
        runScript(SingleAnimationScene(this, spineActor, animation, frame), onRestart)
    }

    /**
     * Uses the same winter test as index 24 of the draw, starting at the given frame.
     */
    fun playSeasonalAnimation(frame: Int = 0) {
        stopHorseScript()
        updateSeasonKey()
        runScript(createSeasonalAction(frame).second, onRestart)
    }

    fun playEatAnimation() {
        // Unlike the other play methods, this does nothing while paused instead of leaving paused
        // mode.
        if (paused) return

        updateSeasonKey()

        val action =
            if (horse.stage() == 0) {
                // At stage 0, a randomNear result above 0.5 based on hunger picks variant 3, and
                // otherwise variant 0.
                if (MathUtil.randomNear(horse.hunger(), 0.1f, 0f) > 0.5f) {
                    SingleActionScene(this, spineActor, 3)
                } else {
                    SingleActionScene(this, spineActor, 0)
                }
            } else if (landscapeView.landscapeContext().daylight.isNight()) {
                SingleActionScene(this, spineActor, 5)
            } else {
                SingleActionScene(this, spineActor, 4)
            }

        // Stage 0 sets hunger to 0.05. Later stages subtract 0.1 with a floor of 0.05, so 0.4
        // becomes 0.3 and 0.12 becomes 0.05.
        if (horse.stage() == 0) {
            horse.setHunger(0.05f)
        } else {
            horse.setHunger(max(0.05f, horse.hunger() - 0.1f))
        }

        action.setTempo(horse.tempo())
        runScript(action, onRestart)
    }

    /**
     * The weather listener added in doStart is removed.
     */
    override fun doDispose() {
        super.doDispose()

        landscapeView
            .landscapeContext()
            .weather()
            .onChange
            .remove(onWeatherChange)
    }

    override fun doStart() {
        // The listener is added before the first action, so a weather change at any later point
        // refreshes the mood.
        landscapeView
            .landscapeContext()
            .weather()
            .onChange
            .add(onWeatherChange)

        resetHorseState()

        // When viewMode is 4 or debug is on, the controller begins with a wait. Otherwise it tries
        // an action at once.
        if (landscapeView.landscapeContext().viewMode != 4 &&
            !DebugFlags.debug
        ) {
            tryStartNextAction()
        } else {
            startIdleScript()
        }

        // This base call runs last, after the listener, the mood refresh and the first script are
        // set up.
        super.doStart()
    }

    fun getHorseModel(): Mood = horse

    fun getSeasonKey(): String = seasonKey

    fun getCurrentScript(): Script? = script

    fun isPaused(): Boolean = paused

    /**
     * Setting true does not stop the running script. It takes effect at the next
     * tryStartNextAction or playEatAnimation call, and the next stopHorseScript call then cancels
     * that script.
     */
    fun setPaused(value: Boolean) {
        paused = value
    }

    /**
     * True only when the controller is not paused and its current script is a running WaitScript.
     * Any scene script gives false.
     */
    fun isScriptRunning(): Boolean {
        if (paused) {
            return false
        }

        return when (val action = script) {
            null -> false
            is WaitScript -> action.isRunning
            else -> false
        }
    }

    /**
     * Requires that no wait is running. True for SingleActionScene states 2003 to 2005 and for any
     * ActorScript in state 500 or 501.
     */
    fun isInSpecialAnimation(): Boolean {
        if (isScriptRunning()) {
            return false
        }

        val action = script ?: return false
        val actorScript = action as? ActorScript ?: return false

        // A SingleActionScene in state 2004 returns true here, and one in state 501 still returns
        // true through the general check below.
        if (actorScript is SingleActionScene) {
            val ids = listOf(2003, 2004, 2005)
            if (actorScript.stateId() in ids) {
                return true
            }
        }

        return actorScript.stateId() in listOf(500, 501)
    }

    // Leaves script mode and stops the scripted horse controller
    private fun stopHorseScript() {
        // Does nothing unless paused. When paused, it cancels and clears the current script before
        // stopping the horse controller.
        if (!paused) return

        script?.cancel()
        script = null
        paused = false

        // Unlike the horseScript getter, this cast throws ClassCastException when the horse
        // actor's script is not a ScriptHorseController.
        val horseScript =
            world
                .horseActor()
                .getScript() as ScriptHorseController

        horseScript.stop()
    }

    /**
     * SUCCESS can come with a null script, as with startHorseScript, meaning the action was
     * handled without a script for this controller to run.
     */
    enum class ActionStatus {
        SUCCESS,
        FAILED,
    }
}
