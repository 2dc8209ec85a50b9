/*
 * Checks that updateUserInfo with a role line reaches the server's role requests, the event
 * tracker and the AIHelp user. It also checks the AIHelpHelper wrapper before and after its init.
 * Each test builds its own host, and the first two log in first so that the role requests carry a
 * user.
 */
package com.meldetro.bleach

import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.aihelp.AIHelpHelper
import net.aihelp.init.AIHelpSupport
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoleInfoTest {
    /**
     * The ten comma fields put the role id first, the role type eighth and the guild name tenth.
     * Hero is joined to the id, so r1 becomes Heror1.
     */
    private fun role(id: String, type: String) = "$id,Hero$id,s1,Server 1,10,1700000000,2,$type,50,Guild"

    @Test
    fun roleInfoReachesTheServerTrackingAndAIHelp() {
        val host = newHost()
        host.login("role@x.com", "p")
        val uid = QuickGameManager.getInstance().user.uid
        host.run("updateUserInfo ${role("r1", "CreateRole")}")
        // The uid is the one the server gave at login, which shows the role is tied to the
        // logged-in user.
        assertTrue(requests("role/submit").single().contains("uid=$uid"))
        assertTrue(requests("role/update").single().contains("isCreate=true"))
        assertTrue(requests("event").last().contains("token=f0wy4n"))
        val user = AIHelpSupport.user
        // The AIHelp tags are expected to hold the whole role line, unparsed.
        assertEquals(listOf("r1", "Heror1", role("r1", "CreateRole")), listOf(user.userId, user.userName, user.userTags))
        assertEquals("Guild", JSONObject(user.customData).getString("guildName"))
        host.run("updateUserInfo ${role("r2", "EnterGame")}")
        assertTrue(requests("role/update").last().contains("isCreate=false") && requests("role/update").last().contains("roleId=r2"))
        assertEquals("r2", AIHelpSupport.user.userId)
    }

    @Test
    fun eachRoleTypeHasItsEventAndUpdate() {
        val host = newHost()
        host.login("types@x.com", "p")
        // Each type maps to its event token and to the isCreate value its role/update has to
        // carry. CreateRole and the last three types create, while EnterGame and FirstPay do not.
        val types = mapOf(
            "CreateRole" to "f0wy4n true", "EnterGame" to "lxudn7 false", "FirstPay" to "1e8ori false",
            "OverNewbieTask" to "73th6z true", "HotWatchFront" to "cncqx5 true", "AfterHotWatch" to "cpvkt7 true"
        )
        for ((type, expected) in types) {
            host.run("updateUserInfo ${role("r1", type)}")
            val (token, create) = expected.split(" ")
            assertTrue(type, requests("event").last().contains("token=$token") && requests("role/update").last().contains("isCreate=$create"))
        }
        val events = requests("event").size
        // An unknown type is still submitted, but sends no update and no event: seven submits
        // against six updates, and the event count stays the same.
        host.run("updateUserInfo ${role("r1", "Unknown")}")
        assertEquals(7, requests("role/submit").size)
        assertEquals(6, requests("role/update").size)
        assertEquals(events, requests("event").size)
    }

    @Test
    fun gameServiceShowsItsEntrance() {
        newHost().run("OpenGameService")
        assertEquals("show(ZSG003, null)", logs("AIHelp").last())
        assertTrue(AIHelpSupport.isAIHelpShowing())
    }

    @Test
    fun aiHelpHelperWaitsForInit() {
        val host = newHost()
        // Closing first means nothing is showing before init, so the show call that follows has to
        // stay without effect.
        AIHelpSupport.close()
        AIHelpHelper.show("E1")
        assertFalse(AIHelpHelper.isShowing())
        AIHelpHelper.init(RuntimeEnvironment.getApplication(), "key", "domain", "app")
        host.settle()
        var opened = 0
        var unread = -1
        AIHelpHelper.setSessionOpenCallback { opened++ }
        AIHelpHelper.show("E1", "hi")
        AIHelpHelper.fetchUnreadCount { unread = it }
        AIHelpHelper.updateLanguage("en")
        AIHelpHelper.updateUserInfo("u1", "Ann", "s1", "tags", JSONObject().put("k", "v"))
        assertTrue(AIHelpHelper.isShowing())
        // After init the session callback fires once for the single show, and the stub answers an
        // unread count of 0.
        assertEquals(listOf(1, 0), listOf(opened, unread))
        assertEquals("s1", AIHelpSupport.user.serverId)
        AIHelpHelper.resetUserInfo()
        AIHelpHelper.close()
        assertFalse(AIHelpHelper.isShowing())
        // The filter keeps lines mentioning E1, so the list starting at show(E1, hi) shows that
        // the show call before init was not logged.
        assertEquals(listOf("show(E1, hi)", "fetchUnreadMessageCount()", "updateSDKLanguage(en)"), logs("AIHelp").filter { "E1" in it || "fetch" in it || "Language" in it })
    }
}
