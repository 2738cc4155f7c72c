/*
 * Moves one saved connection one step later in the stored order. It then re-reads the connections
 * through reloadSavedConnections, so the shared list and form states follow the new order, and
 * finally clears the connection-actions state. It matches MoveConnectionUpAction except for the
 * sign of the offset.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class MoveConnectionDownAction(
    private val settingsStore: MobileSettingsStore,
    private val currentConnection: SavedConnection,
    private val savedConnections: SnapshotStateList<SavedConnection>,
    private val connectionNameState: MutableState<String>,
    private val serverUrlState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val activeConnectionIdState: MutableState<String?>,
    private val connectionActionsForState: MutableState<SavedConnection?>,
) : () -> Unit {
    override fun invoke() {
        // An offset of +1 moves the entry toward the end. What happens when it is already last is
        // up to moveConnection.
        settingsStore.moveConnection(currentConnection.id, 1)
        reloadSavedConnections(
            savedConnections = savedConnections,
            settingsStore = settingsStore,
            connectionNameState = connectionNameState,
            serverUrlState = serverUrlState,
            emailState = emailState,
            passwordState = passwordState,
            activeConnectionIdState = activeConnectionIdState,
        )
        setConnectionActionsFor(connectionActionsForState, null)
    }
}
