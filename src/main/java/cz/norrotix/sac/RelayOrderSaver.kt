/*
 * Applies a new relay order. It replaces the in-memory key list, then saves the same keys for the
 * active connection in the settings store.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class RelayOrderSaver(
    private val relayOrderKeys: SnapshotStateList<String>,
    private val settingsStore: MobileSettingsStore,
    private val activeConnectionIdState: MutableState<String?>,
) : (List<String>) -> Unit {
    override fun invoke(orderedKeys: List<String>) {
        // Clearing and refilling in place keeps the same observed list instance instead of
        // swapping it for a new one.
        relayOrderKeys.clear()
        relayOrderKeys.addAll(orderedKeys)
        settingsStore.saveRelayOrder(readActiveConnectionId(activeConnectionIdState), orderedKeys)
    }
}
