package io.github.talrolix.femto.data.fonts

/**
 * Log tag for this API's messages.
 */
private const val TAG = "GoogleFontsApi"

/**
 * Path of the font metadata listing, whose body carries the XSSI guard.
 */
private const val METADATA_PATH = "/metadata/fonts"

/**
 * Path that lists a family's downloadable font files.
 */
private const val DOWNLOAD_LIST_PATH = "/download/list"

/** Substrings in a font filename that indicate an italic/oblique face, not the upright one. */
val ItalicTokens = setOf("italic", "oblique")

/** Strips the Google API's XSSI guard prefix and leading whitespace, leaving the JSON body. */
internal fun stripXssiPrefix(body: String): String = body.removePrefix(")]}'").trimStart()

/** Whether a URL filename is the upright face — not an italic/oblique variant. */
fun isUprightFileName(fileName: String): Boolean =
    ItalicTokens.none { fileName.contains(it, ignoreCase = true) }
