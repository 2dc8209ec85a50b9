package com.torrora.android.sdk.login

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWModifyPwActivity
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.session.LoginConfig
import com.torrora.android.sdk.session.SdkManager

/**
 * Default navigator: binding state drives the account-center bind row, and the login page choice
 * comes from LoginConfig flags.
 */
object LoginEntry : AccountNavigator {
    override fun refreshBindView(activity: BaseActivity) {
        val tvBindEmail = activity.findViewById<TextView>(R.id.tv_email)
        var isFirstBind = activity.findViewById<TextView>(R.id.tv_email_bind)
        var otherBar = activity.findViewById<View>(R.id.ll_change_pwd)
        var log = activity.findViewById<View>(R.id.tv_change_pwd)
        // Only a bound email counts; a null user, bind info or email entry all take the unbound
        // branch.
        var tag = SdkManager.userData?.bindInfo?.bindEmail?.isBind == true
        if (tag) {
            otherBar?.visibility = View.VISIBLE
            log?.setOnClickListener {
                openModifyPassword(activity, it)
            }
            // Once bound, the email row is inert: clicks go to a no-op and the arrow drawable is
            // removed, so the bind flow cannot be reopened from here.
            isFirstBind.setOnClickListener(::ignoreClick)
            isFirstBind.setCompoundDrawables(null, null, null, null)
            tvBindEmail.text = activity.getString(R.string.hw_accountCenter_email)
            // Shows the bound account name in place of the bind prompt; a null name leaves the
            // text empty.
            isFirstBind.text = SdkManager.userData?.bindInfo?.bindEmail?.otherAccountName

        } else {
            // Password change is hidden unless an email is bound.
            otherBar?.visibility = View.GONE
        }
    }

    private fun ignoreClick(view: View){

    }
    private fun openModifyPassword(activity: BaseActivity, log: View?){
        with(activity){
            val it = Intent(this, HWModifyPwActivity::class.java)
            startActivity(it)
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
     * V1 is checked first, so when both flags are set LoginFragment2 wins; with neither set the
     * default fragment is used.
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
