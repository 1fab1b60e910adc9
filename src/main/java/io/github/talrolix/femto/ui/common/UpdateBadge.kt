package io.github.talrolix.femto.ui.common

import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import io.github.talrolix.femto.R

/**
 * The "update available" dot. The badge itself carries the accessible name and uses the
 * theme-primary color so it reads like a status dot.
 */
@Composable
fun UpdateBadge(modifier: Modifier = Modifier) {
    // The string is resolved here, outside the semantics lambda, because stringResource is
    // composable and cannot be called inside that block.
    val updateAvailable = stringResource(R.string.update_available)
    Badge(
        modifier = modifier.semantics(mergeDescendants = false) {
            // mergeDescendants is false, so this name applies to the badge alone and is not merged
            // with any sibling text.
            contentDescription = updateAvailable
        },
        containerColor = MaterialTheme.colorScheme.primary,
    )
}
