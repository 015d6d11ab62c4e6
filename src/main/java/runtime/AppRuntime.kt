package runtime

import app.garvotia.FixAerisStationPrefixesTask
import common.Action
import yo.core.options.StateOptions
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.NativeLandscapeInfos

/** The app's runtime: holds the model and runs the work that waits for it to be ready. */
object AppRuntime {
    private val model = YoModel()
    private var ready = false
    private val readyActions = ArrayList<Action>()

    fun getModel(): YoModel = model

    fun isReady(): Boolean = ready

    /**
     * Start-up: registers the built-in landscapes and runs the one-off migrations not yet recorded
     * in StateOptions; then the runtime is ready and the waiting actions run in order.
     */
    fun start() {
        // Landscapes are registered before the migration and before any waiting action runs.
        NativeLandscapeInfos.load()
        // The migration task is started only while StateOptions does not record it as done.
        if (!StateOptions.isAerisPrefixesFixed()) {
            FixAerisStationPrefixesTask().start()
        }
        // Set before the actions run, so an action that calls runWhenReady runs its action at once
        // instead of queuing it after the list was cleared.
        ready = true
        // The list is copied and cleared first, so a second start runs no action twice.
        val actions = ArrayList(readyActions)
        readyActions.clear()
        actions.forEach { it.run() }
    }

    /** Runs [action] now when the runtime is ready, else once [start] has made it ready. */
    fun runWhenReady(action: Action) {
        if (ready) action.run() else readyActions.add(action)
    }
}
