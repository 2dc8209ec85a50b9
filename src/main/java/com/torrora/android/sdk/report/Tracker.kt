/*
 * Each event posts its fields plus its name to the event path and ignores the reply; the shortcuts
 * send fixed login names.
 */
package com.torrora.android.sdk.report

import com.torrora.android.sdk.network.Api

/** Analytics events, sent to the server's event log. */
object Tracker {
    @JvmStatic
    @JvmOverloads
    fun event(name: String, fields: Map<String, *> = emptyMap<String, Any>()) = Api.post("event", fields + ("name" to name), Api.IGNORE)

    fun onBack() = event("login_back")
    fun trackFacebook() = event("login_facebook")
    fun trackGoogle() = event("login_google")
    fun trackCreate() = event("login_page")
}
