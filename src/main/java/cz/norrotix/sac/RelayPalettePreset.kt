/*
 * Immutable pairing of a string key with an ordered list of Compose colors.
 */
package cz.norrotix.sac

import androidx.compose.ui.graphics.Color

data class RelayPalettePreset(
    val key: String,
    val colors: List<Color>
)
