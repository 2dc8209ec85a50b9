/*
 * Robolectric tests of the login flows, run through UnityHost commands against ServerStandIn. They
 * cover account, guest and third-party logins, the agreement guard, the register link, automatic
 * second login, and sign-in without a login page. They also check which page and button layout the
 * settings and the server's login types choose. Logins are counted from the onLoginSuccess lines
 * under the Unity log tag. Four LoginConfig flags are reset after each test.
 */
package com.meldetro.bleach

import android.app.Activity
import android.view.View
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.login.DefaultLoginFragment
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.login.LoginFragment
import com.torrora.android.sdk.login.LoginFragment2
import com.torrora.android.sdk.model.CredentialStore
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.thirdlogin.SignInStandInActivity
import host.ServerStandIn
import host.UnityHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A getter, so each use reads the config SdkCore holds at that moment.
     */
    private val config get() = SdkCore.instance().config

    /**
     * config is shared through SdkCore, so a flag changed in one test would carry into the next;
     * this puts back the values the tests start from.
     */
    @After
    fun restoreSettings() {
        config.noLoginView = false
        config.noAutoLoginSet = false
        config.isLoginV1Enabled = false
        config.isLoginV2Enabled = true
    }

    private fun successes() = logs("Unity").filter { it.startsWith("SDKInterface.onLoginSuccess") }

    /**
     * For example, a line starting "SDKInterface.onLoginSuccess(YOUR_PRODUCT_CODE,62018," has the
     * uid as its third comma-separated field.
     */
    private fun uids() = successes().map { it.split(",")[2] }

    private fun visible(host: UnityHost, id: String) = host.view(id).visibility == View.VISIBLE

    /** The state codes the game's callback gets, recorded before it handles them. */
    private fun recordStates(): MutableList<Int> {
        val states = mutableListOf<Int>()
        val game = SdkCore.instance().callback
        // Delegation passes every other callback on to the game unchanged; only onLoginFinished
        // records the state code first.
        SdkCore.instance().callback = object : QuickGameManager.SDKCallback by game {
            override fun onLoginFinished(userData: QGUserData?, userHolder: QGUserHolder) {
                states += userHolder.stateCode
                game.onLoginFinished(userData, userHolder)
            }
        }
        // The list fills as logins finish after this call, so it must be made before the flow
        // under test.
        return states
    }

    @Test
    fun accountLoginMakesAndChecksAccounts() {
        val host = newHost()
        host.login("ann@x.com", "pw1")
        // The second Unity line is the game's login-success message.
        assertEquals("SDKInterface.LuaLogError(SDK登陆成功)", logs("Unity")[1])
        assertTrue(host.top() is BleachActivity)
        host.run("cllLogout")
        // Logout ends with its two game lines, clears the saved credential and resets AIHelp's
        // user info.
        assertEquals(listOf("SDKInterface.LuaLogError(SDK登出)", "SDKInterface.OnSDKLogout()"), logs("Unity").takeLast(2))
        assertNull(CredentialStore.get().credential)
        assertEquals("resetUserInfo()", logs("AIHelp").last())
        host.login("bob@x.com", "pw2")
        host.run("cllLogout")
        host.login("ann@x.com", "pw1")
        // ann keeps the same uid across her two logins, while bob gets a different one.
        assertEquals(3, uids().size)
        assertEquals(uids()[0], uids()[2])
        assertTrue(uids()[0] != uids()[1])
        assertTrue(successes()[0].startsWith("SDKInterface.onLoginSuccess(YOUR_PRODUCT_CODE,62018,"))
        // The line ends with three empty fields.
        assertTrue(successes()[0].endsWith(",,,)"))
        host.run("cllLogout")
        host.login("ann@x.com", "bad")
        // A wrong password shows the server's message, and closing the dialog leaves the login
        // button usable.
        assertEquals("wrong password", (host.view("dialog_txt_message") as android.widget.TextView).text)
        host.run("tap dialog_left_btn")
        assertTrue(host.view("btn_login").isClickable)
        val sent = ServerStandIn.requests.size
        // An empty password sends no request and adds no success.
        host.runAll("type et_password", "tap btn_login")
        assertEquals(sent, ServerStandIn.requests.size)
        assertEquals(3, successes().size)
    }

    @Test
    fun guestLoginKeepsTheDevicesGuest() {
        val host = newHost()
        // The guest button, used twice around a logout, returns the same uid both times, and the
        // user stays a guest.
        host.runAll("callLogin", "tap cb_agree", "tap ib_guest", "cllLogout", "callLogin", "tap ib_guest")
        assertEquals(2, uids().size)
        assertEquals(uids()[0], uids()[1])
        assertTrue(QuickGameManager.getInstance().user.isGuest)
    }

    @Test
    fun eachThirdPartyButtonLogsIn() {
        val host = newHost()
        val buttons = listOf("ll_google_login", "ib_facebook", "ib_naver", "ib_twitter", "ib_line", "ib_apple", "ib_playgame", "ib_taptap", "ib_qoo")
        // The agreement is ticked once and the page is left, and later login pages keep it ticked.
        host.runAll("callLogin", "tap cb_agree", "back")
        for (button in buttons) {
            host.runAll("cllLogout", "callLogin", "tap $button")
        }
        assertEquals(buttons.size, successes().size)
        // Each button's openType, in button order, is 3, 13, 5, 4, 6, 7, 8, 9, 10. For example,
        // "openType=3, ..." gives "3," after take(2), then "3" after trim.
        assertEquals(listOf("3", "13", "5", "4", "6", "7", "8", "9", "10"), requests("login/third").map { it.substringAfter("openType=").take(2).trim(',', '}') })
        // Cancelling the VK sign-in page returns to the login page with no login.
        host.runAll("cllLogout", "callLogin", "tap ib_vk", "tap btn_cancel")
        assertTrue(host.top() is HWLoginActivity)
        host.runAll("tap ib_vk", "tap btn_sign_in")
        assertEquals(buttons.size + 1, successes().size)
        // The second VK try signs in with openType 14.
        assertTrue(requests("login/third").last().contains("openType=14") && host.top() is BleachActivity)
    }

    @Test
    fun theAgreementGuardsLoginsAndIsKept() {
        val host = newHost()
        // Without the agreement, the account login and the Google, TapTap, Qoo and VK buttons each
        // show the agreement dialog. Each dialog is closed before the next tap, and nothing is
        // sent.
        host.runAll("callLogin", "type et_account c@x.com", "type et_password p", "tap btn_login")
        for (button in listOf("ll_google_login", "ib_taptap", "ib_qoo", "ib_vk")) host.runAll("tap dialog_left_btn", "tap $button")
        assertEquals(0, requests("login/account").size + requests("login/third").size)
        assertTrue(host.top() is HWLoginActivity)
        assertEquals("Please read and agree to the terms of service and privacy policy first.", (host.view("dialog_txt_message") as android.widget.TextView).text)
        host.runAll("tap dialog_left_btn", "tap cb_agree", "back")
        host.run("callLogin")
        // The text after cb_agree in the dump reads " [x]", so the next login page shows the box
        // still ticked.
        assertEquals(" [x]", host.run("screen").lines().first { "cb_agree" in it }.substringAfter("cb_agree").take(4))
    }

    @Test
    fun registerLinkOpensTheAccountPageAndBackCancels() {
        val host = newHost()
        val states = recordStates()
        host.runAll("callLogin", "tap cb_agree", "tap tv_register")
        // The register link opens DefaultLoginFragment as the page's content.
        assertTrue((host.top() as HWLoginActivity).fragmentManager.findFragmentById(android.R.id.content) is DefaultLoginFragment)
        host.runAll("type et_account new@x.com", "type et_password p", "tap btn_login")
        assertEquals(1, successes().size)
        host.runAll("cllLogout", "callLogin", "tap ib_exit", "callLogin", "back")
        // State 1 is the registered login. The exit button and the back key each give 2, and
        // neither adds a success.
        assertEquals(listOf(1, 2, 2), states)
        assertEquals(1, successes().size)
        assertTrue(host.top() is BleachActivity)
    }

    @Test
    fun secondLoginIsAutomaticUnlessTurnedOff() {
        val host = newHost()
        host.login("d@x.com", "p")
        host.run("callLogin")
        // With a saved login, callLogin logs in through login/auto without a page, giving a second
        // success.
        assertEquals(1, requests("login/auto").size)
        assertTrue(host.top() is BleachActivity)
        assertEquals(2, successes().size)
        // With noAutoLoginSet, the login page shows instead and no auto request is sent.
        config.noAutoLoginSet = true
        host.run("callLogin")
        assertTrue(host.top() is HWLoginActivity)
        assertEquals(1, requests("login/auto").size)
    }

    @Test
    fun withoutLoginViewTikTokOrVkSignIn() {
        // Login types 1 and 27 with noLoginView make callLogin open the sign-in page directly.
        val host = withLoginTypes("1", "27") { newHost() }
        config.noLoginView = true
        val states = recordStates()
        host.run("callLogin")
        assertTrue(host.top() is SignInStandInActivity)
        host.runAll("tap btn_sign_in", "cllLogout", "callLogin", "tap btn_cancel", "callLogin", "tap btn_error")
        // Sign-in, cancel and error give states 1, 2 and 3, and the sign-in sent openType 27.
        assertEquals(listOf(1, 2, 3), states)
        assertEquals("27", requests("login/third")[0].substringAfter("openType=").take(2))
        // With the default login types, the same direct sign-in sends openType 14.
        newHost().runAll("callLogin", "tap btn_sign_in")
        assertTrue(requests("login/third")[0].contains("openType=14"))
        config.noLoginView = false
        // noLoginView is off at start, on for callLogin, and off again before the error, and the
        // failed sign-in then ends on the login page.
        val relaunch = newHost()
        relaunch.run("cllLogout")
        config.noLoginView = true
        relaunch.run("callLogin")
        config.noLoginView = false
        relaunch.run("tap btn_error")
        assertTrue(relaunch.top() is HWLoginActivity)
    }

    @Test
    fun loginPageFollowsTheSettings() {
        // Opens the login page, notes its content fragment's class, and backs out, so each call
        // starts again from the game.
        fun page(host: UnityHost): Any? {
            host.run("callLogin")
            val page = (host.top() as HWLoginActivity).fragmentManager.findFragmentById(android.R.id.content)
            host.run("back")
            return page?.javaClass
        }
        val host = newHost()
        // With V2 on and V1 off, LoginFragment is chosen. V1 on picks LoginFragment2 even with V2
        // still on, and both off pick DefaultLoginFragment.
        assertEquals(LoginFragment::class.java, page(host))
        config.isLoginV1Enabled = true
        assertEquals(LoginFragment2::class.java, page(host))
        config.isLoginV1Enabled = false
        config.isLoginV2Enabled = false
        assertEquals(DefaultLoginFragment::class.java, page(host))
    }

    @Test
    fun guestAndFacebookShareOneRowWhenFewTypes() {
        val both = withLoginTypes("1", "2", "13") { newHost() }
        both.run("callLogin")
        // With types 1, 2 and 13, guest and Facebook share ll_guest_and_fb, and their own buttons
        // are hidden.
        assertTrue(visible(both, "ll_guest_and_fb") && visible(both, "interval_tv"))
        assertTrue(!visible(both, "ib_guest") && !visible(both, "ib_facebook") && !visible(both, "ll_fb_login"))
        val fbOnly = withLoginTypes("1", "13") { newHost() }
        fbOnly.run("callLogin")
        // With only 1 and 13, Facebook gets its own row instead.
        assertTrue(!visible(fbOnly, "ll_guest_and_fb") && visible(fbOnly, "ll_fb_login"))
        val many = newHost()
        many.run("callLogin")
        // With the default types, the guest button shows on its own.
        assertTrue(!visible(many, "ll_guest_and_fb") && visible(many, "ib_guest"))
    }

    @Test
    fun crowdedRegionLayoutMovesGoogleToAnIcon() {
        // HwRegion is turned on in the manifest's meta-data before the hosts are made.
        setSetting("HwRegion", true)
        val crowded = withLoginTypes("1", "2", "3") { newHost() }
        crowded.run("callLogin")
        // With types 1, 2 and 3, Google becomes the ib_google icon and the logo is hidden, while
        // the shared guest-and-Facebook row shows.
        assertTrue(visible(crowded, "ib_google") && !visible(crowded, "ll_google_login"))
        assertTrue(!visible(crowded, "iv_login_logo") && visible(crowded, "ll_guest_and_fb"))
        val fewWithFacebook = withLoginTypes("1", "13") { newHost() }
        fewWithFacebook.run("callLogin")
        // With types 1 and 13, the logo shows.
        assertTrue(visible(fewWithFacebook, "iv_login_logo"))
    }
}
