/*
 * Defines the app's fixed colour values and wraps content in a MaterialTheme whose dark scheme is
 * built from them.
 */
package cz.norrotix.sac

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Shared by the theme and by screens that set colours directly instead of reading the theme.
 */
val AppBackground = Color(0xFF10131F)
val AppSurface = Color(0xFF1B2033)
val AppMuted = Color(0xFFA4ABC4)
val AppAccent = Color(0xFF4C7DFF)
val AppSuccess = Color(0xFF3DDC84)
val AppWarning = Color(0xFFFFB74D)

/**
 * The app's one dark look: every screen and dialog draws on these colours.
 */
@Composable
fun SacMobileTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = AppAccent,
            secondary = AppSuccess,
            background = AppBackground,
            surface = AppSurface,
            onSurface = Color.White,
        ),
        content = content,
    )
}
