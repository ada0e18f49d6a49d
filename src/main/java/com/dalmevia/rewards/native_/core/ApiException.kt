/*
 * Carries the reply code and message, or -1 for local failures.
 */
package com.dalmevia.rewards.native_.core

class ApiException(val code: Int, override val message: String) : Exception(message) {
    val isUnauthorized: Boolean get() = code == 401
}
