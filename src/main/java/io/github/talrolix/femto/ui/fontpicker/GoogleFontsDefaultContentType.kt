package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.GoogleFontFamily

/** Default content type (no classification) for the Google Fonts list. */
internal data object GoogleFontsDefaultContentType : (GoogleFontFamily) -> Any? {
    /**
     * Returning null gives every Google Fonts family the same content type, so any row can be
     * reused for any other.
     */
    override fun invoke(family: GoogleFontFamily): Any? = null
}
