package common

import android.content.Context

/** The application context, set once at start-up for code that has no context of its own. */
object ContextHolder {
    private var context: Context? = null

    fun setContext(context: Context) {
        // Falls back to the given context when it has no application context.
        this.context = context.applicationContext ?: context
    }

    /**
     * Throws IllegalStateException until setContext has run.
     */
    fun getContext(): Context = checkNotNull(context) { "ContextHolder: no context set" }
}
