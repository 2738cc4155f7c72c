package cz.norrotix.sac

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.Color

/**
 * The palettes a relay can be drawn in; the first is the default. Keys are stored per relay.
 */
val relayPalettePresets = listOf(
    RelayPalettePreset("modra", listOf(Color(0xFF3A6DF0), Color(0xFF22408F))),
    RelayPalettePreset("zelena", listOf(Color(0xFF23A566), Color(0xFF11623B))),
    RelayPalettePreset("cervena", listOf(Color(0xFFE0483E), Color(0xFF8A221C))),
    RelayPalettePreset("oranzova", listOf(Color(0xFFF08A24), Color(0xFF8F4B0C))),
    RelayPalettePreset("fialova", listOf(Color(0xFF8E55E0), Color(0xFF4F2A8A))),
    RelayPalettePreset("seda", listOf(Color(0xFF5D657D), Color(0xFF323849))),
)

/**
 * The icons a relay can show; the first is the default.
 */
val relayIconPresets = listOf(
    RelayIconPreset("lock", "Zámek", Icons.Default.Lock),
    RelayIconPreset("home", "Dům", Icons.Default.Home),
    RelayIconPreset("star", "Hvězda", Icons.Default.Star),
    RelayIconPreset("build", "Nářadí", Icons.Default.Build),
    RelayIconPreset("bell", "Zvonek", Icons.Default.Notifications),
    RelayIconPreset("place", "Místo", Icons.Default.Place),
)

/**
 * The override's palette and icon; an absent override or an unknown key gives the default.
 */
fun relayAppearance(override: RelayStyleOverride?): RelayAppearance = RelayAppearance(
    colors = (relayPalettePresets.firstOrNull { it.key == override?.paletteKey } ?: relayPalettePresets.first()).colors,
    icon = (relayIconPresets.firstOrNull { it.key == override?.iconKey } ?: relayIconPresets.first()).icon,
)
