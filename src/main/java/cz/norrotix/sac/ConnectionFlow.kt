/*
 * Runs the login flow over Compose state holders shared with the screens: form fields, active
 * connection id, saved list, relay order, login display and busy flag. connectAndLoad is the
 * suspend core. selectConnectionAndConnect fills the form through applyConnection, marks the
 * connection active in the store and launches connectAndLoad. reloadSavedConnections re-reads the
 * store and writes its active connection back into the form. The setters at the end each write one
 * holder, so callers can hand them out as event handlers.
 */
package cz.norrotix.sac

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Logs in with the form, saves the connection as the active one and loads its controllers. A
 * failure leaves the app logged out and shows the error's message.
 */
suspend fun connectAndLoad(
    api: MobileApi,
    settingsStore: MobileSettingsStore,
    controllers: SnapshotStateList<RelayController>,
    snackbarHostState: SnackbarHostState,
    connectionName: MutableState<String>,
    serverUrl: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    activeConnectionId: MutableState<String?>,
    isBusy: MutableState<Boolean>,
    savedConnections: SnapshotStateList<SavedConnection>,
    relayOrderKeys: SnapshotStateList<String>,
    isLoggedIn: MutableState<Boolean>,
    displayName: MutableState<String>,
    role: MutableState<String>,
    showSettings: MutableState<Boolean>,
) {
    // Set before any network call so the header spinner and the list spinner show for the whole
    // attempt; the finally block resets it on both paths.
    isBusy.value = true
    // The try expression gives null on success or the message to show on failure, so the snackbar
    // can come after busy is cleared.
    val error = try {
        // A throwing login skips everything below, so nothing is saved and the form keeps what was
        // typed.
        val login = api.login(serverUrl.value, email.value, password.value)
        // Reached only after login succeeds, and stores the server's fullName and role next to the
        // credentials.
        settingsStore.saveConnection(connectionName.value, serverUrl.value, email.value, password.value, login.fullName, login.role)
        // Re-reading the store refreshes the list and rewrites the form and activeConnectionId
        // from the store's active connection, so the relay order below is read for that id.
        reloadSavedConnections(savedConnections, settingsStore, connectionName, serverUrl, email, password, activeConnectionId)
        // The keys are replaced wholesale, so an earlier connection's order does not linger.
        relayOrderKeys.clear()
        relayOrderKeys.addAll(settingsStore.relayOrder(readActiveConnectionId(activeConnectionId)))
        // A fullName of only spaces shows the login's email instead.
        displayName.value = login.fullName.ifBlank { login.email }
        role.value = login.role
        // Logged in is set before controllers load, so a failing loadControllers still lands in
        // the catch, which sets it back to false.
        isLoggedIn.value = true
        // Read again from state, because the reload above may have rewritten serverUrl from the
        // store.
        val loaded = api.loadControllers(serverUrl.value)
        // Cleared and refilled only after the load returns, so a slow load keeps the old list on
        // screen until the new one arrives.
        controllers.clear()
        controllers.addAll(loaded)
        // Settings close only on success; after a failure the dialog stays open with the form as
        // it was.
        showSettings.value = false
        null
    } catch (e: Exception) {
        // Any failure, including one after login succeeded, ends with no controllers; a connection
        // already saved above stays in the store.
        isLoggedIn.value = false
        controllers.clear()
        // The fixed text is used only when the exception carries no message.
        e.message ?: "Přihlášení selhalo."
    } finally {
        // Busy ends before the snackbar, which waits until it is dismissed.
        isBusy.value = false
    }
    if (error != null) {
        snackbarHostState.showSnackbar(error)
    }
}

/**
 * Puts the connection into the form, makes it the active one and connects to it on the scope.
 */
