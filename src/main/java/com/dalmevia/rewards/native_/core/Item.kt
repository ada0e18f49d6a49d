package com.dalmevia.rewards.native_.core

import org.json.JSONArray
import org.json.JSONObject

/** 商品：搜索、推荐流、详情、收藏共用。 */
data class Item(
    val platform: String,
    val itemId: String,
    val title: String,
    val image: String,
    val price: Double,
    /** 券后价，0 表示无券 */
    val couponPrice: Double,
    val monthSales: Long,
    /** 佣金比例（小数） */
    val commissionRate: Double,
    val platformLabel: String,
) {
    companion object {
        fun from(o: JSONObject) = Item(
            platform = o.str("platform"),
            itemId = o.str("itemId"),
            title = o.str("title"),
            image = o.str("image"),
            price = o.num("price"),
            couponPrice = o.num("couponPrice"),
            monthSales = o.num("monthSales").toLong(),
            commissionRate = o.num("commissionRate"),
            platformLabel = o.str("platformLabel"),
        )

        fun listFrom(arr: JSONArray?): List<Item> {
            if (arr == null) return emptyList()
            return (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::from) }
        }
    }
}
