/*
 * Checks rules that the Api singleton keeps against a fresh StubBackend from Harness.start, which
 * each test shuts down at its end. It covers three areas: server addresses that are not HTTPS, or
 * that are an IP, are refused; a 401 ends the session only for a logged-in request outside
 * /api/auth/; and the str/num readers and Item.listFrom tolerate null, missing and malformed JSON.
 */
package com.dalmevia.rewards

import com.dalmevia.rewards.native_.core.Api
import com.dalmevia.rewards.native_.core.ApiException
import com.dalmevia.rewards.native_.core.Item
import com.dalmevia.rewards.native_.core.num
import com.dalmevia.rewards.native_.core.str
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiRulesTest {
    /**
     * Yields 0 when [call] returns and the ApiException's code when it throws. Any other exception
     * escapes and fails the test, so a crash is never read as a code.
     */
    private fun codeOf(call: () -> Unit): Int = try { call(); 0 } catch (e: ApiException) { e.code }

    @Test
    fun serverAddressMustBeHttpsAndNotAnIp() {
        val backend = Harness.start()
        val prefs = Harness.app.getSharedPreferences("cps_rewards", 0)
        // Harness.start already set the backend's address, so each refused address below replaces
        // a working one.
        assertEquals(backend.baseUrl, Api.baseUrl)
        for (bad in listOf("http://shop.example.com", "https://1.2.3.4:8443")) {
            Api.setApiBase(bad)
            // A refused address empties the base instead of keeping the previous one.
            assertEquals("", Api.baseUrl)
            assertFalse(prefs.contains("apiBase"))
            // With no server, a request is an API error that callers handle, not a crash.
            assertEquals(-1, codeOf { Api.get("/api/user/me") })
        }
        backend.shutdown()
    }

    @Test
    fun only401OutsideAuthPathsEndsTheSession() {
        val backend = Harness.start()
        Harness.login()
        // A server address typed with a trailing slash.
        Api.setApiBase(backend.baseUrl + "/")
        var expired = 0
        Api.onUnauthorized = { expired++ }
        // The stand-in never refuses an /api/auth/ call with 401; its dispatcher is wrapped to.
        val server = Harness.server(backend)
        val real = server.dispatcher
        // The wrapper answers /api/auth/ paths with code 401 in the JSON body and passes every
        // other path to the backend's dispatcher.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path.orEmpty().startsWith("/api/auth/")) MockResponse().setBody("""{"code":401,"msg":"凭证已失效"}""")
                else real.dispatch(request)
        }
        assertEquals(401, codeOf { Api.post("/api/auth/recover/verify", JSONObject().put("email", "demo@example.com")) })
        // Runs the main looper so that an onUnauthorized callback posted there would have run
        // before the checks.
        Harness.idleFor(10)
        assertTrue(Api.isLoggedIn()); assertEquals(0, expired)

        // The backend no longer knows the token, so the next request with it is refused with 401.
        synchronized(backend) { backend.tokens.remove(Api.token) }
        assertEquals(401, codeOf { Api.get("/api/user/me") })
        Harness.idleFor(10)
        assertFalse(Api.isLoggedIn()); assertEquals(0L, Api.userId); assertEquals(1, expired)

        // Anonymous: a 401 is not an expired session.
        assertEquals(401, codeOf { Api.post("/api/link/parse", JSONObject().put("content", "¥Kp7mQ2xVa9¥")) })
        Harness.idleFor(10)
        assertEquals(1, expired)
        backend.shutdown()
    }

    @Test
    fun jsonReadersAndItemLists() {
        val backend = Harness.start()
        val o = JSONObject("""{"s":"abc","n":null,"p":" 12.5 ","bad":"abc","d":7}""")
        assertEquals(listOf("abc", "", ""), listOf("s", "n", "missing").map { o.str(it) })
        // " 12.5 " is trimmed to 12.5 and the integer 7 reads as 7.0. The text "abc", JSON null
        // and a missing key all read as 0.0.
        assertEquals(listOf(12.5, 7.0, 0.0, 0.0, 0.0), listOf("p", "d", "bad", "n", "missing").map { o.num(it) })

        assertEquals(emptyList<Item>(), Item.listFrom(null))
        val records = Api.get("/api/item/search", mapOf("keyword" to "耳机")).getJSONArray("records")
        // Appends a bare string, JSON null and an empty array, then an object whose title is null
        // and whose numbers are strings.
        records.put("660012345671").put(JSONObject.NULL).put(JSONArray()).put(JSONObject("""{"itemId":"9","title":null,"price":"19.90","monthSales":"1200"}"""))
        val items = Item.listFrom(records)
        // Only JSON objects become items: the backend's two records, then the appended object with
        // id "9".
        assertEquals(listOf("660012345673", "100012345602", "9"), items.map { it.itemId })
        assertEquals("京东", items[1].platformLabel)
        // The null title reads as "", "19.90" as 19.9 and "1200" as 1200, and the other fields
        // fall back to empty or zero.
        assertEquals(Item("", "9", "", "", 19.9, 0.0, 1200, 0.0, ""), items[2])
        backend.shutdown()
    }
}
