/*
 * Zero-argument callback that writes null into the connection-actions state through
 * setConnectionActionsFor.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class ConnectionActionsClearer(
    private val connectionActionsForState: MutableState<SavedConnection?>,
) : () -> Unit {
    override fun invoke() = setConnectionActionsFor(connectionActionsForState, null)
}
