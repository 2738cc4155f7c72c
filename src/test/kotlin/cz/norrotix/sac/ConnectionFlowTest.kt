/*
 * Drives MainActivity under Robolectric against StandInServer processes to check the connect flow
 * end to end. A successful login shows the user line, the logged-in status and the relays, and
 * stores the connection as active. A failed one leaves the store empty. With two saved
 * connections, the header menu switches between them. Every step goes through the shared helpers
 * connect, openSettings, inSettings and screenOrder, and connect returns only once the expected
 * text is on screen, so each assertion sees the server's answer.
 */
package cz.norrotix.sac

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun connectShowsUserAndRelaysAndSavesActiveConnection() {
        StandInServer().use { server ->
            rule.connect("Domov", server.url + "/")
            rule.onNodeWithText("Jana Nováková · Správce").assertIsDisplayed()
            rule.onNodeWithText("Přihlášeno").assertIsDisplayed()
            rule.onNode(isDialog()).assertDoesNotExist()
            // The labels are passed in reverse, and screenOrder sorts them by their position on
            // screen, top to bottom, so the result is the order in which the tiles are shown.
            assertEquals(listOf("Brána", "Dveře", "Světla"), rule.screenOrder("Světla", "Dveře", "Brána"))
            assertEquals(server.url, store().activeConnection()?.serverUrl)

            // Recreating the activity checks that the stored active connection is reconnected on
            // start without opening the dialog.
            rule.activityRule.scenario.recreate()
            rule.waitForText("Přihlášeno")
            rule.onNodeWithText("Domov").assertIsDisplayed()
        }
    }

    @Test
    fun connectErrorsShowMessageAndStayLoggedOut() {
        // Saving the empty form must stop at the missing-address message before any request is
        // made.
        rule.openSettings()
        rule.onNodeWithText("Uložit a připojit").performClick()
        rule.waitForText("Vyplň adresu serveru.")
        // With a wrong password no relay tile appears, so the relay argument is set to the login
        // error text that connect should wait for.
        StandInServer().use { server ->
            rule.connect("Domov", server.url, password = "spatne", relay = "Neplatný e-mail nebo heslo.")
        }
        rule.onNodeWithText("Nepřihlášeno", substring = true).assertIsDisplayed()
        // A failed login must not persist the connection it tried.
        assertEquals(emptyList<SavedConnection>(), store().connections())
    }

    @Test
    fun switchConnectionFromHeaderMenu() {
        StandInServer().use { first ->
            StandInServer(SECOND_DATA).use { second ->
                rule.connect("Domov", first.url)
                rule.openSettings()
                // The relay order is changed on the first server before the second is added, so
                // the order seen after switching back shows it is kept per connection.
                rule.inSettings(hasContentDescription("Posunout Světla výš")).performClick()
                rule.closeSettings()
                rule.connect("Sklad", second.url, "petr@example.cz", "sklad1", relay = "Vrata")
                rule.onNodeWithText("petr@example.cz · Technik").assertIsDisplayed()

                // The header menu reconnects to the first server; waiting for Brána makes sure its
                // relays are loaded before their order is compared.
                rule.onNodeWithContentDescription("Vybrat připojení").performClick()
                rule.onNodeWithText("Domov").performClick()
                rule.waitForText("Brána")
                assertEquals(listOf("Brána", "Světla", "Dveře"), rule.screenOrder("Světla", "Dveře", "Brána"))
                assertEquals(first.url, store().activeConnection()?.serverUrl)
                rule.openSettings()
                // After the switch, the settings form holds the first connection's address and
                // e-mail.
                rule.inSettings(hasText(first.url)).assertIsDisplayed()
                rule.inSettings(hasText(EMAIL)).assertIsDisplayed()
            }
        }
    }
}
