/*
 * Defines the login module's navigation contract. Implementers supply the login and account pages,
 * refresh the bind section of an account screen, and receive activity results and login
 * parameters. The default methods open the user center, open the third-party bind help screen and
 * register the service-menu click handler. Both user-center openers launch only when an activity
 * is given and SdkManager reports a successful init, and log a warning otherwise. The bind help
 * screen is started for a result, so its answer comes back through the calling activity's
 * onActivityResult.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.session.ClickListener
import com.torrora.android.sdk.session.ClickRegistry
import com.torrora.android.sdk.session.CustomerServiceFragment
import com.torrora.android.sdk.session.LoginConfig
import com.torrora.android.sdk.session.SdkManager
import com.torrora.android.sdk.ui.bind.BindRequest
import com.torrora.android.sdk.user.activity.UserCenterActivity

interface AccountNavigator {
    fun createLoginFragment(): LoginPage
    fun createAccountFragment(): LoginPage
    fun refreshBindView(activity: BaseActivity)
    fun handleActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?)
    fun handleLoginParams(params: Map<String, Any?>)

    fun openUserCenter(activity: Activity?) {
        if (activity != null && SdkManager.isInitSuccess) {
            // CLEAR_TOP together with SINGLE_TOP reuses a UserCenterActivity already at the top of
            // the task instead of stacking a second copy.
            val intent = Intent(activity, UserCenterActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        } else {
            Log.w("QGError", "call userCenter fail: init not success")
        }
    }

    fun openThirdBindHelp(activity: Activity, isUnbind: Boolean, loginOpenType: String) {
        // Binding mode is switched off before launch, whatever its earlier value.
        SdkManager.isBindingMode = false
        val intent = Intent(activity, ThirdBindHelpActivity::class.java)
        intent.putExtra("type", if (isUnbind) "unbind" else "bind")
        intent.putExtra("openType", loginOpenType)
        // Request code 507 identifies this screen's result in the caller's onActivityResult.
        activity.startActivityForResult(intent, 507)
    }

    fun showServiceMenu(activity: Activity) {
        // Register menu click callback
        if (LoginConfig.instance().isClickEnabled) {
            ClickRegistry.register(object : ClickListener {
                // Each target is resolved from SdkCore's current activity when the click happens,
                // not when the listener is registered.
                override fun onClick(view: View, type: Short) {
                    // Values outside 1 to 4 are ignored.
                    when (type.toInt()) {
                        1 -> QuickGameManager.getInstance().enterUserCenter(SdkCore.instance().activity)
                        2 -> HWWebViewActivity.start(SdkCore.instance().activity, "", SdkCore.webUrl)
                        3 -> CustomerServiceFragment.get().onCustomerServiceClicked()
                        4 -> {
                            // Type 4 opens the bind flow only for a guest user whose product
                            // config enables guestShowBind. Everyone else, including a null user,
                            // gets the account center.
                            if (SdkManager.userData != null && SdkManager.userData!!.isGuest
                                && SdkManager.initData.productConfig.guestShowBind
                            ) {
                                BindRequest(SdkCore.instance().activity, true) { }.start()
                            } else {
                                SdkCore.instance().showAccountCenter(SdkCore.instance().activity)
                            }
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    fun openAccountCenter(activity: Activity?) {
        if (activity != null && SdkManager.isInitSuccess) {
            // Unlike openUserCenter, this path also tells SdkCore that the user center was shown.
            UserCenterActivity.start(activity)
            SdkCore.instance().onUserCenterShown(activity)
        } else {
            Log.w("QGError", "call userCenter fail: init not success")
        }
    }
}
