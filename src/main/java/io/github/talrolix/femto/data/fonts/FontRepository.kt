package io.github.talrolix.femto.data.fonts

import android.content.Context
import android.util.Log
import androidx.compose.ui.text.font.FontFamily
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.ui.theme.buildFontFamily
import java.io.File
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

private const val TAG = "FontRepository"

/** Characters a font must draw to fill the CJK slot (kana and common kanji). */
internal val CJK_PICKABLE_CHARACTERS = listOf("あ", "ア", "日", "本", "語")

/**
 * The app's fonts: the choice per slot (through [preferences]), the fonts it resolves to, the
 * Google Fonts catalogue from [baseUrl], downloads kept in the app's files, and the families
 * installed in [systemFontsDir].
 */
class FontRepository(
    context: Context,
    baseUrl: String,
    private val systemFontsDir: File = File("/system/fonts"),
    httpClient: OkHttpClient = OkHttpClient(),
    private val coverageChecker: GlyphCoverageChecker = SfntGlyphCoverageChecker,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /** The stored choice per slot. */
    val preferences = FontPreferences(context)

    private val api = GoogleFontsApi(httpClient, baseUrl)
    // Downloads live under filesDir/fonts, one directory per family named by dirName.
    private val downloadDir = File(context.filesDir, "fonts")

    private val _catalog = MutableStateFlow<CatalogState>(CatalogState.Idle)

    /** The Google Fonts catalogue, most popular first; [loadCatalog] fills it. */
    val catalog: StateFlow<CatalogState> = _catalog.asStateFlow()

    private val _resolvedLatin = MutableStateFlow<CachedFont?>(null)
    private val _resolvedCjk = MutableStateFlow<CachedFont?>(null)
    private val _resolvedOnce = MutableStateFlow(false)

    /** The font files of the Latin slot's choice; null for the default font. */
    val resolvedLatin: StateFlow<CachedFont?> = _resolvedLatin.asStateFlow()

    /** The font files of the CJK slot's choice; null for the default font. */
    val resolvedCjk: StateFlow<CachedFont?> = _resolvedCjk.asStateFlow()

    /** True once the stored choice has been resolved for the first time. */
    val resolvedOnce: StateFlow<Boolean> = _resolvedOnce.asStateFlow()

    private val _fontFamily = MutableStateFlow<FontFamily?>(null)

    /**
     * The app's font family built from both slots ([FontFamily.Default] with nothing chosen);
     * null until [resolvedOnce].
     */
    val fontFamily: StateFlow<FontFamily?> = _fontFamily.asStateFlow()

    // Scanned once on first use and never refreshed while the repository lives, so fonts installed
    // later are not listed.
    private val installed: List<SystemFontFamily> by lazy { scanSystemFonts() }

    init {
        // Runs for the repository's lifetime on its own scope.
        scope.launch {
            // collectLatest cancels a resolve still running when a newer choice arrives, so an
            // older selection cannot overwrite a newer one.
            preferences.selection.collectLatest { selection ->
                val latin = selection.latin?.let { resolve(it) }
                val cjk = selection.cjk?.let { resolve(it) }
                _resolvedLatin.value = latin
                _resolvedCjk.value = cjk
                // The family is set before resolvedOnce, so the first themed frame already has it.
                _fontFamily.value = buildFontFamily(latin, cjk)
                _resolvedOnce.value = true
            }
        }
    }

    /** Starts loading the catalogue unless it is loading or loaded. */
    fun loadCatalog() {
        // compareAndSet lets one caller start a load from Idle or after an Error; a call while
        // Loading or Loaded returns without work.
        if (!_catalog.compareAndSet(CatalogState.Idle, CatalogState.Loading) &&
            !_catalog.compareAndSet(CatalogState.Error, CatalogState.Loading)
        ) {
            return
        }
        scope.launch {
            _catalog.value = try {
                CatalogState.Loaded(api.families().sortedBy { it.popularity })
            } catch (e: CancellationException) {
                // Cancellation is rethrown; any other failure becomes Error, from which a later
                // loadCatalog call starts again.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "catalogue failed", e)
                CatalogState.Error
            }
        }
    }

    /** The installed families fit for [slot]: for CJK, those whose fonts draw its characters. */
    suspend fun installedFamilies(slot: FontSlot): List<SystemFontFamily> = withContext(Dispatchers.IO) {
        when (slot) {
            FontSlot.LATIN -> installed
            // Only the first file of a family is checked, and its coverage must match all five
            // characters; a partial result drops the family.
            FontSlot.CJK -> installed.filter { family ->
                // Unknown coverage (null) keeps the family.
                val covered = family.files.firstOrNull()?.let { coverageChecker.coverage(it, CJK_PICKABLE_CHARACTERS) }
                covered == null || covered.size == CJK_PICKABLE_CHARACTERS.size
            }
        }
    }

    /**
     * Makes [source] the font of [slot]; a Google Fonts family is downloaded first. False when the
     * download fails, leaving the choice as it was.
     */
    suspend fun select(slot: FontSlot, source: FontSource): Boolean {
        // A family already on disk passes without network, since downloaded checks the cache
        // first.
        if (source is FontSource.GoogleFonts && downloaded(source.family) == null) return false
        // Stored only once the files are on disk, because resolve never downloads and would give
        // null otherwise.
        preferences.setSource(slot, source)
        return true
    }

    /** The files of [source] on disk; a Google Fonts family not downloaded yet gives null (no network here). */
    private suspend fun resolve(source: FontSource): CachedFont? = withContext(Dispatchers.IO) {
        when (source) {
            is FontSource.GoogleFonts -> cached(File(downloadDir, dirName(source.family)))
            is FontSource.SystemFont ->
                installed.firstOrNull { it.familyName == source.familyName }?.let { cachedFontOf(it.files) }
        }
    }

    // listFiles is null for a missing directory, which gives null rather than an empty font.
    private fun cached(dir: File): CachedFont? = dir.listFiles()?.let { cachedFontOf(it.toList()) }

    /** The cached download of [family], downloading it when it is not on disk; null on failure. */
    private suspend fun downloaded(family: String): CachedFont? = withContext(Dispatchers.IO) {
        val dir = File(downloadDir, dirName(family))
        cached(dir) ?: try {
            download(family, dir)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "download of $family failed", e)
            null
        }
    }

    /** Downloads the variable upright file of [family], or else its static upright files, into [dir]. */
    private suspend fun download(family: String, dir: File): CachedFont {
        // Only upright files are requested.
        val refs = api.uprightFontFiles(family)
        // One variable file covers every weight, so static files are fetched only when no variable
        // file is listed.
        val chosen = refs.firstOrNull { "VariableFont" in it.filename }?.let(::listOf) ?: refs
        if (chosen.isEmpty()) throw IOException("no font files for $family")
        // Files land in a side directory that is renamed when complete, so a cut-off download is
        // never taken for a cached one.
        val part = File(downloadDir, dirName(family) + ".part")
        // A leftover .part directory from a cut-off attempt is removed before reuse.
        part.deleteRecursively()
        part.mkdirs()
        // Each file is named by the part of its filename after the last '/'.
        chosen.forEach { ref -> api.download(ref.url, File(part, ref.filename.substringAfterLast('/'))) }
        // The old copy is removed first because renameTo can fail while the target exists.
        dir.deleteRecursively()
        // A failed rename leaves the files in .part, which the next attempt deletes.
        if (!part.renameTo(dir)) throw IOException("cannot store $family")
        return cachedFontOf(dir.listFiles().orEmpty().toList()) ?: throw IOException("unreadable font files for $family")
    }

    // Only the top level is scanned; files SfntFont cannot name are skipped, files sharing a
    // family name are grouped and sorted by file name, and families sorted case-insensitively.
    private fun scanSystemFonts(): List<SystemFontFamily> =
        systemFontsDir.listFiles().orEmpty()
            .filter { it.extension.lowercase() in setOf("ttf", "otf", "ttc") }
            .mapNotNull { file -> SfntFont.face(file)?.familyName?.let { it to file } }
            .groupBy({ it.first }, { it.second })
            .map { (name, files) -> SystemFontFamily(name, files.sortedBy { it.name }) }
            .sortedBy { it.familyName.lowercase() }

    companion object {
        /**
         * Volatile so the unsynchronised first read sees a fully built instance under
         * double-checked locking.
         */
        @Volatile
        private var instance: FontRepository? = null

        /** The app's repository, reading the catalogue from [BuildConfig.FONTS_METADATA_BASE_URL]. */
        fun get(context: Context): FontRepository =
            instance ?: synchronized(this) {
                // Built with the application context so the singleton holds no activity.
                instance ?: FontRepository(context.applicationContext, BuildConfig.FONTS_METADATA_BASE_URL)
                    .also { instance = it }
            }
    }
}

/** A family's directory name: letters and digits kept, anything else as '_'. */
private fun dirName(family: String): String = family.replace(Regex("[^A-Za-z0-9]"), "_")

/**
 * The upright faces of [files] as a [CachedFont]: the variable file if there is one, else one
 * file per weight (normal width first). Null when none is a readable upright font.
 */
private fun cachedFontOf(files: List<File>): CachedFont? {
    // Italic faces and unreadable files are dropped.
    val upright = files.mapNotNull { file -> SfntFont.face(file)?.takeIf { !it.italic }?.let { file to it } }
    // A variable upright file wins outright; the static files are then ignored.
    upright.firstOrNull { it.second.variable }?.let { return CachedFont.Variable(it.first) }
    // Width class 5 is normal; sorting by distance from it makes first() per weight the closest,
    // so widths 3 and 5 at weight 400 keep the width-5 file.
    val byWeight = upright.sortedBy { abs(it.second.width - 5) }
        .groupBy { it.second.weight }
        .mapValues { (_, faces) -> faces.first().first }
    // Null when no upright face was read, so the family counts as unresolved.
    return if (byWeight.isEmpty()) null else CachedFont.Static(byWeight)
}
