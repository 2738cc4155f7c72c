/*
 * Callback that forwards each edited server URL into the bound state through setServerUrl.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class ServerUrlSetter(
    private val serverUrlState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(serverUrl: String) = setServerUrl(serverUrlState, serverUrl)
}
