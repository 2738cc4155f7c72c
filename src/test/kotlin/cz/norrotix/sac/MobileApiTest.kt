/*
 * Calls MobileApi directly against local HTTP servers to check its error messages and that a login
 * session carries over to later calls. errorOf runs a suspending call in runBlocking and returns
 * the message of what it threw. It returns null if the call succeeded.
 */
package cz.norrotix.sac

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MobileApiTest {
    private val api = MobileApi(store())

    private fun errorOf(call: suspend () -> Any) = runBlocking { runCatching { call() }.exceptionOrNull()?.message }

    @Test
    fun serverErrorWithoutJsonMessageGivesFallback() {
        // Port 0 lets the JDK HttpServer take a free port. Every path answers 500: login with an
        // HTML body and the others with no body. Neither has a JSON message, so the API must use
        // its own fallback texts.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith("login")) "<html>Chyba</html>".toByteArray() else ByteArray(0)
            // For this server, -1 means no response body, while 0 would mean a chunked one.
            exchange.sendResponseHeaders(500, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}"
            assertEquals("Přihlášení selhalo.", errorOf { api.login(url, EMAIL, PASSWORD) })
            assertEquals("Sepnutí relé selhalo.", errorOf { api.engageRelay(url, 1001, 1) })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun loginSessionIsSentWithLaterCalls() {
        StandInServer().use { server ->
            assertEquals("Nejsi přihlášen.", errorOf { api.loadControllers(server.url) })
            runBlocking { api.login(server.url, EMAIL, PASSWORD) }
            assertEquals(listOf("Brána", "Dveře", "Světla"), runBlocking { api.loadControllers(server.url) }.flatMap { it.relays }.map { it.label })
            // Relay 9 is not in the server's data for 1001, so the server's not-found message is
            // passed through.
            assertEquals("Relé nenalezeno.", errorOf { api.engageRelay(server.url, 1001, 9) })
        }
    }
}
