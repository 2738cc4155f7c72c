/*
 * Renders the status card as a lazy list item and recomposes it whenever the shared login flag
 * changes.
 */
package cz.norrotix.sac

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class RelayAppStatusItem(
    private val isLoggedIn: MutableState<Boolean>,
) {

    @Composable
    fun Content(item: LazyItemScope) {
        StatusCard(isLoggedIn = isLoggedIn.value)
    }
}
