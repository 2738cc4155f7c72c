package cz.norrotix.sac

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider

const val EMAIL = "jana@example.cz"
const val PASSWORD = "heslo123"
const val SECOND_DATA = "src/test/resources/second-server.json"

fun store() = MobileSettingsStore(ApplicationProvider.getApplicationContext())

/** The stand-in server of stubs/ on a free port, with the given data file. */
class StandInServer(dataFile: String = "stubs/relay-server.json") : AutoCloseable {
    private val process = ProcessBuilder("python3", "stubs/relay_server.py", "0", dataFile)
        .redirectError(ProcessBuilder.Redirect.INHERIT)
        .start()
    val url = "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine()

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** A node of the settings dialog's list, scrolled into view. */
fun ComposeTestRule.inSettings(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    onNode(hasScrollAction() and hasAnyAncestor(isDialog())).performScrollToNode(matcher)
    return onNode(matcher and hasAnyAncestor(isDialog()))
}

fun ComposeTestRule.openSettings() = onNodeWithContentDescription("Nastavení").performClick()

fun ComposeTestRule.closeSettings() = inSettings(hasContentDescription("Zavřít")).performClick()

/** Opens the settings, fills the form, saves, and waits for the relays of the server. */
fun ComposeTestRule.connect(name: String, url: String, email: String = EMAIL, password: String = PASSWORD, relay: String = "Brána") {
    openSettings()
    inSettings(hasText("Název připojení")).performTextReplacement(name)
    inSettings(hasText("Adresa serveru")).performTextReplacement(url)
    inSettings(hasText("E-mail")).performTextReplacement(email)
    inSettings(hasText("Heslo")).performTextReplacement(password)
    inSettings(hasText("Uložit a připojit")).performClick()
    waitForText(relay)
}

/** The given nodes in the order they stand on screen: top to bottom, then left to right. */
fun ComposeTestRule.screenOrder(vararg texts: String, match: (String) -> SemanticsMatcher = { hasText(it) }): List<String> =
    texts.sortedWith(compareBy({ onNode(match(it)).getBoundsInRoot().top }, { onNode(match(it)).getBoundsInRoot().left }))
