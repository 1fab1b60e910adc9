// Stand-in for the app's release feed (the real one cannot be reached here). It serves, on
// 127.0.0.1, the update manifest at <root>/latest/download/update.json and the APK it describes at
// <root>/latest/download/<file name>; the manifest's size and SHA-256 are worked out from the file
// it is given. The app's UpdateRepository takes http://127.0.0.1:<port> as its base URL.
package stubs.releasefeed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest

/**
 * Serves [apk] as the release [versionCode]/[versionName]. `start(0)` binds an ephemeral port.
 */
class ReleaseFeedStub(
    private val apk: File,
    private val versionCode: Int,
    private val versionName: String,
) {
    private var server: HttpServer? = null

    /** Starts serving on 127.0.0.1:[port] (0 = ephemeral) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange, http.address.port)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return http.address.port
    }

    /** Stops the server at once. */
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange, port: Int) {
        when (exchange.requestURI.path) {
            "$DIR/update.json" -> {
                val bytes = apk.readBytes()
                val sha256 = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
                val manifest =
                    """{"versionCode":$versionCode,"versionName":"${escape(versionName)}","apk":""" +
                        """{"url":"http://127.0.0.1:$port$DIR/${escape(apk.name)}","size":${bytes.size},"sha256":"$sha256"}}"""
                send(exchange, 200, "application/json", manifest.toByteArray())
            }
            "$DIR/${apk.name}" -> send(exchange, 200, "application/vnd.android.package-archive", apk.readBytes())
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun escape(text: String): String = text.replace("\\", "\\\\").replace("\"", "\\\"")

    private companion object {
        const val DIR = "/latest/download"
    }
}
