/*
 * Builds the SDK login screen. onCreateView inflates the layout, and bindViews finds each view and
 * shows or hides every login option from InitData flags and the login type list.
 * bindClickListeners then wires the handlers, and updateLoginOptions sets up the agreement
 * checkbox. Every login action first passes checkAgreement. It then either hands the account,
 * guest, register or reset request to loginCallback, or starts a lazily built third-party helper.
 * All helpers share loginListener, so their results also reach loginCallback. The account button
 * becomes unclickable after a submit and is made clickable again only by an "action.login_failed"
 * LoginEvent.
 */
package com.torrora.android.sdk.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.base.ClickListenerWrapper
import com.torrora.android.sdk.event.LoginEvent
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.activity.VKLoginActivity
import com.torrora.android.sdk.session.SdkManager
import com.torrora.android.sdk.manager.UiConfig
import com.torrora.android.sdk.report.Tracker
import com.torrora.android.sdk.thirdlogin.AppleLogin
import com.torrora.android.sdk.thirdlogin.FacebookLogin
import com.torrora.android.sdk.thirdlogin.GoogleLogin
import com.torrora.android.sdk.thirdlogin.LineLogin
import com.torrora.android.sdk.thirdlogin.NaverLogin
import com.torrora.android.sdk.thirdlogin.PlayGameLogin
import com.torrora.android.sdk.thirdlogin.QooLogin
import com.torrora.android.sdk.thirdlogin.TapTapLogin
import com.torrora.android.sdk.thirdlogin.ThirdLoginListener
import com.torrora.android.sdk.thirdlogin.TwitterLogin
import com.torrora.android.sdk.ui.login.LoginViewHelper
import com.torrora.android.sdk.utils.AgreementStore
import com.torrora.android.sdk.utils.ClauseHelper
import com.torrora.android.sdk.dialog.DialogHelper

/**
 * Serves as the login page and as the shared click listener for the Google, guest and Facebook
 * views, which onClick sorts out by view id.
 */
class LoginFragment : LoginPage(), View.OnClickListener {

    /**
     * View fields are filled by bindViews and stay null when the layout has no such id, which is
     * why every use goes through a safe call.
     */
    private var tvForgot: TextView? = null
    private var llFbLoginNew: LinearLayout? = null
    private var btnLogin: TextView? = null
    private var tvClauseContent: TextView? = null
    private var tvRegister: TextView? = null
    private var ibTapTap: ImageButton? = null
    private var rootView: View? = null
    private var tvTitle: TextView? = null
    private var ibVk: ImageButton? = null
    private var ibGuest: ImageButton? = null
    private var ibLine: ImageButton? = null
    private var ibPlayGame: ImageButton? = null
    private var ivLogo: ImageView? = null
    private var ibApple: ImageButton? = null
    private var ibTwitter: ImageButton? = null
    private var loginViewHelper: LoginViewHelper? = null
    private var llEmailPassword: LinearLayout? = null
    private var llGuestLoginNew: LinearLayout? = null
    private var llAgreement: LinearLayout? = null
    private var llForgotRegister: LinearLayout? = null
    private var ibQoo: ImageButton? = null
    private var cbAgree: CheckBox? = null
    private var llFbLogin: LinearLayout? = null
    private var llLoginButtons: LinearLayout? = null
    private var llGuestAndFb: LinearLayout? = null
    private var ibNaver: ImageButton? = null
    private var ibFacebook: ImageButton? = null
    private var tvInterval: TextView? = null
    private var llGoogleLogin: LinearLayout? = null
    private var ibGoogle: ImageButton? = null
    /**
     * Single listener handed to every third-party helper. Errors pass their message to
     * onShowError, a success forwards the ids and tokens with openType to onThirdPartyLogin, and a
     * cancel is reported as onLoginFailed.
     */
    private val loginListener: ThirdLoginListener = object : ThirdLoginListener {
        override fun onError(openType: String, message: String) {
            Log.d("QGLoginFragment", "loginError $message")
            loginCallback.onShowError(message)
        }

        override fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            Log.d("QGLoginFragment", "loginSuccessful $openType")
            loginCallback.onThirdPartyLogin(uid, userName, accessToken, appToken, openType)
        }

