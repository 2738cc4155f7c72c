/*
 * Callback that forwards each edited connection name into the bound state through
 * setConnectionName.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class ConnectionNameSetter(
    private val connectionNameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(connectionName: String) = setConnectionName(connectionNameState, connectionName)
}
