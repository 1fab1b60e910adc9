package io.github.talrolix.femto

import io.github.talrolix.femto.ui.settings.SettingsDocument

/**
 * Bound method reference target for [MainActivity.openSettingsDocument]. Implements the
 * single-argument function type so it can be passed where a `(SettingsDocument) -> Unit`
 * is expected.
 */
internal class OpenSettingsDocumentRef(
    private val activity: MainActivity,
) : (SettingsDocument) -> Unit {

    /**
     * The document is forwarded unchanged; choosing what to open is left to the activity for each
     * document value.
     */
    override fun invoke(document: SettingsDocument) {
        activity.openSettingsDocument(document)
    }
}
