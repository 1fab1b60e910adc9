/*
 * Provides a shared composable lambda that draws album artwork or a placeholder, choosing between
 * them only by whether the bitmap argument is null. Both branches use fillMaxSize, so the
 * enclosing layout alone decides the size and shape of the art area.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Music
import io.github.talrolix.femto.ui.theme.FemtoIcon

/**
 * Composable lambda rendering the card artwork.
 *
 * Shows the bitmap cropped to fill the area when present; otherwise falls
 * back to a primary-to-tertiary gradient with a centered music icon.
 */
internal val albumArtContent: @Composable (ImageBitmap?) -> Unit = { artworkBitmap ->
    if (artworkBitmap != null) {
        // Crop scales the bitmap to cover the whole area while keeping its aspect ratio, so a
        // non-square image is clipped at the edges instead of letterboxed. The null description
        // marks it as decorative for accessibility.
        Image(
            bitmap = artworkBitmap,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
    } else {
        // With no start or end offsets, linearGradient runs diagonally from the box's top-left
        // corner to its bottom-right corner.
        Box(
            contentAlignment = Alignment.Center,
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(
                                MaterialTheme.colorScheme.primary,
                                MaterialTheme.colorScheme.tertiary,
                            ),
                        ),
                    ),
        ) {
            // The onPrimary tint is the color meant for content drawn on primary, which keeps the
            // 48 dp icon readable against the gradient's primary end.
            FemtoIcon(
                imageVector = Lucide.Music,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}
