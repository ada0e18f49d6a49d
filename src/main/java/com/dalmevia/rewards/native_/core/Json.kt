package com.dalmevia.rewards.native_.core

import org.json.JSONObject

/** 字符串字段：缺失或 JSON null 时为 ""。 */
@JvmName("strOf")
fun JSONObject.str(k: String): String = if (isNull(k)) "" else optString(k, "")

/** 数字字段：缺失、null 或非数字时为 0.0，数字字符串会被解析。 */
@JvmName("numOf")
fun JSONObject.num(k: String): Double = when (val v = opt(k)) {
    is Number -> v.toDouble()
    is String -> v.trim().toDoubleOrNull() ?: 0.0
    else -> 0.0
}

fun str(o: JSONObject, k: String): String = o.str(k)

fun num(o: JSONObject, k: String): Double = o.num(k)
