package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.SystemFontFamily

/** Default content type (no classification) for the system-fonts list. */
internal data object SystemFontsDefaultContentType : (SystemFontFamily) -> Any? {
    /**
     * Returning null puts every system family under one shared content type, so rows are all
     * reused as the same kind.
     */
    override fun invoke(family: SystemFontFamily): Any? = null
}
