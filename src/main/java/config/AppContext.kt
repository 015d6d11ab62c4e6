package config

import java.net.URLEncoder

/**
 * Where the comments server is and how requests to it are made. The server's address is a setting:
 * the `comments.server` system property, else the `COMMENTS_SERVER` environment variable, else a port
 * on this machine.
 */
object AppContext {
    const val DEFAULT_SERVER = "http://localhost:8086"

    @JvmStatic
    fun serverUrl(): String =
        (System.getProperty("comments.server") ?: System.getenv("COMMENTS_SERVER") ?: DEFAULT_SERVER).trimEnd('/')

    @JvmStatic
    fun tokenUrl(): String = "${serverUrl()}/api/token"

    @JvmStatic
    fun profileUrl(): String = "${serverUrl()}/api/profile"

    @JvmStatic
    fun commentListUrl(): String = "${serverUrl()}/api/comments"

    @JvmStatic
    fun googleCallbackUrl(token: String, accessToken: String): String =
        "${serverUrl()}/callback/google?token=${encode(token)}&access_token=${encode(accessToken)}"

    @JvmStatic
    fun huaweiCallbackUrl(token: String, idToken: String): String =
        "${serverUrl()}/callback/huawei?token=${encode(token)}&id_token=${encode(idToken)}"

    /** The comment domain of a landscape page. */
    @JvmStatic
    fun domainFor(shortLandscapeId: String): String = "landscapes/$shortLandscapeId"

    @JvmStatic
    fun requestHeaders(): Map<String, String> =
        mapOf("Accept" to "application/json", "Content-Type" to "application/json; charset=utf-8")

    /**
     * Form encoding turns a space into '+' and escapes '&' and '=', so a token cannot split the
     * query.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8)
}
