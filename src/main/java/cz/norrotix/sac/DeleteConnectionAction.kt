/*
 * Deletes one saved connection by its id in the settings store. It then calls
 * reloadSavedConnections, which rebuilds the shared list and the form and active-id states from
 * the store, and finally clears the connection-actions state. The connection is fixed when the
 * object is built, so each instance can only delete that one entry.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class DeleteConnectionAction(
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
        settingsStore.deleteConnection(currentConnection.id)
        reloadSavedConnections(
            savedConnections = savedConnections,
            settingsStore = settingsStore,
            connectionNameState = connectionNameState,
            serverUrlState = serverUrlState,
            emailState = emailState,
            passwordState = passwordState,
            activeConnectionIdState = activeConnectionIdState,
        )
        // The actions state is reset after the reload, whichever connection it held.
        setConnectionActionsFor(connectionActionsForState, null)
    }
}
