/*
 * One-argument callback that records the given saved connection in the connection-actions state
 * through setConnectionActionsFor. ConnectionActionsClearer does the reverse.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class ConnectionActionsSetter(
    private val connectionActionsForState: MutableState<SavedConnection?>,
) : (SavedConnection) -> Unit {
    override fun invoke(connection: SavedConnection) = setConnectionActionsFor(connectionActionsForState, connection)
}
