/*
 * Gives SDK screens one loading dialog at a time, and wires the close button on screens that
 * implement BackPressCallback.
 */
package com.torrora.android.sdk.base

import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.ui.BackPressListener

/** The SDK's screens: a loading dialog, and an ib_close view that closes a BackPressCallback. */
open class BaseActivity : Activity() {
    private var loading: ProgressDialog? = null

    fun showLoading(msg: String) {
        // Any earlier dialog is dismissed first, so two never stack and none is left without a
        // reference.
        dismissLoading()
        loading = ProgressDialog.show(this, null, msg)
    }

    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // onContentChanged runs after each setContentView, so the button is looked up in the new
        // layout; a layout without ib_close is skipped.
        if (this is BackPressListener.BackPressCallback) {
            findViewById<View>(R.id.ib_close)?.setOnClickListener { onCloseClick() }
        }
    }
}
