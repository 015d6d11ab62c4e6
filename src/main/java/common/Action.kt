package common

/** A piece of work handed on to run later. */
interface Action {
    /**
     * Does the held work; the caller chooses when and on which thread.
     */
    fun run()
}
