/*
 * Draws the main screen's header, status card and relay grid, and holds the relay helpers they and
 * the settings share. relayDisplayKey joins controller serial and relay number, e.g. serial 12 and
 * relay 3 give "12-3"; that string keys cooldowns, saved order and style overrides. relayOrder
 * shifts the serial into the high 32 bits, so serial 3 and relay 2 give 3·4294967296 + 2 =
 * 12884901890. visibleRelays sorts by the comparator, then stably by index in relayOrderKeys, so
 * unlisted relays (index -1, turned into Int.MAX_VALUE) keep the comparator's order at the end.
 */
package cz.norrotix.sac

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The one key of a relay for its cooldown, its place in the order and its style.
 */
fun relayDisplayKey(relay: RelayItem): String = "${relay.controllerSn}-${relay.relayNumber}"

/**
 * RelayOrderComparator's default key: controller serial first, then relay number.
 */
fun relayOrder(relay: RelayItem): Long = (relay.controllerSn.toLong() shl 32) + relay.relayNumber

/**
 * The relays of all controllers: those named in relayOrderKeys first, in that order, the rest after
 * them in RelayOrderComparator's order.
 */
fun visibleRelays(controllers: List<RelayController>, relayOrderKeys: List<String>): List<RelayItem> =
    controllers.flatMap { it.relays }
        .sortedWith(RelayOrderComparator())
        .sortedBy { relay -> relayOrderKeys.indexOf(relayDisplayKey(relay)).let { if (it < 0) Int.MAX_VALUE else it } }

/**
 * The Czech text for what the server says about an engage; unknown texts pass unchanged.
 */
fun translateRelayMessage(message: String): String = when (message.trim()) {
    "", "Relay engaged." -> "Relé bylo sepnuto."
    else -> message
}

@Composable
fun HeaderSection(
    connectionName: String,
    connections: List<SavedConnection>,
    activeConnectionId: String?,
    isLoggedIn: Boolean,
    displayName: String,
    role: String,
    isBusy: Boolean,
    onConnectionSelect: (SavedConnection) -> Unit,
    onSettingsClick: () -> Unit,
) {
    // Kept per HeaderSection with remember, so the menu's open state survives recomposition but is
    // not shared with anything else.
    val connectionMenuExpanded = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Takes the remaining width so the spinner and settings button keep their own size at the
        // end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Box {
                // Disabled when there are no saved connections, so an empty menu can never open.
                TextButton(onClick = { connectionMenuExpanded.value = true }, enabled = connections.isNotEmpty()) {
                    // A blank name, as on a fresh form, shows a fixed title instead.
                    Text(
                        text = connectionName.ifBlank { "Ovládání relé" },
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Icon(Icons.Default.ArrowDropDown, contentDescription = "Vybrat připojení", tint = Color.White)
                }
                // Anchored inside the Box so it drops from the button; a tap outside calls
                // onDismissRequest and closes it.
                DropdownMenu(
                    expanded = connectionMenuExpanded.value,
                    onDismissRequest = { connectionMenuExpanded.value = false },
                ) {
                    // Each item is compared against the active id, with a null id passed on as an
                    // empty string.
                    connections.forEach { connection ->
                        DropdownMenuItem(
                            text = { ConnectionNameText(connection, activeConnectionId.orEmpty()).Content() },
                            onClick = { ConnectionSelectAction(connection, activeConnectionId.orEmpty(), onConnectionSelect, connectionMenuExpanded)() },
                        )
                    }
                }
            }
            // The user line appears only when logged in; blank parts are dropped, so with only a
            // role it shows just the role and no separator.
            if (isLoggedIn) {
                Text(
                    text = listOf(displayName, role).filter { it.isNotBlank() }.joinToString(" · "),
                    color = AppMuted,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
            }
        }
        // Shown for any busy period, including a reload while controllers are already on screen.
        if (isBusy) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AppAccent, strokeWidth = 2.dp)
        }
        IconButton(onClick = onSettingsClick) {
            Icon(Icons.Default.Settings, contentDescription = "Nastavení", tint = Color.White)
        }
    }
}

/**
 * One line saying whether the app is logged in, in the success colour when it is.
 */
@Composable
fun StatusCard(isLoggedIn: Boolean) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = AppSurface),
    ) {
        Text(
            text = if (isLoggedIn) "Přihlášeno" else "Nepřihlášeno. Připojení k serveru nastavíš v Nastavení.",
            color = if (isLoggedIn) AppSuccess else Color.White,
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * One tile a relay, two in a row. A relay whose key is in relayCooldowns can't be tapped until its
 * lock is removed.
 */
@Composable
fun ControllerCard(
    relays: List<RelayItem>,
    relayCooldowns: Map<String, Long>,
    relayStyleOverrides: Map<String, RelayStyleOverride>,
    onEngageRelay: (RelayItem) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = AppSurface),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Relé", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // chunked(2) leaves a last row of one when the count is odd, e.g. five relays give
            // rows of 2, 2 and 1; an empty list draws only the heading.
            relays.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { relay ->
                        val key = relayDisplayKey(relay)
                        // Style and lock use the same key; isLocked checks only that the key is
                        // present, not its stored time, so the lock lasts until the entry is
                        // removed. No override gives the first palette and icon.
                        RelayTile(
                            relay = relay,
                            appearance = relayAppearance(relayStyleOverrides[key]),
                            isLocked = key in relayCooldowns,
                            onClick = { onEngageRelay(relay) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // A spacer of equal weight keeps a lone tile at half width instead of
                    // stretching across the row.
                    if (row.size == 1) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * One relay on its palette gradient with icon, label, engaged state, any warning code and a lock
 * note.
 */
@Composable
private fun RelayTile(
    relay: RelayItem,
    appearance: RelayAppearance,
    isLocked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // Modifier order matters: clip comes before background so the gradient takes the rounded
    // shape, and clickable comes before padding so the padded area takes taps too.
    Column(
        modifier = modifier
            .alpha(if (isLocked) 0.45f else 1f)
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.linearGradient(appearance.colors))
            .clickable(enabled = !isLocked, onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The description is the label of the first icon preset with this icon, or null when none
        // matches.
        Icon(
            appearance.icon,
            contentDescription = relayIconPresets.firstOrNull { it.icon == appearance.icon }?.label,
            tint = Color.White,
        )
        Text(relay.label, color = Color.White, fontWeight = FontWeight.Bold)
        Text(if (relay.isEngaged) "Sepnuto" else "Rozepnuto", color = Color.White)
        // Zero means no badge; any other code is shown as its number.
        if (relay.warningCode != 0) {
            Text(
                text = "Varování ${relay.warningCode}",
                color = AppWarning,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.background(AppBackground, RoundedCornerShape(8.dp)).padding(horizontal = 6.dp),
            )
        }
        // A locked tile stays visible at 45% opacity and adds this line.
        if (isLocked) {
            Text("Zamčeno", color = Color.White)
        }
    }
}
