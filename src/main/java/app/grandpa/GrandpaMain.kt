package app.grandpa

import ch.VillageLandscape
import ch.World
import platform.PlatformInfo
import rs.lib.mp.gl.actor.Actor
import s7.WaitScript
import scene.LandscapeContext
import util.DebugFlags
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Runs the grandpa of the village without a renderer: builds the landscape context from the
 * arguments, the village and the grandpa actor with its VillageHorseController, then starts the
 * scene named on the command line through the controller (or lets the controller choose), ticks
 * simulated time until that scene ends and prints its `===name.setState(...)` lines.
 *
 * Arguments: season hour temperature precipitation wind [scene], e.g. `winter 11 -8 snow 2 ski`;
 * precipitation is no, rain or snow, wind in m/s, the scene a key of [scenes] with or without its
 * "grandpa_" prefix.
 */
object GrandpaMain {
    /** Frame length of the simulated clock, in ms. */
    const val FRAME = 16L

    /** The village's grandpa: the landscape, its world and the grandpa's controller. */
    class Grandpa(val village: VillageLandscape, val controller: VillageHorseController) {
        /**
         * Read from the village on each access.
         */
        val world: World
            get() = village.world()

        /** Simulated time since the start, in ms. */
        var time = 0L
            private set

        /** Advances simulated time by one frame and runs the main thread's due work. */
        fun tick() {
            // Pending work runs after the ticker step, so work queued by this frame's updates runs
            // in the same tick.
            time += FRAME
            village.stage().getTicker().advance(FRAME)
            PlatformInfo.getMainThread().runPending()
        }

        /** Ticks while [running] holds, at most [maxSeconds] of simulated time. */
        fun tickWhile(maxSeconds: Int, running: () -> Boolean) {
            var ms = 0L
            // The condition is checked before each frame, so a false start ticks nothing. The cap
            // counts 16 ms frames: 1800 s is 112500 frames.
            while (running() && ms < maxSeconds * 1000L) {
                tick()
                // Counted apart from time, so the cap applies to each call.
                ms += FRAME
            }
        }
    }

    /**
     * Each scene by its key (the first constructor argument of its class) with the controller call
     * that starts it. The chicken feeding on the bench is the controller's own choice when the
     * chickens stand together away from node 25, so the chickens are gathered at the bench (node 34) first.
     */
    val scenes: Map<String, (Grandpa) -> Unit> = linkedMapOf(
        "grandpa_single_action" to { g -> g.controller.playEatAnimation() },
        "grandpa_single_animation" to { g -> g.controller.playNamedAnimation("sleigh/idle") },
        "grandpa_bench" to { g -> g.controller.playBenchScene(0, 0) },
        "grandpa_workout" to { g -> g.controller.playWorkoutScene(0) },
        "grandpa_swimming" to { g -> g.controller.playSwimmingScene(false) },
        "grandpa_bench_chicken_feed" to { g ->
            g.world.flock().startAction(34)
            // Asks the controller at most 64 times to pick the bench feeding; the scene may still
            // not start.
            repeat(64) { if (g.controller.getCurrentScript() !is BenchFeedChicken) g.controller.tryStartNextAction() }
        },
        "grandpa_dog_play" to { g -> g.controller.runActionOnActor(g.world.partnerActor(), 0) {} },
        "grandpa_snowman" to { g -> g.controller.runStrollAction(0) {} },
        "grandpa_winter_fishing" to { g -> g.controller.playSeasonalAnimation() },
        "grandpa_fishing" to { g -> g.controller.playSeasonalAnimation() },
        "grandpa_artist" to { g -> g.controller.playArtistScene(0) },
        "grandpa_walk_around_house" to { g -> g.controller.playWalkAroundScene() },
        "grandpa_pig_pursuit" to { g -> g.controller.playPigPursuitScene() },
        "grandpa_well" to { g -> g.controller.playWellScene() },
        "grandpa_sunbathe" to { g -> g.controller.playSunbatheScene(0) },
        "grandpa_woodcutter" to { g -> g.controller.playWoodcutterScene() },
        "grandpa_pig_sledding" to { g -> g.controller.playSleddingScene(0) },
        "grandpa_wander" to { g -> g.controller.playWanderScene(0) },
        "grandpa_mushrooms" to { g -> g.controller.playMushroomsScene(0) },
        "grandpa_coffee" to { g -> g.controller.playCoffeeScene(0) },
        "grandpa_mow" to { g -> g.controller.playMowScene(0) },
        "grandpa_shaman" to { g -> g.controller.playShamanScene() },
        "grandpa_digging" to { g -> g.controller.playDiggingScene(0) },
        "grandpa_ice_skating" to { g -> g.controller.playIceSkatingScene(0) },
        "grandpa_ski" to { g -> g.controller.playSkiScene(0) },
        "grandpa_apple_tree" to { g -> g.controller.playAppleTreeScene(0) },
    )

