/*
 * Callback that switches to a chosen saved connection. It hands the connection, along with every
 * service and state it was built with, to selectConnectionAndConnect and has no logic of its own.
 * Those collaborators are the settings store, the API client, a coroutine scope, the snackbar
 * host, and states for the form fields, login, display name, role, busy flag, saved connections,
 * relay order, controllers and the settings screen.
 */
package cz.norrotix.sac

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing (SavedConnection) -> Unit lets this object be passed wherever such a callback is
 * expected.
 */
class SelectConnectionAction(
    private val settingsStore: MobileSettingsStore,
    private val controllers: SnapshotStateList<RelayController>,
    private val scope: CoroutineScope,
    private val connectionNameState: MutableState<String>,
    private val serverUrlState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val activeConnectionIdState: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val displayNameState: MutableState<String>,
    private val roleState: MutableState<String>,
    private val api: MobileApi,
    private val snackbarHostState: SnackbarHostState,
    private val isBusyState: MutableState<Boolean>,
    private val savedConnections: SnapshotStateList<SavedConnection>,
    private val relayOrderKeys: SnapshotStateList<String>,
    private val showSettingsState: MutableState<Boolean>,
) : (SavedConnection) -> Unit {
    /**
     * Every call passes the same captured states, so repeated selections all act on one shared set
     * of screen state.
     */
    override fun invoke(connection: SavedConnection) =
        selectConnectionAndConnect(
            settingsStore = settingsStore,
            controllers = controllers,
            scope = scope,
            connectionNameState = connectionNameState,
            serverUrlState = serverUrlState,
            emailState = emailState,
            passwordState = passwordState,
            activeConnectionIdState = activeConnectionIdState,
            isLoggedInState = isLoggedInState,
            displayNameState = displayNameState,
            roleState = roleState,
            api = api,
            snackbarHostState = snackbarHostState,
            isBusyState = isBusyState,
            savedConnections = savedConnections,
            relayOrderKeys = relayOrderKeys,
            showSettingsState = showSettingsState,
            connection = connection,
        )
}
