/*
 * Delivers a server call's outcome: its result, or an ApiError.
 */
package com.torrora.android.sdk.network

interface ApiCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}
