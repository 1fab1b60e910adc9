package io.github.talrolix.femto.data.fonts

import java.io.EOFException
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/** Tag of a font collection (.ttc) header; its first face is the one read. */
private const val TTC_TAG = 0x74746366

/** What font choice needs from a TrueType/OpenType file. */
internal data class SfntFace(
    /** Typographic family name (name ID 16), else the family name (ID 1). */
    val familyName: String?,
    /** usWeightClass of the OS/2 table; 400 when absent. */
    val weight: Int,
    /** usWidthClass of the OS/2 table (5 is normal width); 5 when absent. */
    val width: Int,
    val italic: Boolean,
    /** Whether the file carries variation axes (an fvar table). */
    val variable: Boolean,
)

/**
 * Reads [SfntFace] data and character coverage straight from font files, so it works the same on
 * the device and in a JVM.
 */
internal object SfntFont {
    /** The face data of [file], or null when it is no readable font. */
    fun face(file: File): SfntFace? = read(file) { sfnt ->
        val os2 = sfnt.table("OS/2")
        // head is read only for the italic bit, as the fallback when OS/2 is missing or shorter
        // than 64 bytes.
        val head = sfnt.table("head")
        // The capacity checks let a short table fall back to the defaults instead of throwing,
        // which would make the whole face read as null.
        SfntFace(
            familyName = sfnt.table("name")?.let(::familyName),
            weight = os2?.takeIf { it.capacity() >= 6 }?.let { u16(it, 4) } ?: 400,
            width = os2?.takeIf { it.capacity() >= 8 }?.let { u16(it, 6) } ?: 5,
            italic = os2?.takeIf { it.capacity() >= 64 }?.let { u16(it, 62) and 1 != 0 }
                ?: head?.takeIf { it.capacity() >= 46 }?.let { u16(it, 44) and 2 != 0 }
                ?: false,
            variable = "fvar" in sfnt.tables,
        )
    }

    /** Which of [codePoints] the cmap of [file] maps to a glyph; null when it cannot be read. */
    fun covered(file: File, codePoints: Set<Int>): Set<Int>? = read(file) { sfnt ->
        val cmap = sfnt.table("cmap") ?: return@read null
        // Encoding records start at byte 4, 8 bytes each: platform, encoding, subtable offset.
        // Kept are Unicode (platform 0) and Windows Unicode BMP (1) or full repertoire (10).
        val subtables = (0 until u16(cmap, 2)).map { i ->
            Triple(u16(cmap, 4 + 8 * i), u16(cmap, 6 + 8 * i), u32(cmap, 8 + 8 * i).toInt())
        }.filter { (platform, encoding, _) -> platform == 0 || (platform == 3 && (encoding == 1 || encoding == 10)) }
        // Format 12 is preferred because it reaches code points above 0xFFFF; format 4 covers the
        // BMP only.
        val full = subtables.map { it.third }.firstOrNull { u16(cmap, it) == 12 }
        val bmp = subtables.map { it.third }.firstOrNull { u16(cmap, it) == 4 }
        when {
            full != null -> codePoints.filterTo(mutableSetOf()) { inFormat12(cmap, full, it) }
            bmp != null -> codePoints.filterTo(mutableSetOf()) { inFormat4(cmap, bmp, it) }
            else -> null
        }
    }

    /**
     * Any I/O error or out-of-range read turns into null, and the file is closed once the block
     * returns.
     */
    private fun <T> read(file: File, block: (Sfnt) -> T?): T? =
        runCatching { RandomAccessFile(file, "r").use { block(Sfnt(it.channel)) } }.getOrNull()

    private fun familyName(name: ByteBuffer): String? {
        val count = u16(name, 2)
        val strings = u16(name, 4)
        // Name records start at byte 6, 12 bytes each, read as six u16 fields.
        val records = (0 until count).map { i -> IntArray(6) { u16(name, 6 + 12 * i + 2 * it) } }
        // Record fields: platform, encoding, language, name id, length, offset.
        val best = listOf(16, 1).firstNotNullOfOrNull { id ->
            records.filter { it[3] == id }.minByOrNull { record ->
                when {
                    /**
                     * Windows US English ranks first, then any Windows or Unicode record, then the
                     * rest.
                     */
                    record[0] == 3 && record[2] == 0x409 -> 0
                    record[0] == 3 || record[0] == 0 -> 1
                    else -> 2
                }
            }
        } ?: return null
        // A record's offset counts from the string storage, which starts at the header's byte 4
        // value.
        val bytes = ByteArray(best[4]) { name.get(strings + best[5] + it) }
        // Platform 1 (Macintosh) strings are read as Latin-1, all others as UTF-16BE.
        return if (best[0] == 1) String(bytes, Charsets.ISO_8859_1) else String(bytes, Charsets.UTF_16BE)
    }

