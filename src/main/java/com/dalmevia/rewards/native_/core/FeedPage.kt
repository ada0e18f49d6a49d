/*
 * Turns a feed reply's data object into a page of sections, each holding its kind, title and
 * parsed items. Array entries that are not objects are skipped, and missing fields fall back to
 * defaults: no sections, hasMore false and page 1.
 */
package com.dalmevia.rewards.native_.core

import org.json.JSONObject

/** 一页信息流数据。 */
data class FeedPage(
    val sections: List<FeedSection>,
    val hasMore: Boolean,
    val page: Int
) {
    companion object {
        /** 解析 data: {sections:[{kind,title,items:[...]}...], hasMore, page} */
        fun from(data: JSONObject): FeedPage {
            val sections = ArrayList<FeedSection>()
            val arr = data.optJSONArray("sections")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val s = arr.optJSONObject(i) ?: continue
                    sections.add(
                        FeedSection(
                            kind = s.str("kind"),
                            title = s.str("title"),
                            items = Item.listFrom(s.optJSONArray("items"))
                        )
                    )
                }
            }
            return FeedPage(sections, data.optBoolean("hasMore", false), data.optInt("page", 1))
        }
    }
}
