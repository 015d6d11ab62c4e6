package appdatahost

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * Stub of the app-data file host (the real one can't be had): an HTTP server on a port of this machine
 * that answers GET /<path> with the file of that path under [dir], or 404.
 * Start it alone with `appdatahost.AppdataHostKt` (settings: appdatahost.port, default 8471, and
 * appdatahost.dir, default stubs/appdatahost/files); the app finds it through its appdata.host setting.
 */
class AppdataHost(private val dir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    val port: Int get() = server.address.port

    fun start(): AppdataHost {
        server.createContext("/") { exchange ->
            val file = File(dir, exchange.requestURI.path.trimStart('/'))
            val bytes = if (exchange.requestMethod == "GET" && file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (bytes != null) it.write(bytes) }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}

fun main() {
    val port = System.getProperty("appdatahost.port")?.toInt() ?: 8471
    val dir = File(System.getProperty("appdatahost.dir") ?: "stubs/appdatahost/files")
    val host = AppdataHost(dir, port).start()
    println("App-data host serving $dir on http://localhost:${host.port}")
}
