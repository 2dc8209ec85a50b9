/*
 * Adapts a Kotlin function to View.OnClickListener and passes the clicked view through.
 */
package com.torrora.android.sdk.base

import android.view.View

class ClickListenerWrapper(private val fn: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) = fn(v)
}