        override fun onCancel(openType: String) {
            Log.d("QGLoginFragment", "loginCancel")
            loginCallback.onLoginFailed()
        }
    }
    /**
     * Each helper is built on first use, so unused providers are never created. Several
     * initializers call requireActivity(), which throws if first reached while the fragment is
     * detached.
     */
    private val facebookLogin: FacebookLogin by
    lazy { FacebookLogin().apply { init(loginListener) } }
    private val googleLogin: GoogleLogin by
    lazy { GoogleLogin().apply { init(requireActivity(), loginListener) } }
    private val playGameLogin: PlayGameLogin by
    lazy { PlayGameLogin(requireActivity()).apply { init(loginListener) } }
    private val naverLogin: NaverLogin by
    lazy { NaverLogin().apply { init(requireActivity(), loginListener) } }
    private val twitterLogin: TwitterLogin by
    lazy { TwitterLogin().apply { init(requireActivity(), loginListener) } }
    private val lineLoginHelper: LineLogin by
    lazy { LineLogin().apply { init(requireActivity(), loginListener) } }
    /**
     * TapTapLogin gets no init call because onTapTapClick passes loginListener on every tap.
     */
    private val tapTapLogin: TapTapLogin by
    lazy { TapTapLogin() }
    private val appleLogin: AppleLogin by
    lazy { AppleLogin().apply { init(loginListener) } }

    /**
     * The result is inverted: true means "stop". It is true only when the checkbox exists and is
     * unchecked, after showing the agreement dialog. It returns false when the box is checked or
     * absent, so callers return early on true.
     */
    private fun checkAgreement(): Boolean {
        cbAgree?.run {
            if (!isChecked) {
                DialogHelper.show(activity, getString(R.string.sdk_agreement_content3))
                return true
            }
        }
        return false
    }

    private fun onPlayGameClick(v: View) {
        if (checkAgreement()) return
        playGameLogin.login()
    }

    /**
     * Only reached outside the hw-region-with-email case. It first promotes the large Facebook
     * button. Otherwise it decides whether guest and Facebook share one row.
     */
    private fun updateFbLoginVisibility() {
        if (InitData.showFBLogin && SdkCore.instance().config.showFacebookLargeBtn()) {
            llFbLogin?.visibility = View.VISIBLE
            ibFacebook?.visibility = View.GONE
        }
        // Reads the view's current visibility, not the condition above, so a large button that is
        // already visible also skips the shared-row logic.
        val llFbVisible = llFbLogin?.visibility == View.VISIBLE
        if (!llFbVisible) {
            val loginTypesCount: Int = SdkManager.initData.loginTypes.size
            val hasFbFlag = InitData.showFBLogin
            val hasGuestFlag = InitData.showGuestLogin
            val hasFbLoginType: Boolean = SdkManager.initData.loginTypes.contains("13")
            // && binds tighter than ||, giving two cases. In the first, up to 3 login types and
            // either flag is on. In the second, exactly 4 types, "13" among them, and both flags
            // on. For example, 3 types with only guest on gives true, 4 types without "13" gives
            // false, and 5 types always gives false.
            val shouldShowTogether =
                loginTypesCount <= 3 && (hasFbFlag || hasGuestFlag) || loginTypesCount == 4 && hasFbLoginType && hasGuestFlag && hasFbFlag
            if (shouldShowTogether) {
                llGuestAndFb?.visibility = View.VISIBLE
                // An option shown in the row hides its own icon so it appears once. An option that
                // is off hides its row item instead.
                if (InitData.showGuestLogin) {
                    ibGuest?.visibility = View.GONE
                } else {
                    llGuestLoginNew?.visibility = View.GONE
                }
                if (InitData.showFBLogin) {
                    ibFacebook?.visibility = View.GONE
                } else {
                    llFbLoginNew?.visibility = View.GONE
                }
                // 游客登录和 FB 登录都显示时才显示中间的分隔线
                if (llGuestLoginNew?.visibility == View.VISIBLE && llFbLoginNew?.visibility == View.VISIBLE) {
                    tvInterval?.visibility = View.VISIBLE
                } else {
                    tvInterval?.visibility = View.GONE
                }
                // 游客 FB 只会显示其中一个
                if (llGuestLoginNew?.visibility == View.GONE && llFbLoginNew?.visibility == View.VISIBLE) {
                    llGuestAndFb?.visibility = View.GONE
                    llFbLogin?.visibility = View.VISIBLE
                }
            } else {
                llGuestAndFb?.visibility = View.GONE
            }
        }
    }

    private fun onRegisterClick(v: View) {
        if (checkAgreement()) return
        loginCallback.onRegister()
    }

    private fun onForgotPasswordClick(v: View) {
        if (checkAgreement()) return
        loginCallback.onForgotPassword()
    }

    /**
     * A null or empty account or password does nothing. TextUtils.isEmpty counts null as empty, so
     * the !! operators only see non-null values. Making the button unclickable blocks repeat
     * submits until onMessageEvent restores it on failure.
     */
    private fun onLoginClick(v: View) {
        if (checkAgreement()) return
        val account = loginViewHelper?.account
        val password = loginViewHelper?.password
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            loginCallback.onAccountLogin(account!!, password!!)
            btnLogin?.isClickable = false
        }
    }

    /**
     * The Google, guest and Facebook views route through onClick. Each other view gets its own
     * handler that does its own agreement check.
     */
    private fun bindClickListeners() {
        llGoogleLogin?.setOnClickListener(this)
        ibGoogle?.setOnClickListener(this)
        ibGuest?.setOnClickListener(this)
        llGuestLoginNew?.setOnClickListener(this)
        ibFacebook?.setOnClickListener(this)
        llFbLogin?.setOnClickListener(this)
        llFbLoginNew?.setOnClickListener(this)
        tvForgot?.setOnClickListener { onForgotPasswordClick(it) }
        tvRegister?.setOnClickListener { onRegisterClick(it) }
        btnLogin?.setOnClickListener(ClickListenerWrapper { onLoginClick(it) })
        ibPlayGame?.setOnClickListener { onPlayGameClick(it) }
        ibNaver?.setOnClickListener { onNaverClick(it) }
        ibTwitter?.setOnClickListener { onTwitterClick(it) }
        ibLine?.setOnClickListener { onLineClick(it) }
        ibVk?.setOnClickListener { onVkClick(it) }
        ibApple?.setOnClickListener { onAppleClick(it) }
        ibTapTap?.setOnClickListener { onTapTapClick(it) }
        ibQoo?.setOnClickListener { onQooClick(it) }
        // The touch listener only dims the icon. It returns false, so the click listener still
        // fires.
        val onTouchListener = View.OnTouchListener { v, event ->
            onButtonTouch(v, event)
        }
        ibGoogle?.setOnTouchListener(onTouchListener)
        ibGuest?.setOnTouchListener(onTouchListener)
        ibFacebook?.setOnTouchListener(onTouchListener)
        ibNaver?.setOnTouchListener(onTouchListener)
        ibLine?.setOnTouchListener(onTouchListener)
        ibTwitter?.setOnTouchListener(onTouchListener)
        ibVk?.setOnTouchListener(onTouchListener)
        ibApple?.setOnTouchListener(onTouchListener)
        ibPlayGame?.setOnTouchListener(onTouchListener)
        ibTapTap?.setOnTouchListener(onTouchListener)
        ibQoo?.setOnTouchListener(onTouchListener)
    }

    /**
     * Must run before bindClickListeners and updateLoginOptions, which rely on the fields set
     * here. Visibility goes in layers: the per-flag defaults come first, then the email-off
     * overrides, then the region-specific rules.
     */
    private fun bindViews(view: View) {
        loginViewHelper = LoginViewHelper(requireActivity(), view).apply { init() }
        ivLogo = view.findViewById(R.id.iv_login_logo)
        tvTitle = view.findViewById(R.id.tv_title)
        tvForgot = view.findViewById(R.id.tv_forgot)
        tvRegister = view.findViewById(R.id.tv_register)
        btnLogin = view.findViewById(R.id.btn_login)
        ibFacebook = view.findViewById(R.id.ib_facebook)
        ibNaver = view.findViewById(R.id.ib_naver)
        ibTwitter = view.findViewById(R.id.ib_twitter)
        ibLine = view.findViewById(R.id.ib_line)
        ibVk = view.findViewById(R.id.ib_vk)
        ibApple = view.findViewById(R.id.ib_apple)
        ibPlayGame = view.findViewById(R.id.ib_playgame)
        ibTapTap = view.findViewById(R.id.ib_taptap)
        ibQoo = view.findViewById(R.id.ib_qoo)
        ibGoogle = view.findViewById(R.id.ib_google)
        ibGuest = view.findViewById(R.id.ib_guest)
        llGoogleLogin = view.findViewById(R.id.ll_google_login)
        llFbLogin = view.findViewById(R.id.ll_fb_login)
        llGuestLoginNew = view.findViewById(R.id.ll_guest_login_new)
        llGuestAndFb = view.findViewById(R.id.ll_guest_and_fb)
        llFbLoginNew = view.findViewById(R.id.ll_fb_login_new)
        tvInterval = view.findViewById(R.id.interval_tv)
        llEmailPassword = view.findViewById(R.id.email_password_layout)
        llForgotRegister = view.findViewById(R.id.ll_forgot_regist)
        llLoginButtons = view.findViewById(R.id.layout_login_ib)
        tvClauseContent = view.findViewById(R.id.tv_clause_content)
        cbAgree = view.findViewById(R.id.cb_agree)
        llAgreement = view.findViewById(R.id.ll_agreement)
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onExitClick(it) }

        // getIdentifier returns 0 when the app package has no drawable with that name, so the
        // background is replaced only when the host app provides one.
        val bgLoginId: Int =
            resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (bgLoginId != 0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgLoginId)
        }

        ivLogo?.visibility = if (UiConfig.getInstance().isShowLogo) View.VISIBLE else View.GONE
        tvTitle?.visibility = if (UiConfig.getInstance().isShowLogo) View.GONE else View.VISIBLE

        llGoogleLogin?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        ibGuest?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        ibTwitter?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        ibFacebook?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        ibNaver?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        ibLine?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        ibVk?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        ibApple?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        ibPlayGame?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        ibTapTap?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        ibQoo?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE

        // With email login off, the form, its links and the login button are hidden.
        // bg_automatic_hw, set after bg_login_hw, wins when both exist.
        if (!InitData.showEmailLogin) {
            llEmailPassword?.visibility = View.GONE
            llForgotRegister?.visibility = View.GONE
            btnLogin?.visibility = View.GONE

            val bgAutomaticId: Int = resources.getIdentifier(
                "bg_automatic_hw",
                "drawable",
                requireActivity().packageName
            )
            if (bgAutomaticId != 0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgAutomaticId)
            }
        }

        // An empty or missing type list fails the condition. Example: ["13","x"] has "13" and size
        // 2, so it is false. ["a","b"] gives true, and any 3 types give true. On true, the logo
        // and title are hidden and Google moves from its large row to the small icon.
        // updateFbLoginVisibility is skipped in this branch.
        if (ClauseHelper.isHwRegion(requireContext()) && InitData.showEmailLogin) {
            val loginTypes: List<String> =
                SdkManager.initData?.loginTypes ?: emptyList()
            val hasFbLoginType = loginTypes.contains("13")
            if (!hasFbLoginType && loginTypes.size > 1 || loginTypes.size > 2) {
                ivLogo?.visibility = View.GONE
                tvTitle?.visibility = View.GONE
                if (InitData.showGoogleLogin) {
                    ibGoogle?.visibility = View.VISIBLE
                    llGoogleLogin?.visibility = View.GONE
                }
            }
        } else {
            updateFbLoginVisibility()
        }
    }

    /**
     * The exit button takes the same path as a back press.
     */
    private fun onExitClick(v: View) {
        handleBackPress()
    }

    private fun onLineClick(v: View) {
        if (checkAgreement()) return
        lineLoginHelper.login(activity)
    }

    private fun onTapTapClick(v: View) {
        if (checkAgreement()) return
        tapTapLogin.tap(requireActivity(), loginListener)
    }

    private fun onAppleClick(v: View) {
        Log.d("QGLoginFragment", "appleLogin")
        if (checkAgreement()) return
        appleLogin.login(activity)
    }

    /**
     * Qoo, like Google in onClick, calls onLoginStart before starting. QooLogin is called
     * directly, with no lazy instance.
     */
    private fun onQooClick(v: View) {
        if (checkAgreement()) return
        onLoginStart("")
        QooLogin.login(requireActivity(), loginListener)
    }

    private fun onNaverClick(v: View) {
        if (checkAgreement()) return
        naverLogin.login(activity)
    }

    private fun onTwitterClick(v: View) {
        if (checkAgreement()) return
        twitterLogin.login(activity)
    }

    /**
     * After the agreement check, VK's own screen takes over the login and shows this screen again
     * if VK fails.
     */
    private fun onVkClick(v: View) {
        if (checkAgreement()) return
        VKLoginActivity.start(requireActivity())
        requireActivity().finish()
    }

    /**
     * Saves every change so updateLoginOptions can restore the box the next time the screen opens.
     */
    private fun onAgreeCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AgreementStore.save(requireContext(), isChecked)
    }

    /**
     * Example: ACTION_DOWN sets alpha to 0.6 and ACTION_UP or ACTION_CANCEL resets it to 1.
     * Returning false leaves the event unconsumed, so the click handler still runs.
     */
    private fun onButtonTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.alpha = 0.6f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.alpha = 1f
            }
        }
        return false
    }

    /**
     * When the agreement row is hidden, the box is forced checked so checkAgreement never blocks.
     * The change listener is attached last, so neither the restored nor the forced value is
     * written back to AgreementStore.
     */
    private fun updateLoginOptions() {
        LoginTracker.onClauseShown()
        if (SdkCore.instance().config.showLoginServicesAndPrivacyPolicy()) {
            llAgreement?.visibility = View.VISIBLE
            ClauseHelper.setup(requireActivity(), tvClauseContent)
            cbAgree?.run {
                isChecked = AgreementStore.load(requireContext())
            }
        } else {
            llAgreement?.visibility = View.GONE
            cbAgree?.isChecked = true
        }
        cbAgree?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreeCheckedChanged(buttonView, isChecked)
        }
    }

    /**
     * Tracks the back action, clears SdkManager state and asks loginCallback to dismiss. It always
     * returns true.
     */
    override fun handleBackPress(): Boolean {
        Tracker.onBack()
        SdkManager.clear()
        loginCallback?.onDismiss()
        return true
    }

    /**
     * Every enabled helper receives every result, and each helper must check requestCode itself.
     * finishGoogleLogin runs after each result while Google login is on. Touching a helper here
     * builds it if it was never used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (InitData.showGoogleLogin) {
            googleLogin.onActivityResult(requestCode, resultCode, data)
            finishGoogleLogin()
        }
        if (InitData.showFBLogin) {
            facebookLogin.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) {
            twitterLogin.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showLineLogin) {
            lineLoginHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showVKLogin) {
            // VK 登录不在此处理回调
        }
        if (InitData.showPlayGameLogin) {
            playGameLogin.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * One agreement check covers all three shared views. Only the Google branch calls onLoginStart
     * before starting the helper.
     */
    override fun onClick(v: View) {
        if (checkAgreement()) return
        when (v.id) {
            R.id.ll_guest_login_new, R.id.ib_guest -> {
                loginCallback.onGuestLogin()
            }
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.ib_facebook -> {
                Tracker.trackFacebook()
                facebookLogin.login(activity)
            }
            R.id.ib_google, R.id.ll_google_login -> {
                Tracker.trackGoogle()
                onLoginStart("")
                googleLogin.login(activity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Tracker.trackCreate()
    }

    /**
     * The order of the three calls matters. Views must exist before listeners are attached, and
     * the checkbox must exist before its state is restored. rootView was just assigned from
     * inflate, so !! holds.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("QGLoginFragment", "onCreateView")
        rootView = inflater.inflate(R.layout.hw_fragment_login, container, false)
        rootView?.run {
            bindViews(this)
            bindClickListeners()
            updateLoginOptions()
        }
        return rootView!!
    }

    /**
     * Runs on the main thread, so the button can be touched directly. Any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        when (event.action) {
            "action.login_failed" -> {
                btnLogin?.isClickable = true
            }
        }
    }

    /**
     * Releases loginViewHelper before the superclass stop. The helper is created again only when
     * onCreateView runs.
     */
    override fun onStop() {
        Log.d("QGLoginFragment", "onStop")
        loginViewHelper?.release()
        super.onStop()
    }

    companion object {
        /**
         * Creates the fragment with no arguments. All setup happens in onCreateView.
         */
        fun newInstance() = LoginFragment()
    }
}
