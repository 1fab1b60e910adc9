/*
 * Stand-in for the Google Fonts metadata and download host (fonts.google.com), which cannot be
 * reached here. On 127.0.0.1 it serves, behind the same ")]}'" guard as the real host:
 *   /metadata/fonts             {"familyMetadataList": [...]} for the families it builds
 *   /download/list?family=NAME  {"manifest": {"fileRefs": [{"filename", "url"}]}} for one family
 *   /files/<file>               the font file itself
 * The families are built at start from the font files in a directory of this machine (by default
 * the Debian fonts-dejavu-core files in /usr/share/fonts/truetype/dejavu): family names, subsets
 * (from the characters each font can draw) and weights are read from the fonts; popularity ranks
 * families by their number of faces.
 */
package stubs.fonts

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Font
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale

/** The fonts stand-in server over the font files in [fontDir]; [start] returns its port. */
class FontsStub(private val fontDir: File = File("/usr/share/fonts/truetype/dejavu")) {
    private var server: HttpServer? = null

    /** One face: the file and what its font says. */
    private class Face(val file: File, val family: String, val weight: Int, val italic: Boolean, val font: Font)

    private val families: Map<String, List<Face>> by lazy {
        fontDir.listFiles().orEmpty()
            .filter { it.extension.lowercase() in setOf("ttf", "otf") }
            .sortedBy { it.name }
            .mapNotNull(::readFace)
            .groupBy { it.family }
    }

    /** Serves on 127.0.0.1:[port] (0 picks a free port) and returns the port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return http.address.port
    }

    /** Stops the server. */
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        when {
            path == "/metadata/fonts" -> reply(exchange, 200, GUARD + metadata())
            path == "/download/list" -> {
                val faces = families[query["family"]]
                if (faces == null) {
                    reply(exchange, 400, "unknown family")
                } else {
                    val base = "http://${exchange.requestHeaders.getFirst("Host")}/files/"
                    reply(exchange, 200, GUARD + downloadList(faces, base))
                }
            }
            path.startsWith("/files/") -> {
                val file = families.values.flatten().firstOrNull { it.file.name == path.removePrefix("/files/") }?.file
                if (file == null) reply(exchange, 404, "not found") else send(exchange, 200, file.readBytes(), "font/ttf")
            }
            else -> reply(exchange, 404, "not found")
        }
    }

    private fun metadata(): String {
        val ranked = families.entries.sortedWith(compareByDescending<Map.Entry<String, List<Face>>> { it.value.size }.thenBy { it.key })
        return ranked.withIndex().joinToString(",", """{"familyMetadataList":[""", "]}") { (rank, entry) ->
            val (family, faces) = entry
            val font = faces.first().font
            val subsets = SUBSET_SAMPLES.filter { (_, sample) -> sample.all { font.canDisplay(it.code) } }.map { it.first }
            val styles = faces.map { "${it.weight}${if (it.italic) "i" else ""}" }.distinct()
            """{"family":${quote(family)},"displayName":null,"category":${quote(category(family))},""" +
                """"subsets":[${(listOf("menu") + subsets).joinToString(",") { quote(it) }}],"popularity":${rank + 1},""" +
                """"fonts":{${styles.joinToString(",") { "${quote(it)}:{}" }}}}"""
        }
    }

    private fun downloadList(faces: List<Face>, base: String): String =
        faces.joinToString(",", """{"zipName":${quote(faces.first().family.replace(" ", "_") + ".zip")},"manifest":{"files":[],"fileRefs":[""", "]}}") {
            """{"filename":${quote("static/" + it.file.name)},"url":${quote(base + it.file.name)}}"""
        }

    private fun reply(exchange: HttpExchange, status: Int, body: String) =
        send(exchange, status, body.toByteArray(), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        const val GUARD = ")]}'\n"

        /** Characters a font must draw to count as covering a subset. */
        val SUBSET_SAMPLES = listOf(
            "latin" to "Aaz", "latin-ext" to "ĀŁž", "cyrillic" to "ЖЯж", "greek" to "ΩΣω",
            "vietnamese" to "ơư", "japanese" to "あア日", "korean" to "한글", "chinese-simplified" to "中国汉",
        )

        /** The typographic family (name ID 16) when the font has one, else its family name. */
        fun readFace(file: File): Face? = runCatching {
            val font = Font.createFont(Font.TRUETYPE_FONT, file)
            val bytes = file.readBytes()
            val os2 = table(bytes, "OS/2")
            val weight = os2?.let { u16(bytes, it + 4) } ?: 400
            val italic = os2?.let { u16(bytes, it + 62) and 1 != 0 } ?: font.isItalic
            val family = table(bytes, "name")?.let { typographicFamily(bytes, it) } ?: font.getFamily(Locale.ROOT)
            Face(file, family, weight, italic, font)
        }.getOrNull()

        fun table(bytes: ByteArray, tag: String): Int? = (0 until u16(bytes, 4))
            .map { 12 + 16 * it }
            .firstOrNull { String(bytes, it, 4, Charsets.ISO_8859_1) == tag }
            ?.let { u32(bytes, it + 8) }

        fun typographicFamily(bytes: ByteArray, name: Int): String? {
            val strings = name + u16(bytes, name + 4)
            return (0 until u16(bytes, name + 2)).map { name + 6 + 12 * it }
                .firstOrNull { u16(bytes, it) == 3 && u16(bytes, it + 6) == 16 }
                ?.let { String(bytes, strings + u16(bytes, it + 10), u16(bytes, it + 8), Charsets.UTF_16BE) }
        }

        fun category(family: String): String = when {
            "Mono" in family -> "Monospace"
            "Serif" in family -> "Serif"
            else -> "Sans Serif"
        }

        fun u16(bytes: ByteArray, at: Int): Int = ((bytes[at].toInt() and 0xFF) shl 8) or (bytes[at + 1].toInt() and 0xFF)

        fun u32(bytes: ByteArray, at: Int): Int = (u16(bytes, at) shl 16) or u16(bytes, at + 2)

        fun quote(text: String): String = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    }
}
