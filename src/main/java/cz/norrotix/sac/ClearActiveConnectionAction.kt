/*
 * Callback object that clears the active connection. It first clears the stored selection in the
 * settings store, then calls applyConnection with a null connection against the five Compose
 * states it holds.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class ClearActiveConnectionAction(
    private val settingsStore: MobileSettingsStore,
    private val connectionNameState: MutableState<String>,
    private val serverUrlState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val activeConnectionIdState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        settingsStore.setActiveConnection(null)
        // Passing null leaves applyConnection to decide what the form fields and active id hold
        // when no connection is active.
        applyConnection(
            connectionNameState = connectionNameState,
            serverUrlState = serverUrlState,
            emailState = emailState,
            passwordState = passwordState,
            activeConnectionIdState = activeConnectionIdState,
            connection = null,
        )
    }
}
