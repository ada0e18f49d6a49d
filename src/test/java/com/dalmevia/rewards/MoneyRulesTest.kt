/*
 * Checks how Order, OrderStats and OrderPage read loosely typed JSON without any UI: numeric
 * strings are parsed, and wrong-typed or missing fields fall back to defaults instead of failing.
 * The private order helper builds an Order from key-value pairs, so each case sets only the fields
 * it checks.
 */
package com.dalmevia.rewards

import com.dalmevia.rewards.native_.core.Order
import com.dalmevia.rewards.native_.core.OrderPage
import com.dalmevia.rewards.native_.core.OrderStats
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoneyRulesTest {
    private fun order(vararg kv: Pair<String, Any>) = Order.from(JSONObject(kv.toMap()))

    @Test
    fun orderTimeStatusAndPlatformAsListed() {
        val backend = Harness.start()
        // Times lose the T separator, the seconds, any fraction and the offset; a value with only
        // a date passes through unchanged, and a missing one gives an empty string.
        assertEquals(listOf("2025-06-01 12:34", "2025-06-01 08:05", "2025-06-01", ""),
            listOf("2025-06-01T12:34:56", "2025-06-01T08:05:09.123+08:00", "2025-06-01", null)
                .map { (if (it == null) order() else order("orderTime" to it)).orderTime })
        // Codes with no label of their own, such as 30 or -1, and an absent status all get the
        // same in-progress label.
        assertEquals(listOf("待付款", "已付款", "已收货", "已结算", "已失效", "处理中", "处理中"),
            listOf(10, 20, 40, 50, 90, 30, -1).map { order("orderStatus" to it).statusLabel })
        assertEquals("处理中", order().statusLabel)
        // Platform codes match regardless of case; an unknown code is shown as given.
        assertEquals(listOf("淘宝", "京东", "拼多多", "抖音", "Kuaishou", ""),
            listOf("taobao", "Jd", "PDD", "douyin", "Kuaishou", "").map { order("platformCode" to it).platformLabel })
        val o = order("payAmount" to "45.90", "commissionAmount" to 2.75, "id" to 7)
        // The string "45.90" becomes 45.9, the Int id widens to Long, and absent flags default to
        // false and 0.0.
        assertEquals(listOf<Any>(7L, 45.9, 2.75, false, 0.0), listOf<Any>(o.id, o.payAmount, o.commissionAmount, o.priceCompare, o.marketFee))
        // Entries that are not JSON objects are skipped, so only one of the three entries becomes
        // an Order.
        assertEquals(1, Order.listFrom(JSONArray().put("x").put(JSONObject().put("orderSn", "A1")).put(3)).size)
        assertEquals(0, Order.listFrom(null).size)
        backend.shutdown()
    }

    @Test
    fun statsAndPageDefaults() {
        val backend = Harness.start()
        assertEquals(OrderStats(0, 0, 0, 0, 0.0, 0.0, 0.0), OrderStats.from(JSONObject()))
        // "many" and JSON null become zero, while "5", 1.0 and "12.5" are coerced to numbers.
        assertEquals(OrderStats(0, 4, 5, 1, 12.5, 0.0, 0.0),
            OrderStats.from(JSONObject().put("total", "many").put("paid", 4).put("settled", "5").put("invalid", 1.0)
                .put("gmv", "12.5").put("commission", JSONObject.NULL)))
        // An empty object gives an empty page with total 0 and page 1.
        assertEquals(OrderPage(emptyList(), 0, 1), OrderPage.from(JSONObject()))
        val p = OrderPage.from(JSONObject().put("total", "x").put("page", 3).put("records", JSONArray().put(JSONObject().put("orderSn", "B2"))))
        assertEquals(listOf<Any>(0, 3, "B2"), listOf<Any>(p.total, p.page, p.records.single().orderSn))
        backend.shutdown()
    }
}
