/*
 * Saves a style override for one relay. It is written to the shared map and to the settings store
 * for the active connection, both under the relay's display key. Editing then ends, and
 * RelayStyleRemover undoes this.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

class RelayStyleSaver(
    private val currentRelay: RelayItem,
    private val relayStyleOverrides: SnapshotStateMap<String, RelayStyleOverride>,
    private val settingsStore: MobileSettingsStore,
    private val activeConnectionIdState: MutableState<String?>,
    private val editingRelayState: MutableState<RelayItem?>,
) : (RelayStyleOverride) -> Unit {
    override fun invoke(override: RelayStyleOverride) {
        val displayKey = relayDisplayKey(currentRelay)
        // Replaces any earlier override stored under this key.
        relayStyleOverrides[displayKey] = override
        settingsStore.saveRelayStyle(readActiveConnectionId(activeConnectionIdState), displayKey, override)
        setEditingRelay(editingRelayState, null)
    }
}
