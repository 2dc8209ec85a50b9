/*
 * A one-method callback interface, onPayClose, that takes and returns nothing.
 */
package com.torrora.android.sdk.listener

interface PayCloseCallback {
    fun onPayClose()
}
