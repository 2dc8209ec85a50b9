/*
 * Stores the last account and token, plus a device id, in private SharedPreferences; a stored
 * token is what makes a credential exist.
 */
package com.torrora.android.sdk.model

import android.content.Context
import com.torrora.android.sdk.SdkCore
import java.util.UUID

/** The last login's account and token, and this device's id, kept in SharedPreferences. */
class CredentialStore private constructor() {
    class Credential(val account: String, val token: String)

    private val prefs get() = SdkCore.instance().context.getSharedPreferences("qg_credential", Context.MODE_PRIVATE)

    /**
     * A stored token with no stored account gives an empty account.
     */
    val credential: Credential?
        get() = prefs.getString("token", null)?.let { Credential(prefs.getString("account", "")!!, it) }

    /**
     * The id is generated once as a random UUID and saved, so later reads return the same id;
     * clear leaves it in place.
     */
    val deviceId: String
        get() = prefs.getString("deviceId", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("deviceId", it).apply()
        }

    fun save(account: String, token: String) = prefs.edit().putString("account", account).putString("token", token).apply()

    fun clear() = prefs.edit().remove("account").remove("token").apply()

    companion object {
        private val store = CredentialStore()

        @JvmStatic
        fun get() = store
    }
}
