/*
 * Builds the settings card as one scrolling lazy list: a dismiss item, an optional
 * saved-connection picker, fields for connection name, server URL, e-mail and password, an
 * optional relay editor grid, and finally a save button. The function keeps no state of its own.
 * Every value arrives as a parameter, and every edit or click goes back through its matching
 * callback. The caller therefore owns the form and must recompose with updated values for typed
 * text to appear.
 */
package cz.norrotix.sac

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Card body of the settings dialog. The saved connection and relay sections
 * are only shown when their lists are not empty.
 */
@Composable
internal fun ColumnScope.SettingsDialogCardContent(
    savedConnections: List<SavedConnection>,
    relays: List<RelayItem>,
    onDismiss: () -> Unit,
    activeConnectionId: String,
    onNewConnection: () -> Unit,
    onSelectConnection: (SavedConnection) -> Unit,
    onManageConnection: (SavedConnection) -> Unit,
    connectionName: String,
    onConnectionNameChange: (String) -> Unit,
    serverUrl: String,
    onServerUrlChange: (String) -> Unit,
    email: String,
    onEmailChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    relayStyleOverrides: Map<String, RelayStyleOverride>,
    onRelayEdit: (RelayItem) -> Unit,
    onRelayOrderChange: (List<String>) -> Unit,
    onSave: () -> Unit,
    isBusy: Boolean,
) {
    // Items appear top to bottom in the order of the item blocks below, with 18 dp padding around
    // the list and 14 dp between items.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            SettingsDismissItem(onDismiss)
        }
        // The header and the connection list are separate items inside one check, so they appear
        // or disappear together.
        if (savedConnections.isNotEmpty()) {
            item {
                SettingsConnectionsHeader()
            }
            // activeConnectionId is passed so the list can mark the current connection; the picker
            // only reports choices back through its callbacks.
            item {
                SettingsConnectionsItem(
                    savedConnections,
                    activeConnectionId,
                    onNewConnection,
                    onSelectConnection,
                    onManageConnection
                )
            }
        }
        item {
            SettingsConnectionNameItem(connectionName, onConnectionNameChange)
        }
        item {
            SettingsServerUrlItem(serverUrl, onServerUrlChange)
        }
        item {
            DarkField(
                label = "E-mail",
                value =email,
                onValueChange = onEmailChange,
            )
        }
        // Only the password field passes secret = true; the e-mail field uses the default.
        item {
            DarkField(
                label = "Heslo",
                value = password,
                onValueChange = onPasswordChange,
                secret = true,
            )
        }
        // The relay header and grid are likewise gated together. Edits come back one relay at a
        // time, and a reorder comes back as a list of strings.
        if (relays.isNotEmpty()) {
            item {
                SettingsRelaysHeader()
            }
            item {
                RelayEditorGrid(
                    relays,
                    relayStyleOverrides,
                    onRelayEdit,
                    onRelayOrderChange
                )
            }
        }
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // While isBusy is true the button is disabled and shown with the grey disabled
                // container colour, so another save cannot start until the caller clears the flag.
                Button(
                    onClick = onSave,
                    enabled = !isBusy,
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppAccent,
                        contentColor = Color.White,
                        disabledContainerColor = Color(0xFF454B63),
                    )
                ) {
                    SettingsSaveLabel()
                }
            }
        }
    }
}
