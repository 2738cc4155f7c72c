/*
 * Holds the settings dialog's building blocks and two smaller dialogs, all drawn through
 * DialogCard on the app's surface colour. The pieces show state and report events through
 * callbacks, so the caller decides what selecting, reordering, editing or deleting does.
 * RelayEditorGrid turns an arrow press into a complete new key order. RelayStyleEditor keeps its
 * picks in local state until save hands them over as one override.
 */
package cz.norrotix.sac

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Colours used only in this file: FieldBorder outlines an unfocused field, DangerRed marks the
 * delete action.
 */
private val FieldBorder = Color(0xFF454B63)
private val DangerRed = Color(0xFFFF6B60)

/**
 * A dialog drawn as one card of the app's surface colour.
 */
@Composable
fun DialogCard(onDismissRequest: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Back press or an outside tap only calls onDismissRequest; the dialog stays until the caller
    // stops composing it.
    Dialog(onDismissRequest = onDismissRequest) {
        // content goes straight to the Card, so it lays out in the Card's ColumnScope.
        Card(
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = AppSurface),
            content = content,
        )
    }
}

@Composable
fun SettingsDismissItem(onDismiss: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The title takes all free width, pushing the close button to the end.
        Text(
            text = "Nastavení",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onDismiss) {
            Icon(Icons.Default.Close, contentDescription = "Zavřít", tint = Color.White)
        }
    }
}

@Composable
fun SettingsConnectionsHeader() {
    Text("Uložená připojení", color = AppMuted, fontWeight = FontWeight.Bold)
}

/**
 * The saved connections: a tap selects one, its menu button opens its actions.
 */
@Composable
fun SettingsConnectionsItem(
    savedConnections: List<SavedConnection>,
    activeConnectionId: String,
    onNewConnection: () -> Unit,
    onSelectConnection: (SavedConnection) -> Unit,
    onManageConnection: (SavedConnection) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each row is selectable across its width except the menu button, which takes its own tap
        // and opens the actions instead.
        savedConnections.forEach { connection ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(AppBackground)
                    .clickable { onSelectConnection(connection) }
                    .padding(start = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    // ConnectionNameText gets the active id along with the connection.
                    ConnectionNameText(connection, activeConnectionId).Content()
                }
                IconButton(onClick = { onManageConnection(connection) }) {
                    // The description names the connection, falling back to its server URL when
                    // the name is blank.
                    Icon(
                        Icons.Default.MoreVert,
                        contentDescription = "Spravovat ${connection.connectionName.ifBlank { connection.serverUrl }}",
                        tint = Color.White,
                    )
                }
            }
        }
        TextButton(onClick = onNewConnection) {
            // No description here, since the text beside the icon already says what the button
            // does.
            Icon(Icons.Default.Add, contentDescription = null, tint = AppAccent)
            Text("Nové připojení", color = AppAccent)
        }
    }
}

@Composable
fun SettingsConnectionNameItem(connectionName: String, onConnectionNameChange: (String) -> Unit) {
    // Name and server fields are not secret; the value comes from the caller and each keystroke
    // goes back through the callback.
    DarkField(label = "Název připojení", value = connectionName, onValueChange = onConnectionNameChange)
}

@Composable
fun SettingsServerUrlItem(serverUrl: String, onServerUrlChange: (String) -> Unit) {
    DarkField(label = "Adresa serveru", value = serverUrl, onValueChange = onServerUrlChange)
}

/**
 * A one-line text field in the dark look; a secret one hides what is typed.
 */
@Composable
fun DarkField(label: String, value: String, onValueChange: (String) -> Unit, secret: Boolean = false) {
    // The password transformation changes only what is drawn, so onValueChange still receives the
    // full typed text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = AppAccent,
            unfocusedBorderColor = FieldBorder,
            focusedLabelColor = AppAccent,
            unfocusedLabelColor = AppMuted,
            cursorColor = AppAccent,
        ),
    )
}

@Composable
fun SettingsRelaysHeader() {
    Text("Pořadí a vzhled relé", color = AppMuted, fontWeight = FontWeight.Bold)
}

/**
 * The relays in the main screen's order, each in its appearance. A tap opens the style editor; the
 * arrows hand the order with that relay moved by one to onRelayOrderChange.
 */
