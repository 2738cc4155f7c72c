/*
 * Callback that ends relay editing by writing null into the editing-relay state.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class EditingRelayClearer(
    private val editingRelayState: MutableState<RelayItem?>,
) : () -> Unit {
    override fun invoke() = setEditingRelay(editingRelayState, null)
}
