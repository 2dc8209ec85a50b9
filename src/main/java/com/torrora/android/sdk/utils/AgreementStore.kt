package com.torrora.android.sdk.utils

import android.content.Context

/** Whether the agreement box was ticked, kept in SharedPreferences. */
object AgreementStore {
    private fun prefs(context: Context) = context.getSharedPreferences("qg_agreement", Context.MODE_PRIVATE)

    /**
     * apply() writes in the background and does not wait.
     */
    fun save(context: Context, checked: Boolean) = prefs(context).edit().putBoolean("agreed", checked).apply()

    /**
     * Until something is saved, the box counts as unticked.
     */
    fun load(context: Context) = prefs(context).getBoolean("agreed", false)
}
