/*
 * Robolectric tests that drive the game through UnityHost commands and check the account features:
 * the service menu, email binding, the password change, the user center's custom button, and the
 * third-party bind help. Outcomes are read from the screen, from the requests ServerStandIn
 * recorded, and from the SDK's log tags.
 */
package com.meldetro.bleach

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.activity.HWModifyPwActivity
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.login.LoginEntry
import com.torrora.android.sdk.session.SdkManager
import com.torrora.android.sdk.status.SdkStatus
import com.torrora.android.sdk.user.activity.UserCenterActivity
import host.ServerStandIn
import host.UnityHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The view must be a TextView, or the cast fails.
     */
    private fun text(host: UnityHost, id: String) = (host.view(id) as TextView).text.toString()

    private fun shown(host: UnityHost, id: String) = host.view(id).visibility == View.VISIBLE

    /**
     * Leaves a guest logged in on the game screen, which the menu tests need, since the menu only
     * appears for a logged-in user.
     */
    private fun guest(): UnityHost = newHost().apply { runAll("callLogin", "tap cb_agree", "tap ib_guest") }

    @Test
    fun serviceMenuButtonsOpenTheirPlaces() {
        val host = guest()
        // The menu buttons are tapped in order, types 1 to 4, and back returns to the game before
        // each next one.
        host.run("tap btn_menu_user")
        assertTrue(host.top() is UserCenterActivity)
        host.runAll("back", "tap btn_menu_web")
        // The web button loads the server's web path in the page's web_view.
        assertEquals("http://127.0.0.1:18931/web", shadowOf(host.top().findViewById<android.webkit.WebView>(com.torrora.android.sdk.R.id.web_view)).lastLoadedUrl)
        host.runAll("back", "tap btn_menu_service")
        // The service button records an AIHelp show call with the entrance id from the settings.
        assertEquals("show(E001, null)", logs("AIHelp").last())
        host.run("tap btn_menu_account")
        // For a guest, the account button opens a dialog over the game instead of a page.
        assertTrue(host.dialog() != null && host.top() is BleachActivity)
        host.runAll("back", "cllLogout")
        // After logout, the menu is gone from the screen dump.
        assertFalse("btn_menu_user" in host.run("screen"))
        host.login("menu@x.com", "p")
        host.run("tap btn_menu_account")
        // A logged-in account user gets the user center instead.
        assertTrue(host.top() is UserCenterActivity)
        // For example, a request ending "name=user_center_shown}" gives "user_center_shown".
        assertEquals("user_center_shown", requests("event").last().substringAfter("name=").trimEnd('}'))
    }

    @Test
    fun bindingAnEmailChangesTheUserCenter() {
        val host = guest()
        host.run("tap btn_menu_user")
        // A guest has no password to change, so this row stays hidden until an email is bound.
        assertFalse(shown(host, "ll_change_pwd"))
        host.runAll("tap tv_email_bind", "type et_email", "type et_password pw", "tap btn_bind")
        // With the email blank, the bind tap sends no request.
        assertEquals(0, requests("user/bind").size)
        host.runAll("type et_email g@x.com", "tap btn_bind")
        // Binding clears the guest flag on the user the game sees.
        assertFalse(QuickGameManager.getInstance().user.isGuest)
        assertTrue(shown(host, "ll_change_pwd") && host.dialog() == null)
        // The refresh after binding shows the bound email on the bind line.
        assertEquals("g@x.com", text(host, "tv_email_bind"))
        host.run("tap tv_email_bind")
        // Once an email is bound, the line no longer opens the dialog.
        assertTrue(host.dialog() == null)
    }

    @Test
    fun passwordChangesWithTheMailedCode() {
        val host = newHost()
        host.login("pw@x.com", "old")
        host.runAll("tap btn_menu_user", "tap tv_change_pwd")
        assertTrue(host.top() is HWModifyPwActivity)
        host.runAll("tap btn_send_code", "type et_account pw@x.com", "tap btn_send_code")
        assertEquals(1, requests("user/code").size)
        // The code comes from the codes ServerStandIn recorded as mailed.
        host.runAll("type et_code ${ServerStandIn.mailedCodes["pw@x.com"]}", "tap btn_confirm")
        // Confirming without a new password sends nothing.
        assertEquals(0, requests("user/password").size)
        host.runAll("type et_password new", "tap btn_confirm")
        assertTrue(host.top() is UserCenterActivity)
        host.runAll("back", "cllLogout")
        host.login("pw@x.com", "old")
        // The old password is refused, with the server's message shown in a dialog.
        assertEquals("wrong password", text(host, "dialog_txt_message"))
        // The forgot link on the login page opens the same password page.
        host.runAll("tap dialog_left_btn", "tap tv_forgot")
        assertTrue(host.top() is HWModifyPwActivity)
        host.runAll("back", "type et_password new", "tap btn_login")
        assertTrue(host.top() is BleachActivity)
        // Two logins reach the game: the first one and the one with the new password.
        assertEquals(2, logs("Unity").count { it.startsWith("SDKInterface.onLoginSuccess") })
    }

    @Test
    fun customButtonFollowsTheProductConfig() {
        val host = newHost()
        host.login("custom@x.com", "p")
        host.run("tap btn_menu_user")
        val user = QuickGameManager.getInstance().user
        host.run("tap btn_custom")
        assertEquals("More", text(host, "tv_title"))
        // The custom button opens a page titled More at the server's more path, with the user's
        // uid and token in its query.
        assertEquals("http://127.0.0.1:18931/more?uid=${user.uid}&token=${user.token}", shadowOf(host.top().findViewById<android.webkit.WebView>(com.torrora.android.sdk.R.id.web_view)).lastLoadedUrl)
        host.run("back")
        // Builds a fresh host with the given init status and onGoToPUrl flag, opens the user
        // center, and reports whether the custom button shows.
        val shownWhen = { status: Int, on: Boolean ->
            ServerStandIn.onGoToPUrl = on
            newHost().run {
                SdkStatus.status = status
                runAll("callLogin", "tap btn_menu_user")
                shown(this, "btn_custom")
            }
        }
        try {
            // The button shows only when the status is 0 and onGoToPUrl is on; status -1, or the
            // flag off, hides it.
            assertEquals(listOf(false, false, true), listOf(shownWhen(-1, true), shownWhen(0, false), shownWhen(0, true)))
        } finally {
            ServerStandIn.onGoToPUrl = true
        }
    }

    @Test
    fun thirdBindHelpReturnsItsResultAndCentersNeedInit() {
        val host = newHost()
        LoginEntry.openThirdBindHelp(host.game(), true, "13")
        host.settle()
        // The help page is started for a result, with request code 507, from the game activity.
        assertEquals(507, shadowOf(host.game()).nextStartedActivityForResult.requestCode)
        // The help text names the type that was passed, 13.
        assertTrue(text(host, "tv_help").startsWith("To unbind your 13 account"))
        val help = host.top()
        host.run("tap btn_ok")
        // OK finishes the page with RESULT_OK, and the game is back on top.
        assertEquals(Activity.RESULT_OK, shadowOf(help).resultCode)
        assertTrue(help is ThirdBindHelpActivity && host.top() is BleachActivity)
        // With init marked as failed, both centers refuse to open: each logs one QGError and no
        // page starts.
        SdkManager.isInitSuccess = false
        LoginEntry.openAccountCenter(host.game())
        LoginEntry.openUserCenter(host.game())
        host.settle()
        assertEquals(2, logs("QGError").size)
        assertTrue(host.top() is BleachActivity)
        assertFalse(host.top() is HWWebViewActivity)
    }
}
