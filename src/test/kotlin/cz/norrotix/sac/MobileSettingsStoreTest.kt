/*
 * Tests MobileSettingsStore on the Robolectric application context. The cases are saving to an
 * address that is already stored, dropping per-connection relay data on delete, clamped moves, and
 * the fallback for an active id that no longer matches. save fills in the fixed test credentials
 * and leaves the last two arguments empty.
 */
package cz.norrotix.sac

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MobileSettingsStoreTest {
    private val store = store()

    private fun save(name: String, url: String) = store.saveConnection(name, url, EMAIL, PASSWORD, "", "")

    private fun names() = store.connections().map { it.connectionName }

    @Test
    fun addressSavedAgainKeepsIdAndPlace() {
        save("A", "http://a.example/")
        save("B", "http://b.example")
        val id = store.connections()[0].id
        // The same address, differing only in case, padding and trailing slash, counts as the
        // entry saved first. That entry is renamed in place, keeps its id and becomes active.
        save("A2", " HTTP://A.example ")
        assertEquals(listOf("A2", "B"), names())
        assertEquals(id, store.connections()[0].id)
        assertEquals(id, store.activeConnection()?.id)
    }

    @Test
    fun deleteDropsRelayOrderAndStyles() {
        save("A", "http://a.example")
        val id = store.connections()[0].id
        // Duplicate ids are dropped and the first occurrence kept, so [1-2, 1-1, 1-2] is stored as
        // [1-2, 1-1].
        store.saveRelayOrder(id, listOf("1-2", "1-1", "1-2"))
        store.saveRelayStyle(id, "1-1", RelayStyleOverride("zelena", "star"))
        assertEquals(listOf("1-2", "1-1"), store.relayOrder(id))
        store.deleteConnection(id)
        assertEquals(emptyList<String>(), store.relayOrder(id))
        assertEquals(emptyMap<String, RelayStyleOverride>(), store.relayStyleOverrides(id))
    }

    @Test
    fun moveClampsToEnds() {
        listOf("A", "B", "C").forEach { save(it, "http://$it.example") }
        // B at index 1 moved by -5 clamps to index 0. Then B, now first, moved by 9 clamps to the
        // last index.
        store.moveConnection(store.connections()[1].id, -5)
        assertEquals(listOf("B", "A", "C"), names())
        store.moveConnection(store.connections()[0].id, 9)
        assertEquals(listOf("A", "C", "B"), names())
    }

    @Test
    fun staleActiveIdFallsBackToFirst() {
        assertNull(store.activeConnection())
        save("A", "http://a.example")
        save("B", "http://b.example")
        // Writes an id that matches no saved connection straight into the store's preference file.
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("sac_mobile_settings", Context.MODE_PRIVATE)
            .edit().putString("active_connection_id", "gone").commit()
        assertEquals("A", store.activeConnection()?.connectionName)
    }
}
