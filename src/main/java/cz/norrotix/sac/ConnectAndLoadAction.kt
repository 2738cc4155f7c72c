/*
 * Wraps one call to the suspending connectAndLoad in a no-argument function object, so the
 * connect-and-load step can be passed to anything that takes a () -> Unit. The constructor
 * captures the coroutine scope, the API client, the settings store and every piece of shared UI
 * state, and invoke forwards all of them unchanged by name.
 */
package cz.norrotix.sac

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConnectAndLoadAction(
    private val scope: CoroutineScope,
    private val api: MobileApi,
    private val settingsStore: MobileSettingsStore,
    private val controllers: SnapshotStateList<RelayController>,
    private val snackbarHostState: SnackbarHostState,
    private val connectionName: MutableState<String>,
    private val serverUrl: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val activeConnectionId: MutableState<String?>,
    private val isBusy: MutableState<Boolean>,
    private val savedConnections: SnapshotStateList<SavedConnection>,
    private val relayOrderKeys: SnapshotStateList<String>,
    private val isLoggedIn: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val role: MutableState<String>,
    private val showSettings: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Each call launches a separate coroutine in the captured scope and returns at once, without
     * waiting for it to finish; this class does not itself check isBusy before launching.
     */
    override fun invoke() {
        scope.launch { connectAndLoad(
    api = api,
    settingsStore = settingsStore,
    controllers = controllers,
    snackbarHostState = snackbarHostState,
    connectionName = connectionName,
    serverUrl = serverUrl,
    email = email,
    password = password,
    activeConnectionId = activeConnectionId,
    isBusy = isBusy,
    savedConnections = savedConnections,
    relayOrderKeys = relayOrderKeys,
    isLoggedIn = isLoggedIn,
    displayName = displayName,
    role = role,
    showSettings = showSettings,
) }
    }
}
