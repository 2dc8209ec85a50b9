/*
 * Checks a game start through UnityHost. With the server reachable, init succeeds once, its login
 * types decide which logins InitData offers, and the host answers the channel queries. With the
 * server unreachable, init fails and login only logs the reason.
 */
package com.meldetro.bleach

import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.session.SdkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    @Test
    fun gameStartsAgainstTheServer() {
        // Login types 1, 2 and 13 turn on email, guest and Facebook login, while Google, VK and
        // Qoo stay off.
        val host = withLoginTypes("1", "2", "13") { newHost() }
        assertEquals(listOf("suc"), logs("init"))
        assertEquals(listOf("true  initialized"), logs("helpAI"))
        assertEquals(listOf("additionalSupportFor(IN)"), logs("AIHelp").take(1))
        assertEquals(1, requests("init").size)
        assertEquals(listOf("1", "2", "13"), SdkManager.initData.loginTypes)
        assertTrue(InitData.showEmailLogin && InitData.showGuestLogin && InitData.showFBLogin)
        assertFalse(InitData.showGoogleLogin || InitData.showVKLogin || InitData.showQooLogin)
        // Each query's reply echoes the method name before its value.
        assertEquals("GetChannelID -> 62018", host.run("GetChannelID"))
        assertEquals("GetChannelName -> zsmiga", host.run("GetChannelName"))
        assertEquals("GetPakMode -> true", host.run("GetPakMode"))
        // A method the host does not know gets a message back, not an exception.
        assertEquals("unknown method: Nope", host.run("Nope"))
        assertTrue(host.run("screen").startsWith("activity BleachActivity"))
    }

    @Test
    fun initFailsWithoutTheServerAndLoginOnlyLogs() {
        // ServerStandIn starts at the old address while the setting now points at port 1 on the
        // local host, where init fails.
        moveServerUrl("http://127.0.0.1:1/")
        val host = newHost()
        assertEquals(listOf("fail"), logs("init"))
        assertFalse(SdkManager.isInitSuccess)
        host.run("callLogin")
        assertTrue(host.top() is BleachActivity)
        // Without init, callLogin opens no page and logs this reason.
        assertEquals(listOf("call login fail: init not success"), logs("QGError"))
    }
}
