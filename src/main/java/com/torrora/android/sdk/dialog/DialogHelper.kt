/*
 * Shows a confirm dialog titled as a tip or as an error; nothing is shown when the activity is
 * null.
 */
package com.torrora.android.sdk.dialog

import android.app.Activity
import com.torrora.android.sdk.R

object DialogHelper {
    fun show(activity: Activity?, message: String) {
        activity?.let { ConfirmDialog.show(it, it.getString(R.string.hw_tips), message) }
    }

    fun showError(activity: Activity?, message: String) {
        activity?.let { ConfirmDialog.show(it, it.getString(R.string.hw_error), message) }
    }
}
