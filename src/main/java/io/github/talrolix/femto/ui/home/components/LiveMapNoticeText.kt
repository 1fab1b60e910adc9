package io.github.talrolix.femto.ui.home.components

import androidx.annotation.StringRes

/**
 * Title and hint string resources for the in-map reconnect notice.
 */
internal data class LiveMapNoticeText(
    @param:StringRes val title: Int,
    @param:StringRes val hint: Int,
)
