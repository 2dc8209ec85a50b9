package com.meldetro.bleach

import com.torrora.android.sdk.dialog.ConfigReader
import com.torrora.android.sdk.session.SdkManager
import host.ServerStandIn
import host.UnityHost
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A new game start with no user left from an earlier test. */
fun newHost(): UnityHost {
    SdkManager.clear()
    return UnityHost()
}

fun UnityHost.runAll(vararg lines: String) = lines.forEach { run(it) }

/** The login page's account login, with the agreement ticked. */
fun UnityHost.login(account: String, password: String) =
    runAll("callLogin", "tap cb_agree", "type et_account $account", "type et_password $password", "tap btn_login")

fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

fun requests(path: String) = ServerStandIn.requests.filter { it.startsWith("$path ") }

/** Points the ServerUrl setting elsewhere after the server stand-in started where it says. */
fun moveServerUrl(url: String) {
    val app = RuntimeEnvironment.getApplication()
    ServerStandIn.start(ConfigReader.getString(app, "ServerUrl"))
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("ServerUrl", url)
}
