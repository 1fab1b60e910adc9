package io.github.talrolix.femto.data.update

import android.content.Intent

/** The installer asks the user to confirm; [intent] opens its confirmation dialog. */
data class InstallConfirmation(val intent: Intent)
