package core

/** A step that runs once when called (not rs.core.task.Task). */
interface Task {
    /**
     * Takes no input and returns nothing; results go through side effects.
     */
    fun run()
}
