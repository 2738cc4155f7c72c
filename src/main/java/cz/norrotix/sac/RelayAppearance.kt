/*
 * Bundles the Compose colors and vector icon that make up a relay's appearance.
 */
package cz.norrotix.sac

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class RelayAppearance(
    val colors: List<Color>,
    val icon: ImageVector,
)
