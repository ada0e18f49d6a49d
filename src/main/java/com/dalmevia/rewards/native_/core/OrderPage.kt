/*
 * Builds one page of orders; a missing records array yields an empty list, while total defaults to
 * 0 and page to 1.
 */
package com.dalmevia.rewards.native_.core

import org.json.JSONObject

// ---------- 分页订单 ----------
data class OrderPage(val records: List<Order>, val total: Int, val page: Int) {
    companion object {
        fun from(data: JSONObject) = OrderPage(
            records = Order.listFrom(data.optJSONArray("records")),
            total = data.optInt("total", 0),
            page = data.optInt("page", 1),
        )
    }
}
