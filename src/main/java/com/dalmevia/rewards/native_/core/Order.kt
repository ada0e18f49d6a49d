/*
 * Turns one order's JSON into an immutable value and derives display labels for its platform and
 * status. `from` reads each field by key, and `listFrom` runs an array through `from`, which is
 * how `OrderPage` builds its records.
 */
package com.dalmevia.rewards.native_.core

import org.json.JSONArray
import org.json.JSONObject

data class Order(
    val id: Long,
    val platformCode: String,
    val orderSn: String,
    val itemTitle: String,
    val itemPic: String,
    val payAmount: Double,
    val commissionAmount: Double,
    val orderStatus: Int,
    val orderTime: String,
    /** 比价 */
    val priceCompare: Boolean = false,
    /** 集市费 */
    val marketFee: Double = 0.0,
    /** 用户佣金比例 */
    val commissionRate: Double = 0.0,
) {
    /**
     * The code is uppercased first, so "jd" and "JD" get the same label, and any unknown code is
     * shown as the raw code.
     */
    val platformLabel: String get() = when (platformCode.uppercase()) {
        "TAOBAO" -> "淘宝"
        "JD" -> "京东"
        "PDD" -> "拼多多"
        "DOUYIN" -> "抖音"
        else -> platformCode
    }
    /**
     * Any code outside 10, 20, 40, 50 and 90, such as 30, falls through to the generic in-progress
     * label.
     */
    val statusLabel: String get() = when (orderStatus) {
        10 -> "待付款"
        20 -> "已付款"
        40 -> "已收货"
        50 -> "已结算"
        90 -> "已失效"
        else -> "处理中"
    }

    companion object {
        fun from(o: JSONObject) = Order(
            id = o.num("id").toLong(),
            platformCode = o.str("platformCode"),
            orderSn = o.str("orderSn"),
            itemTitle = o.str("itemTitle"),
            itemPic = o.str("itemPic"),
            payAmount = o.num("payAmount"),
            commissionAmount = o.num("commissionAmount"),
            orderStatus = o.num("orderStatus").toInt(),
            // T 换成空格，取前 16 位
            orderTime = o.str("orderTime").replace("T", " ").take(16),
            priceCompare = o.optBoolean("priceCompare", false),
            marketFee = o.num("marketFee"),
            commissionRate = o.num("commissionRate"),
        )

        fun listFrom(arr: JSONArray?): List<Order> {
            if (arr == null) return emptyList()
            // Entries that are not objects come back null from `optJSONObject` and are skipped, so
            // the list can be shorter than the array.
            return (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::from) }
        }
    }
}
