/*
 * Checks the main screen of MainActivity. At start it shows the header and the logged-out status.
 * Against a StandInServer, pressing a relay tile engages the relay, shows the server's answer and
 * locks the tile for a while. After recreation the tile shows the state the server keeps, and once
 * the server is closed a press shows the connection error.
 */
package cz.norrotix.sac

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsHeaderAndLoggedOutStatus() {
        rule.onNodeWithText("Ovládání relé").assertIsDisplayed()
        rule.onNodeWithContentDescription("Nastavení").assertIsDisplayed()
        rule.onNodeWithText("Nepřihlášeno", substring = true).assertIsDisplayed()
    }

    @Test
    fun engageRelayLocksTileAndShowsServerAnswer() {
        StandInServer().use { server ->
            rule.connect("Domov", server.url)
            // The tile is matched by its label together with its disengaged text, so the same
            // interaction is reused later to check that this text returns.
            val gate = rule.onNode(hasText("Brána") and hasText("Rozepnuto"))
            gate.performClick()
            rule.waitForText("Relé bylo sepnuto.")
            rule.onNode(hasText("Brána") and hasText("Zamčeno")).assertIsNotEnabled()
            // Waits up to 15 seconds for every locked label to disappear; the tile must then match
            // its disengaged text again and be enabled.
            rule.waitUntil(15_000) { rule.onAllNodes(hasText("Zamčeno")).fetchSemanticsNodes().isEmpty() }
            gate.assertIsEnabled()
            // The server has it engaged: a new MainActivity connects again and shows it so.
            rule.activityRule.scenario.recreate()
            // The new activity loads the state from the server, which reports the relay as
            // engaged.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Brána") and hasText("Sepnuto")).fetchSemanticsNodes().isNotEmpty() }

            // With the server stopped, the next press fails to connect, and the error is matched
            // only by substring.
            server.close()
            rule.onNode(hasText("Dveře")).performClick()
            rule.waitForText("Failed to connect", substring = true)
        }
    }
}
