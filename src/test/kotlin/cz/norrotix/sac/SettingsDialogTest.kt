/*
 * Exercises the connection list and the relay settings of the settings dialog against two
 * StandInServer processes, one with the default data and one with SECOND_DATA. Both servers start
 * with the test instance and stop after each test. The tests compare the order on screen, found
 * through screenOrder, with the order store() reads back. They recreate the activity to check that
 * the connection order, the relay order and the relay styles all survive it.
 */
package cz.norrotix.sac

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.AnnotatedString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsDialogTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val first = StandInServer()
    private val second = StandInServer(SECOND_DATA)

    /**
     * The servers are started in field initializers, so they must be closed here even when a test
     * fails or never uses the second one.
     */
    @After
    fun stopServers() {
        first.close()
        second.close()
    }

    /**
     * Connects to the first server, then saves the second as a new entry, which leaves the second
     * one active.
     */
    private fun connectBoth() {
        rule.connect("Domov", first.url)
        rule.connect("Sklad", second.url, "petr@example.cz", "sklad1", relay = "Vrata")
    }

    private fun savedOrder() = store().connections().map { it.serverUrl }

    /**
     * The connection rows in the dialog are found by the content descriptions of their manage
     * buttons.
     */
    private fun settingsListOrder() = rule.screenOrder("Spravovat Domov", "Spravovat Sklad") { hasContentDescription(it) }

    @Test
    fun newConnectionEmptiesFormAndBecomesSecondActive() {
        rule.connect("Domov", first.url)
        rule.openSettings()
        // The new-connection button clears the form; the address field must then hold empty
        // editable text.
        rule.inSettings(hasText("Nové připojení")).performClick()
        rule.inSettings(hasText("Adresa serveru"))
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        rule.closeSettings()
        rule.connect("Sklad", second.url, "petr@example.cz", "sklad1", relay = "Vrata")
        // Stored order follows the order of adding, and the connection saved last is the active
        // one.
        assertEquals(listOf(first.url, second.url), savedOrder())
        assertEquals(second.url, store().activeConnection()?.serverUrl)
    }

    @Test
    fun selectSavedConnectionInSettingsConnectsToIt() {
        connectBoth()
        rule.openSettings()
        // Tapping a saved entry in the list connects to it; waiting for Brána ensures the first
        // server's relays are shown.
        rule.inSettings(hasText("Domov")).performClick()
        rule.waitForText("Brána")
        rule.onNodeWithText("Jana Nováková · Správce").assertIsDisplayed()
        assertEquals(first.url, store().activeConnection()?.serverUrl)
    }

    @Test
    fun manageConnectionMovesAndDeletes() {
        connectBoth()
        rule.openSettings()
        rule.inSettings(hasContentDescription("Spravovat Sklad")).performClick()
        // Moving Sklad up changes both the stored order and the order of the rows in the dialog.
        rule.onNodeWithText("Posunout nahoru").performClick()
        assertEquals(listOf(second.url, first.url), savedOrder())
        assertEquals(listOf("Spravovat Sklad", "Spravovat Domov"), settingsListOrder())
        rule.closeSettings()
        rule.onNodeWithContentDescription("Vybrat připojení").performClick()
        // Menu items are matched only inside the popup, so that nodes elsewhere on screen with the
        // same name are not picked.
        assertEquals(listOf("Sklad", "Domov"), rule.screenOrder("Domov", "Sklad") { hasText(it) and hasAnyAncestor(isPopup()) })
        // Picking the active connection only closes the menu.
        rule.onNode(hasText("Sklad") and hasAnyAncestor(isPopup())).performClick()

        // After recreation the dialog still lists the moved order, read back from the store.
        rule.activityRule.scenario.recreate()
        rule.openSettings()
        assertEquals(listOf("Spravovat Sklad", "Spravovat Domov"), settingsListOrder())
        rule.inSettings(hasContentDescription("Spravovat Sklad")).performClick()
        // Moving Sklad down restores the first order. Smazat then removes it from both the store
        // and the list.
        rule.onNodeWithText("Posunout dolů").performClick()
        assertEquals(listOf(first.url, second.url), savedOrder())
        rule.inSettings(hasContentDescription("Spravovat Sklad")).performClick()
        rule.onNodeWithText("Smazat").performClick()
        assertEquals(listOf(first.url), savedOrder())
        rule.onNodeWithContentDescription("Spravovat Sklad").assertDoesNotExist()
    }

    @Test
    fun relayOrderFromSettingsShowsAndStays() {
        rule.connect("Domov", first.url)
        rule.openSettings()
        // Moving Brána down one place swaps it with Dveře; this order must show on the tiles and
        // survive recreation.
        rule.inSettings(hasContentDescription("Posunout Brána níž")).performClick()
        rule.closeSettings()
        assertEquals(listOf("Dveře", "Brána", "Světla"), rule.screenOrder("Brána", "Dveře", "Světla"))
        rule.activityRule.scenario.recreate()
        rule.waitForText("Brána")
        assertEquals(listOf("Dveře", "Brána", "Světla"), rule.screenOrder("Brána", "Dveře", "Světla"))
    }

    @Test
    fun relayStyleShowsOnTileStaysAndResets() {
        rule.connect("Domov", first.url)
        rule.openSettings()
        // Opens the style editor for Brána. The chosen colour and icon are stored under the key
        // 1001-1.
        rule.inSettings(hasText("Brána")).performClick()
        rule.onNodeWithContentDescription("Barva zelena").performClick()
        rule.onNodeWithContentDescription("Hvězda").performClick()
        rule.onNodeWithText("Uložit").performClick()
        rule.closeSettings()
        val gate = rule.onNode(hasText("Brána") and hasText("Rozepnuto"))
        // The tile's content description follows the chosen icon.
        gate.assert(hasContentDescription("Hvězda"))
        val connectionId = store().activeConnection()!!.id
        assertEquals(RelayStyleOverride("zelena", "star"), store().relayStyleOverrides(connectionId)["1001-1"])

        rule.activityRule.scenario.recreate()
        rule.waitForText("Brána")
        gate.assert(hasContentDescription("Hvězda"))
        rule.openSettings()
        rule.inSettings(hasText("Brána")).performClick()
        // Výchozí removes the override entry rather than storing defaults, so the map ends up
        // empty and the tile goes back to the Zámek icon.
        rule.onNodeWithText("Výchozí").performClick()
        rule.closeSettings()
        gate.assert(hasContentDescription("Zámek"))
        assertEquals(emptyMap<String, RelayStyleOverride>(), store().relayStyleOverrides(connectionId))
    }
}
