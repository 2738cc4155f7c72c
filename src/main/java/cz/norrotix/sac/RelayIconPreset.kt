/*
 * Ties a lookup key and a text label to a Compose vector icon.
 */
package cz.norrotix.sac

import androidx.compose.ui.graphics.vector.ImageVector

data class RelayIconPreset(
    val key: String,
    val label: String,
    val icon: ImageVector,
)
