/*
 * Builds a SendCallbackTask for the URL, callable from Java as a static method.
 */
package http

object CallbackRequests {
    @JvmStatic
    fun create(url: String): SendCallbackTask = SendCallbackTask(url)
}
