package io.github.talrolix.femto.ui.common

import android.text.format.Formatter

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** Human-readable short file size (e.g. "7 KB", "1.5 MB"). */
@Composable
fun fileSize(bytes: Long): String =
    Formatter.formatShortFileSize(LocalContext.current, bytes)
