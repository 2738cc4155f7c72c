/*
 * Removes a relay's custom style. The override is dropped from the shared map and from the
 * settings store for the active connection, both under the relay's display key. Writing null into
 * the editing-relay state then closes the editor.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

class RelayStyleRemover(
    private val currentRelay: RelayItem,
    private val relayStyleOverrides: SnapshotStateMap<String, RelayStyleOverride>,
    private val settingsStore: MobileSettingsStore,
    private val activeConnectionIdState: MutableState<String?>,
    private val editingRelayState: MutableState<RelayItem?>,
) : () -> Unit {
    override fun invoke() {
        // The map and the store use the same key, so the two stay in step.
        val displayKey = relayDisplayKey(currentRelay)
        relayStyleOverrides.remove(displayKey)
        settingsStore.removeRelayStyle(readActiveConnectionId(activeConnectionIdState), displayKey)
        setEditingRelay(editingRelayState, null)
    }
}
