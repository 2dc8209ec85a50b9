/*
 * Turns the init answer into a list of login types and the product's settings, and also sets one
 * shared show flag for each login type id the server sent.
 */
package com.torrora.android.sdk.http.bean

import org.json.JSONObject

/** What the server's init answers: the login types it offers and the product's settings. */
class InitData(val loginTypes: List<String> = emptyList(), val productConfig: ProductConfig = ProductConfig()) {
    class ProductConfig(
        val guestShowBind: Boolean = false,
        val onGoToPUrl: Boolean = false,
        val onGoToPUrlData: String = ""
    )

    /**
     * These flags are global and every parse overwrites them, so they reflect only the latest
     * init.
     */
    companion object {
        var showEmailLogin = false
        var showGuestLogin = false
        var showGoogleLogin = false
        var showTwitterLogin = false
        var showNaverLogin = false
        var showLineLogin = false
        var showAppleLogin = false
        var showPlayGameLogin = false
        var showTapTapLogin = false
        var showQooLogin = false
        var showFBLogin = false
        var showVKLogin = false

        /** Each login type's flag follows whether the server sent its id. */
        @JvmStatic
        fun parse(data: JSONObject): InitData {
            val array = data.optJSONArray("loginTypes")
            // A missing loginTypes array gives an empty list, and then every flag is false. Ids
            // are compared as strings, so ["1", "13"] turns on only the email and FB flags.
            val types = List(array?.length() ?: 0) { array!!.getString(it) }
            showEmailLogin = "1" in types
            showGuestLogin = "2" in types
            showGoogleLogin = "3" in types
            showTwitterLogin = "4" in types
            showNaverLogin = "5" in types
            showLineLogin = "6" in types
            showAppleLogin = "7" in types
            showPlayGameLogin = "8" in types
            showTapTapLogin = "9" in types
            showQooLogin = "10" in types
            showFBLogin = "13" in types
            showVKLogin = "14" in types
            // A missing productConfig is read as an empty object, which gives false, false and an
            // empty string.
            val config = data.optJSONObject("productConfig") ?: JSONObject()
            return InitData(
                types,
                ProductConfig(config.optBoolean("guestShowBind"), config.optBoolean("onGoToPUrl"), config.optString("onGoToPUrlData"))
            )
        }
    }
}
