package io.github.talrolix.femto.data.fonts

import java.io.File

/** A font family installed on the device: its name and the files of its faces. */
data class SystemFontFamily(
    val familyName: String,
    val files: List<File>,
)
