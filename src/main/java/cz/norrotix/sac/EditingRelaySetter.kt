/*
 * Callback that puts the given relay into the editing-relay state through setEditingRelay.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class EditingRelaySetter(
    private val editingRelayState: MutableState<RelayItem?>,
) : (RelayItem) -> Unit {
    override fun invoke(relay: RelayItem) = setEditingRelay(editingRelayState, relay)
}
