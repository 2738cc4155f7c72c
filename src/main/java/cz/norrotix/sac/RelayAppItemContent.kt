/*
 * Builds the header row of the relay list from shared Compose state and wires its two callbacks.
 * Current values are passed to HeaderSection for display. Connection selection goes through a
 * SelectConnectionAction that receives the MutableState holders themselves rather than their
 * values, together with the settings store, API, coroutine scope, snackbar host and both snapshot
 * lists. That way the action works on the same state objects the header reads from. The settings
 * button only sets showSettings to true.
 */
package cz.norrotix.sac

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

class RelayAppItemContent(
    private val savedConnections: SnapshotStateList<SavedConnection>,
    private val showSettings: MutableState<Boolean>,
    private val connectionName: MutableState<String>,
    private val activeConnectionId: MutableState<String?>,
    private val isLoggedIn: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val role: MutableState<String>,
    private val isBusy: MutableState<Boolean>,
    private val settingsStore: MobileSettingsStore,
    private val controllers: SnapshotStateList<RelayController>,
    private val scope: CoroutineScope,
    private val serverUrl: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val api: MobileApi,
    private val snackbarHostState: SnackbarHostState,
    private val relayOrderKeys: SnapshotStateList<String>,
) {

    @Composable
    fun Content(item: LazyItemScope) {
        // Each .value read here subscribes this composable to that state, so a change to any of
        // them recomposes the header.
        HeaderSection(
            connectionName = connectionName.value,
            connections = savedConnections,
            activeConnectionId = activeConnectionId.value,
            isLoggedIn = isLoggedIn.value,
            displayName = displayName.value,
            role = role.value,
            isBusy = isBusy.value,
            onConnectionSelect = SelectConnectionAction(
                settingsStore = settingsStore,
                controllers = controllers,
                scope = scope,
                connectionNameState = connectionName,
                serverUrlState = serverUrl,
                emailState = email,
                passwordState = password,
                activeConnectionIdState = activeConnectionId,
                isLoggedInState = isLoggedIn,
                displayNameState = displayName,
                roleState = role,
                api = api,
                snackbarHostState = snackbarHostState,
                isBusyState = isBusy,
                savedConnections = savedConnections,
                relayOrderKeys = relayOrderKeys,
                showSettingsState = showSettings,
            ),
            onSettingsClick = { showSettings.value = true },
        )
    }
}
