/*
 * A failed server call's numeric code and message, read through reason().
 */
package com.torrora.android.sdk.network

class ApiError(val code: Int, private val message: String) {
    fun reason() = message

    override fun toString() = "ApiError($code, $message)"
}
