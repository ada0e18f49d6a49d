/*
 * Holds aggregate order counts and money totals read from one JSON object; missing counts default
 * to 0, and the three amounts go through `num`.
 */
package com.dalmevia.rewards.native_.core

import org.json.JSONObject

// ---------- 订单统计 ----------
data class OrderStats(
    val total: Int,
    val paid: Int,
    val settled: Int,
    val invalid: Int,
    val gmv: Double,
    val commission: Double,
    val userCommission: Double,
) {
    companion object {
        /**
         * Each count is read on its own key, and nothing here checks that paid, settled and
         * invalid add up to total.
         */
        fun from(data: JSONObject) = OrderStats(
            total = data.optInt("total", 0),
            paid = data.optInt("paid", 0),
            settled = data.optInt("settled", 0),
            invalid = data.optInt("invalid", 0),
            gmv = data.num("gmv"),
            commission = data.num("commission"),
            userCommission = data.num("userCommission"),
        )
    }
}
