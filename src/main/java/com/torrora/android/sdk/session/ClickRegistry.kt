package com.torrora.android.sdk.session

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore

/** Keeps the service menu's listener and puts the menu over the game: buttons of types 1 to 4. */
object ClickRegistry {
    private var listener: ClickListener? = null

    fun register(listener: ClickListener) {
        val activity = SdkCore.instance().activity
        // Any earlier menu is taken off first, so registering twice still leaves one menu.
        clear(activity)
        this.listener = listener
        // Without an activity the listener is kept, but no menu is shown.
        if (activity == null) return
        val menu = activity.layoutInflater.inflate(R.layout.qg_service_menu, null)
        // The list order sets each button's type: user is 1, web 2, service 3 and account 4.
        listOf(R.id.btn_menu_user, R.id.btn_menu_web, R.id.btn_menu_service, R.id.btn_menu_account).forEachIndexed { i, id ->
            menu.findViewById<View>(id).setOnClickListener { this.listener?.onClick(it, (i + 1).toShort()) }
        }
        activity.addContentView(menu, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** Takes the menu off the game, as a logout does: its places need a logged-in user. */
    fun clear(activity: Activity?) {
        listener = null
        activity?.findViewById<View>(R.id.ll_service_menu)?.let { (it.parent as ViewGroup).removeView(it) }
    }
}
