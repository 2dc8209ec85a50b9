/*
 * Reads settings from the application's manifest meta-data. A missing bundle or key gives an empty
 * string or false, and any value, whatever its type, is read back as its toString.
 */
package com.torrora.android.sdk.dialog

import android.content.Context
import android.content.pm.PackageManager

/** Reads the settings the manifest's meta-data holds. */
object ConfigReader {
    private fun meta(context: Context) =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    @JvmStatic
    fun getString(context: Context, key: String): String = meta(context)?.get(key)?.toString() ?: ""

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = meta(context)?.getBoolean(key) ?: false
}