    /**
     * Groups start at byte 16, 12 bytes each: start code, end code, start glyph. Any code point
     * inside a group counts as covered.
     */
    private fun inFormat12(cmap: ByteBuffer, at: Int, codePoint: Int): Boolean {
        val groups = u32(cmap, at + 12).toInt()
        return (0 until groups).any { i ->
            val group = at + 16 + 12 * i
            codePoint.toLong() in u32(cmap, group)..u32(cmap, group + 4)
        }
    }

    /**
     * segX2 is twice the segment count. With segX2 = 8 at offset 0: ends at 14, a 2-byte pad,
     * starts at 24, deltas at 32, range offsets at 40.
     */
    private fun inFormat4(cmap: ByteBuffer, at: Int, codePoint: Int): Boolean {
        if (codePoint > 0xFFFF) return false
        val segX2 = u16(cmap, at + 6)
        val ends = at + 14
        val starts = ends + segX2 + 2
        val deltas = starts + segX2
        val rangeOffsets = deltas + segX2
        for (seg in 0 until segX2 / 2) {
            // Segments are sorted by end code, so the first one ending at or past the code point
            // is the only candidate.
            if (u16(cmap, ends + 2 * seg) < codePoint) continue
            val start = u16(cmap, starts + 2 * seg)
            if (start > codePoint) return false
            val delta = u16(cmap, deltas + 2 * seg)
            val rangeOffset = u16(cmap, rangeOffsets + 2 * seg)
            // The sum is taken modulo 65536; glyph 0 means no mapping.
            if (rangeOffset == 0) return (codePoint + delta) and 0xFFFF != 0
            // A range offset counts from its own slot in the range offset array, hence the base of
            // that slot.
            val glyph = u16(cmap, rangeOffsets + 2 * seg + rangeOffset + 2 * (codePoint - start))
            return glyph != 0 && (glyph + delta) and 0xFFFF != 0
        }
        return false
    }

    /**
     * ByteBuffer reads big-endian by default, matching sfnt; the mask gives the unsigned value.
     */
    private fun u16(buffer: ByteBuffer, at: Int): Int = buffer.getShort(at).toInt() and 0xFFFF

    private fun u32(buffer: ByteBuffer, at: Int): Long = buffer.getInt(at).toLong() and 0xFFFFFFFFL

    /** The table directory of one face, read on demand. */
    private class Sfnt(private val channel: FileChannel) {
        val tables: Map<String, Pair<Long, Int>>

        init {
            // A collection lists face offsets from byte 12; only the first face is read. A plain
            // font's offset table starts at 0.
            val start = if (read(0, 4).getInt(0) == TTC_TAG) u32(read(12, 4), 0) else 0L
            // numTables sits at byte 4; table records follow at byte 12, 16 bytes each: tag,
            // checksum, offset, length.
            val count = u16(read(start + 4, 2), 0)
            val records = read(start + 12, 16 * count)
            tables = (0 until count).associate { i ->
                val tag = String(ByteArray(4) { records.get(16 * i + it) }, Charsets.ISO_8859_1)
                tag to (u32(records, 16 * i + 8) to u32(records, 16 * i + 12).toInt())
            }
        }

        fun table(tag: String): ByteBuffer? = tables[tag]?.let { (offset, length) -> read(offset, length) }

        /**
         * Positional reads leave the channel position alone. A read may return fewer bytes, so it
         * loops, and hitting the end throws.
         */
        private fun read(offset: Long, length: Int): ByteBuffer {
            val buffer = ByteBuffer.allocate(length)
            while (buffer.hasRemaining()) {
                if (channel.read(buffer, offset + buffer.position()) < 0) throw EOFException()
            }
            return buffer
        }
    }
}

/** [GlyphCoverageChecker] reading the font file's cmap table. */
internal object SfntGlyphCoverageChecker : GlyphCoverageChecker {
    override fun coverage(file: File, characters: List<String>): Set<String>? {
        // All code points are gathered so the file is read once for every string.
        val covered = SfntFont.covered(file, characters.flatMap { it.codePoints().toArray().asList() }.toSet())
            ?: return null
        // A string counts only when each of its code points is covered; an empty string always
        // counts.
        return characters.filterTo(mutableSetOf()) { text -> text.codePoints().allMatch { it in covered } }
    }
}
