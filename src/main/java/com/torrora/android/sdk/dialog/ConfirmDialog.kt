/*
 * Shows a one-button modal built from the qg_dialog_with_confirm layout, filling in the title and
 * message and closing itself when the confirm button is tapped. Each call inflates a new view and
 * creates a new Dialog.
 */
package com.torrora.android.sdk.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R

internal object ConfirmDialog {
    /**
     * The clicked view is unused, and only the captured dialog is closed.
     */
    private fun dismissOnClick(dialog: Dialog, v: View) {
        dialog.dismiss()
    }

    fun show(context: Context, title: String, message: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.qg_dialog_with_confirm, null)
        val tvTitle: TextView = view.findViewById(R.id.dialog_txt_title)
        val tvMessage: TextView = view.findViewById(R.id.dialog_txt_message)
        val btnConfirm: Button = view.findViewById(R.id.dialog_left_btn)

        tvTitle.text = title
        tvMessage.text = message
        val dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(view)

        btnConfirm.setOnClickListener { v -> dismissOnClick(dialog, v) }
        dialog.show()
    }
}
