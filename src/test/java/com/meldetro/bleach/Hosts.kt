package com.meldetro.bleach

import android.widget.CheckBox
import com.torrora.android.sdk.dialog.ConfigReader
import com.torrora.android.sdk.session.SdkManager
import host.ServerStandIn
import host.UnityHost
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A new game start with no user left from an earlier test. */
fun newHost(): UnityHost {
    // Clears the SDK's saved session first, so no user from an earlier test is left to log in
    // automatically.
    SdkManager.clear()
    // Clearing the log here makes every requests() count start at zero for this host.
    ServerStandIn.requests.clear()
    return UnityHost()
}

fun UnityHost.runAll(vararg lines: String) = lines.forEach { run(it) }

/** The login page's account login, with the agreement ticked. */
fun UnityHost.login(account: String, password: String) {
    run("callLogin")
    // A tap toggles the box, so tapping a box that is already ticked would untick it and block the
    // login.
    if (!(view("cb_agree") as CheckBox).isChecked) run("tap cb_agree")
    runAll("type et_account $account", "type et_password $password", "tap btn_login")
}

fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

/**
 * The trailing space matches the whole path in "path {fields}", so "login/auto" never matches a
 * longer path that only starts with it.
 */
fun requests(path: String) = ServerStandIn.requests.filter { it.startsWith("$path ") }

/** Changes a setting of the manifest's meta-data for this test. */
fun setSetting(key: String, value: Any) {
    val app = RuntimeEnvironment.getApplication()
    val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
    if (value is Boolean) meta.putBoolean(key, value) else meta.putString(key, value.toString())
}

/** Points the ServerUrl setting elsewhere after the server stand-in started where it says. */
fun moveServerUrl(url: String) {
    ServerStandIn.start(ConfigReader.getString(RuntimeEnvironment.getApplication(), "ServerUrl"))
    setSetting("ServerUrl", url)
}

/** Runs a test with the server's login types set, then puts them back. */
fun <T> withLoginTypes(vararg types: String, block: () -> T): T {
    val saved = ServerStandIn.loginTypes
    ServerStandIn.loginTypes = types.toMutableList()
    try {
        return block()
    } finally {
        ServerStandIn.loginTypes = saved
    }
}
