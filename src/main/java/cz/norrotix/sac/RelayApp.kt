/*
 * Builds the app's root: it remembers one store, one API client and every state holder, then
 * passes those same holders to the list and the dialogs, so a change made in one place shows in
 * all. On first composition it loads the saved connections and connects when one is active.
 * Whenever the active id changes it reloads that connection's relay styles. Each of the three
 * dialogs is shown while its holder asks for it: showSettings true, or connectionActionsFor or
 * editingRelay non-null.
 */
package cz.norrotix.sac

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The whole app: one settings store and one API client, the state that the screen and its dialogs
 * share, the relay list, and the settings, connection actions and relay style dialogs.
 */
@Composable
fun RelayApp(applicationContext: Context) {
    // remember keeps the store and client for as long as RelayApp stays in composition; the client
    // is built on the same store.
    val settingsStore = remember { MobileSettingsStore(applicationContext) }
    val api = remember { MobileApi(settingsStore) }
    // Snapshot lists and maps let the clear and add calls in connectAndLoad recompose the screen
    // without replacing the holder.
    val controllers = remember { mutableStateListOf<RelayController>() }
    val savedConnections = remember { mutableStateListOf<SavedConnection>() }
    val showSettings = remember { mutableStateOf(false) }
    val connectionName = remember { mutableStateOf("") }
    val serverUrl = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val activeConnectionId = remember { mutableStateOf<String?>(null) }
    val isLoggedIn = remember { mutableStateOf(false) }
    val displayName = remember { mutableStateOf("") }
    val role = remember { mutableStateOf("") }
    val isBusy = remember { mutableStateOf(false) }
    val relayOrderKeys = remember { mutableStateListOf<String>() }
    // Maps a relay key to the time its lock ends, in System.currentTimeMillis milliseconds;
    // presence of the key is what locks the tile.
    val relayCooldowns = remember { mutableStateMapOf<String, Long>() }
    val relayStyleOverrides = remember { mutableStateMapOf<String, RelayStyleOverride>() }
    // Non-null opens the matching dialog for that relay or connection.
    val editingRelay = remember { mutableStateOf<RelayItem?>(null) }
    val connectionActionsFor = remember { mutableStateOf<SavedConnection?>(null) }
    // Coroutines launched here are cancelled when RelayApp leaves composition, which ends any
    // connect or engage still running.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // A new action object is built on each recomposition, but it holds only the remembered
    // holders, so every copy acts the same.
    val connect = ConnectAndLoadAction(
        scope, api, settingsStore, controllers, snackbarHostState, connectionName, serverUrl, email, password,
        activeConnectionId, isBusy, savedConnections, relayOrderKeys, isLoggedIn, displayName, role, showSettings,
    )

    // Keyed on Unit, this runs once per entry into composition and not on recomposition.
    LaunchedEffect(Unit) {
        // Must come first, because the check below reads the id this call sets from the store.
        reloadSavedConnections(savedConnections, settingsStore, connectionName, serverUrl, email, password, activeConnectionId)
        // The saved active connection is the only way back in: connect to it at start.
        if (activeConnectionId.value != null) {
            connect()
        }
    }
    // Runs at start and on each change of the active id, replacing all overrides with that
    // connection's; a change mid-run cancels and restarts the block.
    LaunchedEffect(activeConnectionId.value) {
        relayStyleOverrides.clear()
        relayStyleOverrides.putAll(settingsStore.relayStyleOverrides(readActiveConnectionId(activeConnectionId)))
    }

    // Recomputed on each recomposition and shared by the relay card and the settings grid, so both
    // show one order.
    val visibleRelays = visibleRelays(controllers, relayOrderKeys)
    Scaffold(
        containerColor = AppBackground,
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = RelayListContent(
                controllers, savedConnections, showSettings, connectionName, activeConnectionId, isLoggedIn,
                displayName, role, isBusy, settingsStore, scope, serverUrl, email, password, api,
                snackbarHostState, relayOrderKeys, visibleRelays, relayCooldowns, relayStyleOverrides,
            ),
        )
    }

    // onSave is the same connect action used at start, so saving runs the full login and load with
    // whatever the form now holds.
    if (showSettings.value) {
        DialogCard(onDismissRequest = { showSettings.value = false }) {
            SettingsDialogCardContent(
                savedConnections = savedConnections,
                relays = visibleRelays,
                onDismiss = { showSettings.value = false },
                activeConnectionId = readActiveConnectionId(activeConnectionId),
                onNewConnection = ClearActiveConnectionAction(settingsStore, connectionName, serverUrl, email, password, activeConnectionId),
                onSelectConnection = SelectConnectionAction(
                    settingsStore, controllers, scope, connectionName, serverUrl, email, password, activeConnectionId,
                    isLoggedIn, displayName, role, api, snackbarHostState, isBusy, savedConnections, relayOrderKeys, showSettings,
                ),
                onManageConnection = ConnectionActionsSetter(connectionActionsFor),
                connectionName = connectionName.value,
                onConnectionNameChange = ConnectionNameSetter(connectionName),
                serverUrl = serverUrl.value,
                onServerUrlChange = ServerUrlSetter(serverUrl),
                email = email.value,
                onEmailChange = EmailSetter(email),
                password = password.value,
                onPasswordChange = PasswordSetter(password),
                relayStyleOverrides = relayStyleOverrides,
                onRelayEdit = EditingRelaySetter(editingRelay),
                onRelayOrderChange = RelayOrderSaver(relayOrderKeys, settingsStore, activeConnectionId),
                onSave = connect,
                isBusy = isBusy.value,
            )
        }
    }

    // Shown while connectionActionsFor holds a connection; each action is given that connection
    // and the holder itself.
    connectionActionsFor.value?.let { connection ->
        ConnectionActionsDialog(
            connection = connection,
            onMoveUp = MoveConnectionUpAction(
                settingsStore, connection, savedConnections, connectionName, serverUrl, email, password,
                activeConnectionId, connectionActionsFor,
            ),
            onMoveDown = MoveConnectionDownAction(
                settingsStore, connection, savedConnections, connectionName, serverUrl, email, password,
                activeConnectionId, connectionActionsFor,
            ),
            onDelete = DeleteConnectionAction(
                settingsStore, connection, savedConnections, connectionName, serverUrl, email, password,
                activeConnectionId, connectionActionsFor,
            ),
            onClose = ConnectionActionsClearer(connectionActionsFor),
        )
    }

    // current is looked up by the relay's display key, so the editor opens on the saved palette
    // and icon, or on the defaults when none is stored.
    editingRelay.value?.let { relay ->
        RelayStyleEditor(
            relay = relay,
            current = relayStyleOverrides[relayDisplayKey(relay)],
            onSave = RelayStyleSaver(relay, relayStyleOverrides, settingsStore, activeConnectionId, editingRelay),
            onReset = RelayStyleRemover(relay, relayStyleOverrides, settingsStore, activeConnectionId, editingRelay),
            onCancel = EditingRelayClearer(editingRelay),
        )
    }
}