fun selectConnectionAndConnect(
    settingsStore: MobileSettingsStore,
    controllers: SnapshotStateList<RelayController>,
    scope: CoroutineScope,
    connectionNameState: MutableState<String>,
    serverUrlState: MutableState<String>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    activeConnectionIdState: MutableState<String?>,
    isLoggedInState: MutableState<Boolean>,
    displayNameState: MutableState<String>,
    roleState: MutableState<String>,
    api: MobileApi,
    snackbarHostState: SnackbarHostState,
    isBusyState: MutableState<Boolean>,
    savedConnections: SnapshotStateList<SavedConnection>,
    relayOrderKeys: SnapshotStateList<String>,
    showSettingsState: MutableState<Boolean>,
    connection: SavedConnection,
) {
    // The form is filled before launching, so connectAndLoad reads this connection's credentials
    // rather than what was typed.
    applyConnection(connectionNameState, serverUrlState, emailState, passwordState, activeConnectionIdState, connection)
    // Set in the store before connecting, because connectAndLoad's reload rewrites the form from
    // the store's active connection.
    settingsStore.setActiveConnection(connection.id)
    // Returns at once; failures surface through connectAndLoad's own snackbar, not here.
    scope.launch {
        connectAndLoad(
            api = api,
            settingsStore = settingsStore,
            controllers = controllers,
            snackbarHostState = snackbarHostState,
            connectionName = connectionNameState,
            serverUrl = serverUrlState,
            email = emailState,
            password = passwordState,
            activeConnectionId = activeConnectionIdState,
            isBusy = isBusyState,
            savedConnections = savedConnections,
            relayOrderKeys = relayOrderKeys,
            isLoggedIn = isLoggedInState,
            displayName = displayNameState,
            role = roleState,
            showSettings = showSettingsState,
        )
    }
}

/**
 * Fills the form from the connection and makes its id the active one; null empties both.
 */
fun applyConnection(
    connectionNameState: MutableState<String>,
    serverUrlState: MutableState<String>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    activeConnectionIdState: MutableState<String?>,
    connection: SavedConnection?,
) {
    // With a null connection every field becomes the empty string and the id becomes null.
    connectionNameState.value = connection?.connectionName.orEmpty()
    serverUrlState.value = connection?.serverUrl.orEmpty()
    emailState.value = connection?.email.orEmpty()
    passwordState.value = connection?.password.orEmpty()
    activeConnectionIdState.value = connection?.id
}

/**
 * Reads the saved list from the store, then applies the store's active connection to the form.
 */
fun reloadSavedConnections(
    savedConnections: SnapshotStateList<SavedConnection>,
    settingsStore: MobileSettingsStore,
    connectionNameState: MutableState<String>,
    serverUrlState: MutableState<String>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    activeConnectionIdState: MutableState<String?>,
) {
    // The list is cleared and refilled instead of replaced, because callers hold this same
    // SnapshotStateList and recompose on its change.
    savedConnections.clear()
    savedConnections.addAll(settingsStore.connections())
    // When activeConnection() gives null, applyConnection empties the form and clears the id.
    applyConnection(connectionNameState, serverUrlState, emailState, passwordState, activeConnectionIdState, settingsStore.activeConnection())
}

/**
 * The active connection's id, or "" when none is active, which the store's keyed calls ignore.
 */
fun readActiveConnectionId(activeConnectionIdState: MutableState<String?>): String = activeConnectionIdState.value.orEmpty()

/**
 * These setters do no validation or trimming, so the form holds exactly what was typed.
 */
fun setConnectionName(connectionNameState: MutableState<String>, value: String) {
    connectionNameState.value = value
}

fun setServerUrl(serverUrlState: MutableState<String>, value: String) {
    serverUrlState.value = value
}

fun setEmail(emailState: MutableState<String>, value: String) {
    emailState.value = value
}

fun setPassword(passwordState: MutableState<String>, value: String) {
    passwordState.value = value
}

/**
 * Null closes the connection actions dialog, since RelayApp shows it only while this holder is
 * non-null.
 */
fun setConnectionActionsFor(connectionActionsForState: MutableState<SavedConnection?>, connection: SavedConnection?) {
    connectionActionsForState.value = connection
}

/**
 * Likewise a non-null relay opens RelayStyleEditor in RelayApp and null closes it.
 */
fun setEditingRelay(editingRelayState: MutableState<RelayItem?>, relay: RelayItem?) {
    editingRelayState.value = relay
}
