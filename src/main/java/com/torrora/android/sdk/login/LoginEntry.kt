/*
 * Provides the default AccountNavigator as a singleton. It picks the login page from LoginConfig
 * flags and refreshes an account screen's email-bind and change-password views from SdkManager's
 * user data.
 */
package com.torrora.android.sdk.login

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWModifyPwActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.session.LoginConfig
import com.torrora.android.sdk.session.SdkManager

object LoginEntry : AccountNavigator {
    override fun refreshBindView(activity: BaseActivity) {
        val tvEmail = activity.findViewById<TextView>(R.id.tv_email)
        val tvEmailBind = activity.findViewById<TextView>(R.id.tv_email_bind)
        val llChangePwd = activity.findViewById<View>(R.id.ll_change_pwd)
        val tvChangePwd = activity.findViewById<View>(R.id.tv_change_pwd)
        // Counts as bound only when every link from user data down to isBind is non-null and
        // isBind is true. Any null along the way means unbound.
        val isEmailBound = SdkManager.userData?.bindInfo?.bindEmail?.isBind == true
        if (isEmailBound) {
            llChangePwd?.visibility = View.VISIBLE
            tvChangePwd?.setOnClickListener {
                openModifyPassword(activity, it)
            }
            // A no-op listener replaces any earlier click handler, and clearing the compound
            // drawables removes any icons, so a bound email shows as plain, inert text.
            tvEmailBind.setOnClickListener(::ignoreClick)
            tvEmailBind.setCompoundDrawables(null, null, null, null)
            tvEmail.text = activity.getString(R.string.hw_accountCenter_email)
            tvEmailBind.text = SdkManager.userData?.bindInfo?.bindEmail?.otherAccountName

        } else {
            // Only the change-password row is hidden here; the email views keep whatever state
            // they already had.
            llChangePwd?.visibility = View.GONE
        }
    }

    private fun ignoreClick(view: View){

    }
    private fun openModifyPassword(activity: BaseActivity, view: View?){
        with(activity){
            val intent = Intent(this, HWModifyPwActivity::class.java)
            startActivity(intent)
        }
    }

    override fun handleActivityResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

    }
    override fun handleLoginParams(params: Map<String, Any?>) {

    }
    /**
     * V1 is checked first, so with both flags set LoginFragment2 is used, and with neither flag
     * set DefaultLoginFragment is used.
     */
    override fun createLoginFragment(): LoginPage = if (LoginConfig.instance().isLoginV1Enabled) {
        LoginFragment2.newInstance()
    }else if (LoginConfig.instance().isLoginV2Enabled){
        LoginFragment.newInstance()
    }else {
        DefaultLoginFragment()
    }
    override fun createAccountFragment(): LoginPage  = DefaultLoginFragment()
}
