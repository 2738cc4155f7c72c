/*
 * Handles a pick from the connection menu by always closing the menu, then calling the selection
 * callback only when the picked connection is not the active one.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class ConnectionSelectAction(
    private val connection: SavedConnection,
    private val activeConnectionId: String,
    private val onConnectionSelect: (SavedConnection) -> Unit,
    private val connectionMenuExpanded: MutableState<Boolean>,
) {

    operator fun invoke() {
        connectionMenuExpanded.value = false
        if (connection.id != activeConnectionId) {
            onConnectionSelect(connection)
        }
    }
}
