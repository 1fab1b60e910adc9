package io.github.talrolix.femto.data.common

import io.github.talrolix.femto.BuildConfig

/** The User-Agent the app's own HTTP requests send (services such as MET Norway ask for one). */
val femtoUserAgent: String = "Femto/${BuildConfig.VERSION_NAME} (${BuildConfig.APPLICATION_ID})"
