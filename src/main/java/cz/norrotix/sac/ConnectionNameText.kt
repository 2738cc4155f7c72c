/*
 * Shows a saved connection's label, falling back to its server URL when the name is blank. The
 * entry whose id matches the active id is drawn bold in the success color.
 */
package cz.norrotix.sac

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

class ConnectionNameText(
    private val connection: SavedConnection,
    private val activeConnectionId: String,
) {

    @Composable
    fun Content() {
        val isActive = connection.id == activeConnectionId
        // A name made only of whitespace also counts as blank, so the URL is shown instead.
        Text(
            text = connection.connectionName.ifBlank { connection.serverUrl },
            color = if (isActive) AppSuccess else Color.White,
            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
