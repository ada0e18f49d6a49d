/*
 * Holds a user's profile and commission figures, built by from() out of a JSONObject whose fields
 * num and str read by key.
 */
package com.dalmevia.rewards.native_.core

import org.json.JSONObject

data class UserInfo(
        val id: Long,
        val nickname: String,
        val phone: String,
        val avatar: String,
        val balance: Double,
        val totalCommission: Double,
        val pendingCommission: Double,
) {
    companion object {
        fun from(o: JSONObject) = UserInfo(
                num(o, "id").toLong(),
                str(o, "nickname"),
                str(o, "phone"),
                str(o, "avatar"),
                num(o, "balance"),
                num(o, "totalCommission"),
                num(o, "pendingCommission"),
        )
    }
}
