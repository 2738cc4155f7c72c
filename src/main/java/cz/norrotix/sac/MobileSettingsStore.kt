/*
 * Persists saved server connections and which one is active, plus per-connection relay ordering
 * and relay style overrides, as JSON strings in one private SharedPreferences file. Every read
 * parses the stored JSON again and returns an empty result when parsing fails. Every write
 * rebuilds the whole string and commits it asynchronously with apply. Connection ids tie the
 * pieces together: the active id points into the connection list, and the relay order and style
 * keys carry the id as a suffix, so deleting a connection also drops those two keys.
 */
package cz.norrotix.sac

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class MobileSettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("sac_mobile_settings", Context.MODE_PRIVATE)

    /**
     * Missing fields become empty strings through optString. Malformed JSON, or any entry that is
     * not an object, makes getJSONObject throw, and the fallback then returns an empty list rather
     * than a partial one.
     */
    fun connections(): List<SavedConnection> {
        val raw = prefs.getString("saved_connections", "[]").orEmpty()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    add(
                        SavedConnection(
                            id = item.optString("id"),
                            connectionName = item.optString("connectionName"),
                            serverUrl = item.optString("serverUrl"),
                            email = item.optString("email"),
                            password = item.optString("password"),
                            fullName = item.optString("fullName"),
                            role = item.optString("role"),
                        )
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    fun activeConnection(): SavedConnection? {
        val connections = connections()
        val activeId = prefs.getString("active_connection_id", null)
        // Falls back to the first saved connection when no id is stored or the stored id matches
        // nothing, so the result is null only when the list is empty.
        return connections.firstOrNull { it.id == activeId } ?: connections.firstOrNull()
    }

    fun setActiveConnection(connectionId: String?) {
        if (connectionId.isNullOrBlank()) {
            return
        }
        // Blank or unknown ids are ignored, so this method stores only an id that names a saved
        // connection.
        if (connections().any { it.id == connectionId }) {
            prefs.edit().putString("active_connection_id", connectionId).apply()
        }
    }

    fun saveConnection(
        connectionName: String,
        serverUrl: String,
        email: String,
        password: String,
        fullName: String,
        role: String,
    ) {
        val cleanName = connectionName.trim()
        val cleanUrl = serverUrl.trim().trimEnd('/')
        val cleanEmail = email.trim()
        // A blank URL or email leaves storage untouched; the name, password, fullName and role may
        // be empty.
        if (cleanUrl.isBlank() || cleanEmail.isBlank()) {
            return
        }

        // Connections are matched by server URL; an existing entry keeps its id.
        val connections = connections().toMutableList()
        val existingIndex = connections.indexOfFirst { it.serverUrl.equals(cleanUrl, ignoreCase = true) }
        val connection = SavedConnection(
            id = if (existingIndex >= 0) connections[existingIndex].id else cleanUrl.lowercase(Locale.ROOT),
            connectionName = cleanName,
            serverUrl = cleanUrl,
            email = cleanEmail,
            password = password,
            fullName = fullName,
            role = role,
        )
        // Replacing in place keeps the entry at the position set by moveConnection.
        if (existingIndex >= 0) {
            connections[existingIndex] = connection
        } else {
            connections += connection
        }

        val array = JSONArray()
        connections.forEach { saved ->
            array.put(
                JSONObject()
                    .put("id", saved.id)
                    .put("connectionName", saved.connectionName)
                    .put("serverUrl", saved.serverUrl)
                    .put("email", saved.email)
                    .put("password", saved.password)
                    .put("fullName", saved.fullName)
                    .put("role", saved.role)
            )
        }
        // Unlike saveConnections, this write always makes the saved connection the active one.
        prefs.edit()
            .putString("saved_connections", array.toString())
            .putString("active_connection_id", connection.id)
            .apply()
    }

    fun deleteConnection(connectionId: String) {
        if (connectionId.isBlank()) return
        // An unknown id rewrites the list unchanged. If the removed entry was active,
        // saveConnections picks the first remaining entry instead.
        val kept = connections().filter { it.id != connectionId }
        saveConnections(kept)
        // The per-connection relay data is removed in a separate edit after the list has been
        // written.
        prefs.edit().remove("relay_order_$connectionId").remove("relay_styles_$connectionId").apply()
    }

    fun moveConnection(connectionId: String, delta: Int) {
        if (connectionId.isBlank() || delta == 0) return
        val entries = connections().toMutableList()
        val index = entries.indexOfFirst { it.id == connectionId }
        if (index < 0) return
        // Clamping keeps the move in range. With three entries, moving index 1 by +5 targets index
        // 2, and a move that is already at an end returns without writing.
        val target = (index + delta).coerceIn(0, entries.lastIndex)
        if (target == index) return
        // Removing and then inserting at target works in both directions: moving index 0 of [a, b,
        // c] to 2 gives [b, c] and then [b, c, a].
        val moved = entries.removeAt(index)
        entries.add(target, moved)
        saveConnections(entries)
    }

    private fun saveConnections(items: List<SavedConnection>) {
        val array = JSONArray()
        items.forEach { saved ->
            array.put(
                JSONObject()
                    .put("id", saved.id)
                    .put("connectionName", saved.connectionName)
                    .put("serverUrl", saved.serverUrl)
                    .put("email", saved.email)
                    .put("password", saved.password)
                    .put("fullName", saved.fullName)
                    .put("role", saved.role)
            )
        }
        val activeId = prefs.getString("active_connection_id", null)
        // Keeps the current active id if that entry is still in items, otherwise picks the first
        // item. An empty list stores an empty string.
        val nextActiveId = items.firstOrNull { it.id == activeId }?.id ?: items.firstOrNull()?.id.orEmpty()
        prefs.edit()
            .putString("saved_connections", array.toString())
            .putString("active_connection_id", nextActiveId)
            .apply()
    }

    fun relayOrder(connectionId: String): List<String> {
        if (connectionId.isBlank()) return emptyList()
        val raw = prefs.getString("relay_order_$connectionId", "[]").orEmpty()
        return runCatching {
            val array = JSONArray(raw)
            // Blank keys are dropped, and a malformed stored value yields an empty list.
            List(array.length()) { index -> array.optString(index) }.filter { it.isNotBlank() }
        }.getOrDefault(emptyList())
    }

    fun saveRelayOrder(connectionId: String, keys: List<String>) {
        if (connectionId.isBlank()) return
        val array = JSONArray()
        // Duplicates keep their first position, so [a, b, a] is stored as [a, b].
        keys.distinct().forEach { key ->
            array.put(key)
        }
        prefs.edit().putString("relay_order_$connectionId", array.toString()).apply()
    }

    fun relayStyleOverrides(connectionId: String): Map<String, RelayStyleOverride> {
        if (connectionId.isBlank()) return emptyMap()
        val raw = prefs.getString("relay_styles_$connectionId", "{}").orEmpty()
        return runCatching {
            val json = JSONObject(raw)
            // Each key of the stored object is a relay key. A non-object value under any key
            // discards all overrides through the empty-map fallback.
            buildMap {
                json.keys().forEach { relayKey ->
                    val item = json.getJSONObject(relayKey)
                    put(
                        relayKey,
                        RelayStyleOverride(
                            paletteKey = item.optString("paletteKey"),
                            iconKey = item.optString("iconKey"),
                        )
                    )
                }
            }
        }.getOrDefault(emptyMap())
    }

    fun saveRelayStyle(connectionId: String, relayKey: String, override: RelayStyleOverride) {
        if (connectionId.isBlank() || relayKey.isBlank()) return
        // Reads, changes and rewrites the whole object, so overrides for other relays are kept.
        // The JSONObject constructor throws JSONException if the stored string is not valid JSON.
        val json = JSONObject(prefs.getString("relay_styles_$connectionId", "{}").orEmpty())
        json.put(
            relayKey,
            JSONObject()
                .put("paletteKey", override.paletteKey)
                .put("iconKey", override.iconKey)
        )
        prefs.edit().putString("relay_styles_$connectionId", json.toString()).apply()
    }

    fun removeRelayStyle(connectionId: String, relayKey: String) {
        if (connectionId.isBlank() || relayKey.isBlank()) return
        val json = JSONObject(prefs.getString("relay_styles_$connectionId", "{}").orEmpty())
        // Removing a key that is absent leaves the object unchanged, but it is still written back.
        json.remove(relayKey)
        prefs.edit().putString("relay_styles_$connectionId", json.toString()).apply()
    }
}
