/*
 * Talks to the relay server over HTTP: it signs in, lists controllers with their relays, and
 * engages one relay. Each public call runs on the IO dispatcher, checks and trims the server
 * address, sends one request, and turns a non-2xx reply into an IOException carrying the server's
 * message or a fallback text. All calls share one OkHttp client and cookie store, so cookies set
 * by the login response go out with later requests made through the same MobileApi instance.
 */
package cz.norrotix.sac

import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class MobileApi(
    private val settingsStore: MobileSettingsStore,
) {
    // Shared cookie store so the session from login is sent with later requests.
    private val cookieManager = CookieManager().apply {
        // ACCEPT_ALL stores cookies whatever their domain, unlike the default policy, which keeps
        // only those from the original server.
        setCookiePolicy(CookiePolicy.ACCEPT_ALL)
    }
    /**
     * The client is built once per instance, and its cookie jar is backed by cookieManager, so the
     * session lasts only as long as this object.
     */
    private val client = OkHttpClient.Builder()
        .cookieJar(JavaNetCookieJar(cookieManager))
        .build()

    suspend fun login(serverUrl: String, email: String, password: String): LoginResult = withContext(Dispatchers.IO) {
        // Checking the address happens inside withContext, so a bad address reaches the caller as
        // IllegalArgumentException, not IOException.
        val baseUrl = normalizeBaseUrl(serverUrl)
        val body = JSONObject()
            .put("email", email.trim())
            .put("password", password)
            .toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url("$baseUrl/api/mobile/auth/login")
            .post(body)
            .build()

        // execute blocks until the reply arrives, which is why the call runs on Dispatchers.IO;
        // use closes the response on every path, including a throw.
        client.newCall(request).execute().use { response ->
            val payload = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException(parseError(payload, "Přihlášení selhalo."))
            }

            // A 2xx body that is not a JSON object throws JSONException, which is not caught here;
            // absent fields become "" or false.
            val json = JSONObject(payload)
            LoginResult(
                email = json.optString("email"),
                fullName = json.optString("fullName"),
                role = json.optString("role"),
                isAdmin = json.optBoolean("isAdmin"),
            )
        }
    }

    suspend fun loadControllers(serverUrl: String): List<RelayController> = withContext(Dispatchers.IO) {
        val baseUrl = normalizeBaseUrl(serverUrl)
        val request = Request.Builder()
            .url("$baseUrl/api/mobile/controllers")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            val payload = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException(parseError(payload, "Načtení controllerů selhalo."))
            }

            // getInt, getString and getJSONArray throw if controllerSn, name or relays is missing,
            // while a missing summary becomes "".
            val json = JSONArray(payload)
            buildList(json.length()) {
                for (index in 0 until json.length()) {
                    val controller = json.getJSONObject(index)
                    val controllerSn = controller.getInt("controllerSn")
                    add(
                        RelayController(
                            controllerSn = controllerSn,
                            name = controller.getString("name"),
                            summary = controller.optString("summary"),
                            relays = parseRelays(controllerSn, controller.getJSONArray("relays")),
                        ),
                    )
                }
            }
        }
    }

    suspend fun engageRelay(serverUrl: String, controllerSn: Int, relayNumber: Int): RelayActionResult = withContext(Dispatchers.IO) {
        val baseUrl = normalizeBaseUrl(serverUrl)
        // The controller and relay numbers go straight into the path; the empty form body is there
        // only because a POST must carry a body.
        val request = Request.Builder()
            .url("$baseUrl/api/mobile/controllers/$controllerSn/relays/$relayNumber/engage")
            .post(FormBody.Builder().build())
            .build()

        client.newCall(request).execute().use { response ->
            val payload = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException(parseError(payload, "Sepnutí relé selhalo."))
            }

            val json = JSONObject(payload)
            RelayActionResult(
                success = json.optBoolean("success"),
                message = json.optString("message"),
            )
        }
    }

    /**
     * relayNumber and label are required, but a relay without isEngaged or warningCode gets false
     * and 0.
     */
    private fun parseRelays(controllerSn: Int, relays: JSONArray): List<RelayItem> = buildList(relays.length()) {
        for (index in 0 until relays.length()) {
            val relay = relays.getJSONObject(index)
            add(
                RelayItem(
                    controllerSn = controllerSn,
                    relayNumber = relay.getInt("relayNumber"),
                    label = relay.getString("label"),
                    isEngaged = relay.optBoolean("isEngaged"),
                    warningCode = relay.optInt("warningCode"),
                ),
            )
        }
    }

    /**
     * For example, {"message":"Busy"} gives "Busy", while an HTML error page, a blank body or a
     * blank message gives the fallback.
     */
    private fun parseError(raw: String, fallback: String): String {
        if (raw.isBlank()) {
            return fallback
        }

        return runCatching {
            JSONObject(raw).optString("message").ifBlank { fallback }
        }.getOrDefault(fallback)
    }

    private fun normalizeBaseUrl(value: String): String {
        val normalized = value.trim().trimEnd('/')
        if (normalized.isBlank()) {
            throw IllegalArgumentException("Vyplň adresu serveru.")
        }

        if (normalized.toHttpUrlOrNull() == null) {
            throw IllegalArgumentException("Adresa serveru není platná.")
        }

        return normalized
    }
}
