/*
 * Reads the HwRegion setting and sets up the agreement text. A tap on it opens the ClauseUrl
 * setting in a web page titled with the clause title. A null TextView leaves nothing to set.
 */
package com.torrora.android.sdk.utils

import android.app.Activity
import android.content.Context
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.dialog.ConfigReader

object ClauseHelper {
    fun isHwRegion(context: Context) = ConfigReader.getBoolean(context, "HwRegion")

    /** The agreement's text; a tap opens the terms. */
    fun setup(activity: Activity, tv: TextView?) {
        tv?.setText(R.string.hw_clause_content)
        tv?.setOnClickListener {
            HWWebViewActivity.start(activity, activity.getString(R.string.hw_clause_title), ConfigReader.getString(activity, "ClauseUrl"))
        }
    }
}