    /** The village for this season, local hour and weather, with the grandpa and his controller started. */
    fun create(season: String, hour: Float, temperature: Float, precipitation: String, wind: Float): Grandpa {
        val context = LandscapeContext()
        // Season, hour and weather are set before init so the village is built for them.
        context.season().setCurrentSeasonId(season)
        context.moment.setLocalHour(hour)
        context.weather().set(temperature, precipitation, wind)
        val village = VillageLandscape()
        village.init(context, LandscapeInfo("village", null, 960, 640, 300))
        village.start()
        val actor = village.world().add(Actor(context))
        actor.setName("grandpa")
        actor.setSkeletonFiles(arrayOf("grandpa.skel"))
        actor.load()
        val controller = VillageHorseController(actor)
        controller.start()
        return Grandpa(village, controller)
    }

    /**
     * Starts the scene [key] and ticks until it ends (at most [maxSeconds]); returns it. Without a
     * key the controller chooses: after its first wait, the first scene it starts is run to its end.
     */
    fun run(grandpa: Grandpa, key: String?, maxSeconds: Int = 1800): ActorScript? {
        val controller = grandpa.controller
        if (key != null) {
            // The exact key wins over the prefixed one. An unknown key throws
            // IllegalStateException listing the keys.
            val start = scenes[key] ?: scenes["grandpa_$key"] ?: error("Unknown scene $key; scenes: ${scenes.keys}")
            start(grandpa)
        } else {
            // Waits while nothing runs or only a WaitScript does.
            grandpa.tickWhile(maxSeconds) { controller.getCurrentScript() == null || controller.getCurrentScript() is WaitScript }
        }
        // Null if the running script is not an ActorScript, for example still waiting when the cap
        // was hit.
        val scene = controller.getCurrentScript() as? ActorScript ?: return null
        println("${scene.configKey()} starts at ${grandpa.time / 1000} s")
        // The cap counts again from here, so a whole run can last twice maxSeconds.
        grandpa.tickWhile(maxSeconds) { scene.isRunning }
        return scene
    }

    @JvmStatic
    fun main(args: Array<String>) {
        // With fewer than five arguments, usage is printed and nothing runs.
        if (args.size < 5) {
            println("Arguments: season hour temperature precipitation wind [scene]\nScenes: ${scenes.keys.joinToString(" ")}")
            return
        }
        // Turns on the setState lines that applyState prints when a scene's log is enabled.
        DebugFlags.enabled = true
        // Hour, temperature or wind that is not a number throws NumberFormatException.
        val grandpa = create(args[0], args[1].toFloat(), args[2].toFloat(), args[3], args[4].toFloat())
        val scene = run(grandpa, args.getOrNull(5))
        when {
            scene == null -> println("No scene started")
            scene.isRunning -> println("${scene.configKey()} still running at ${grandpa.time / 1000} s")
            else -> println("${scene.configKey()} ended at ${grandpa.time / 1000} s")
        }
        grandpa.village.dispose()
    }
}
