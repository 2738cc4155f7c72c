/*
 * Fills a lazy list with the relay screen: first an item built by RelayAppItemContent from the
 * connection and login state, then one from RelayAppStatusItem, then either a loading spinner or
 * the card of visible relays. Engaging a relay from the card runs in the captured scope. It
 * records a cooldown in relayCooldowns, starts a timer that clears that cooldown, calls the API
 * with the current server URL, and reports the outcome in a snackbar.
 */
package cz.norrotix.sac

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RelayListContent(
    private val controllers: SnapshotStateList<RelayController>,
    private val savedConnections: SnapshotStateList<SavedConnection>,
    private val showSettings: MutableState<Boolean>,
    private val connectionName: MutableState<String>,
    private val activeConnectionId: MutableState<String?>,
    private val isLoggedIn: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val role: MutableState<String>,
    private val isBusy: MutableState<Boolean>,
    private val settingsStore: MobileSettingsStore,
    private val scope: CoroutineScope,
    private val serverUrl: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val api: MobileApi,
    private val snackbarHostState: SnackbarHostState,
    private val relayOrderKeys: SnapshotStateList<String>,
    private val visibleRelays: List<RelayItem>,
    private val relayCooldowns: SnapshotStateMap<String, Long>,
    private val relayStyleOverrides: SnapshotStateMap<String, RelayStyleOverride>,
) : Function1<LazyListScope, Unit> {
    /**
     * Items are added in a fixed order, so the two header items always come before the spinner or
     * the card.
     */
    override fun invoke(listScope: LazyListScope) {
        listScope.item { RelayAppItemContent(savedConnections, showSettings, connectionName, activeConnectionId, isLoggedIn, displayName, role, isBusy, settingsStore, controllers, scope, serverUrl, email, password, api, snackbarHostState, relayOrderKeys).Content(this) }
        listScope.item { RelayAppStatusItem(isLoggedIn).Content(this) }
        // The spinner replaces the card only while a load is running and no controllers are known
        // yet. If isBusy is true but controllers already holds entries, the card stays on screen
        // with the relays it was given.
        if (isBusy.value && controllers.isEmpty()) {
            listScope.item {
                CircularProgressIndicator()
            }
        } else {
            listScope.item {
                ControllerCard(
                    relays = visibleRelays,
                    relayCooldowns = relayCooldowns,
                    relayStyleOverrides = relayStyleOverrides,
                    onEngageRelay = { relay ->
                        scope.launch {
                            // Lock the relay for five seconds after it is engaged
                            val lockUntil = System.currentTimeMillis() + 5_000L
                            val relayKey = relayDisplayKey(relay)
                            // This is written before the API call, so the relay is locked even
                            // while the request is still pending.
                            relayCooldowns[relayKey] = lockUntil

                            // Child coroutine, so the cooldown expires on its own timer while the
                            // API call runs.
                            // Clears only its own lock. Engage at t=0 (lock 5000), again at
                            // t=3000 (lock 8000): the first timer sees 8000 and leaves it.
                            launch { RelayCooldownReset(relayCooldowns, relayKey, lockUntil)() }

                            try {
                                val result = api.engageRelay(
                                    serverUrl = serverUrl.value,
                                    controllerSn = relay.controllerSn,
                                    relayNumber = relay.relayNumber,
                                )
                                // showSnackbar suspends until the snackbar is dismissed or times
                                // out, so this coroutine stays alive after the relay call has
                                // returned.
                                snackbarHostState.showSnackbar(translateRelayMessage(result.message))
                            } catch (e: Exception) {
                                // Any exception from the call or from translating its message ends
                                // up here; an exception that has no message falls back to the
                                // fixed text.
                                snackbarHostState.showSnackbar(e.message ?: "Sepnutí relé selhalo.")
                            }
                        }
                    },
                )
            }
        }
    }
}