@Composable
fun RelayEditorGrid(
    relays: List<RelayItem>,
    relayStyleOverrides: Map<String, RelayStyleOverride>,
    onRelayEdit: (RelayItem) -> Unit,
    onRelayOrderChange: (List<String>) -> Unit,
) {
    // Keys are built in the order of relays, so keys[index] always belongs to the relay at index.
    val keys = relays.map(::relayDisplayKey)
    // Removes the key at index and reinserts it delta places away, e.g. A, B, C with index 2 and
    // delta -1 give A, C, B. Each call copies keys, so keys itself is never altered.
    val moved = { index: Int, delta: Int -> keys.toMutableList().apply { add(index + delta, removeAt(index)) } }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        relays.forEachIndexed { index, relay ->
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(AppBackground),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only this inner row opens the style editor, so taps on the arrow buttons do not.
                Row(
                    modifier = Modifier.weight(1f).clickable { onRelayEdit(relay) }.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Same lookup as the main screen, so the preview matches the relay's tile.
                    val appearance = relayAppearance(relayStyleOverrides[keys[index]])
                    Box(
                        modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(Brush.linearGradient(appearance.colors)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // No description: the swatch is decoration beside the relay's label.
                        Icon(appearance.icon, contentDescription = null, tint = Color.White)
                    }
                    Text(relay.label, color = Color.White)
                }
                // Up is disabled on the first row and down on the last, so moved never builds an
                // index outside the list.
                IconButton(onClick = { onRelayOrderChange(moved(index, -1)) }, enabled = index > 0) {
                    Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Posunout ${relay.label} výš", tint = Color.White)
                }
                IconButton(onClick = { onRelayOrderChange(moved(index, 1)) }, enabled = index < relays.lastIndex) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Posunout ${relay.label} níž", tint = Color.White)
                }
            }
        }
    }
}

@Composable
fun SettingsSaveLabel() {
    Text("Uložit a připojit")
}

/**
 * Actions for one saved connection; each button only calls its callback, and the title falls back
 * to the server URL when the name is blank.
 */
@Composable
fun ConnectionActionsDialog(
    connection: SavedConnection,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onDelete: () -> Unit,
    onClose: () -> Unit,
) {
    // Back or an outside tap calls onClose, the same as the close button.
    DialogCard(onDismissRequest = onClose) {
        Column(modifier = Modifier.padding(18.dp)) {
            Text(
                text = connection.connectionName.ifBlank { connection.serverUrl },
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            TextButton(onClick = onMoveUp) { Text("Posunout nahoru", color = Color.White) }
            TextButton(onClick = onMoveDown) { Text("Posunout dolů", color = Color.White) }
            // Delete asks for no confirmation here; it calls onDelete at once.
            TextButton(onClick = onDelete) { Text("Smazat", color = DangerRed) }
            TextButton(onClick = onClose) { Text("Zavřít", color = AppMuted) }
        }
    }
}

/**
 * Picks a palette and an icon for one relay; save hands them on as its RelayStyleOverride.
 */
@Composable
fun RelayStyleEditor(
    relay: RelayItem,
    current: RelayStyleOverride?,
    onSave: (RelayStyleOverride) -> Unit,
    onReset: () -> Unit,
    onCancel: () -> Unit,
) {
    // Keyed on relay, the picks reset when another relay is edited, while a change of current
    // alone leaves them; with no override the first preset keys start selected.
    val paletteKey = remember(relay) { mutableStateOf(current?.paletteKey ?: relayPalettePresets.first().key) }
    val iconKey = remember(relay) { mutableStateOf(current?.iconKey ?: relayIconPresets.first().key) }
    DialogCard(onDismissRequest = onCancel) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(relay.label, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("Barva", color = AppMuted)
            // chunked(3) lays the six presets out as two rows of three.
            relayPalettePresets.chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { preset ->
                        val isSelected = preset.key == paletteKey.value
                        // The chosen swatch gets a 3 dp white ring; a 0 dp border draws nothing
                        // for the rest.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(Brush.linearGradient(preset.colors))
                                .border(if (isSelected) 3.dp else 0.dp, Color.White, CircleShape)
                                .clickable { paletteKey.value = preset.key }
                                .semantics {
                                    // Each swatch's preset key becomes its description and the
                                    // chosen one is marked selected for accessibility services.
                                    contentDescription = "Barva ${preset.key}"
                                    selected = isSelected
                                },
                        )
                    }
                }
            }
            Text("Ikona", color = AppMuted)
            relayIconPresets.chunked(3).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { preset ->
                        val isSelected = preset.key == iconKey.value
                        // The chosen icon's button is filled with the accent colour, the others
                        // with the background colour.
                        IconButton(
                            onClick = { iconKey.value = preset.key },
                            modifier = Modifier
                                .background(if (isSelected) AppAccent else AppBackground, CircleShape)
                                .semantics { selected = isSelected },
                        ) {
                            Icon(preset.icon, contentDescription = preset.label, tint = Color.White)
                        }
                    }
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Reset hands nothing back and leaves the local picks unchanged; what it removes
                // is up to onReset.
                TextButton(onClick = onReset) { Text("Výchozí", color = AppMuted) }
                TextButton(onClick = onCancel) { Text("Zrušit", color = AppMuted) }
                // Save always builds an override from both picks, so choosing the defaults still
                // hands over an override rather than none.
                Button(
                    onClick = { onSave(RelayStyleOverride(paletteKey.value, iconKey.value)) },
                    colors = ButtonDefaults.buttonColors(containerColor = AppAccent, contentColor = Color.White),
                ) {
                    Text("Uložit")
                }
            }
        }
    }
}
