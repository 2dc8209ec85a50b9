/*
 * Lets the user choose how to pay for the pending order, or skips straight to a single payment
 * flow. onCreate shows a loading state, binds the views with the root hidden and asks
 * PayStartPresenter for the pay types, and the presenter answers through onResult or onError.
 * onResult either forwards certain pending product ids to their flow, or sets button visibility by
 * id, adds one row per PayManager pay type and reveals the root. Leaving this screen by back, the
 * exit button or a load error reports to the SDK pay callback with PayManager's order id.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.activity.Pay129Activity
import com.torrora.android.sdk.dialog.DialogHelper
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.PayManager
import com.torrora.android.sdk.pay.presenter.PayStartPresenter
import com.torrora.android.sdk.ui.BackPressListener
import org.json.JSONObject

class PayStartActivity : MvpBaseActivity<PayStartPresenter>(), PayStartPresenter.ResultCallback,
    BackPressListener.BackPressCallback {
    private var flRoot: FrameLayout? = null
    private var tvGooglePlay: TextView? = null
    private var tvOneStore: TextView? = null
    private var tvOtherPayment: TextView? = null
    private var llDiscountPayment: LinearLayout? = null

    /**
     * Back, the exit button and onCloseClick all end here, so each one reports onPayCancel with an
     * empty second argument and the reason "user cancel".
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val callback = SdkCore.instance().payCallback
        val orderId = PayManager.getInstance().orderInfo.productOrderId
        callback.onPayCancel(orderId, "", "user cancel")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_paymentmethod)
        showLoading("")
        bindView()
        presenter.requestPayTypes()
    }

    override fun createPresenter(): PayStartPresenter {
        return PayStartPresenter(this)
    }

    /**
     * The failure is reported only when a pay callback is registered, and the screen closes either
     * way.
     */
    override fun onError(error: String) {
        Log.w("QGPayStartActivity", "get payment error:$error")
        DialogHelper.showError(this, error)
        val callback = SdkCore.instance().payCallbackOrNull
        if (callback != null) {
            val orderId = PayManager.getInstance().orderInfo.productOrderId
            callback.onPayFailed(orderId, "", error)
        }
        finish()
    }

    override fun onCloseClick() {
        onBackPressed()
    }

    private fun bindView() {
        flRoot = findViewById(R.id.fl_root)
        tvGooglePlay = findViewById(R.id.tv_googlePlay)
        tvOneStore = findViewById(R.id.tv_oneStore)
        tvOtherPayment = findViewById(R.id.tv_otherPayment)
        // The root starts invisible, so the options are not seen until onResult decides whether to
        // show the chooser at all.
        if (flRoot != null) {
            flRoot!!.setVisibility(View.INVISIBLE)
        }
        llDiscountPayment = findViewById(R.id.tv_discountPayment)
        // The discount container is visible from the start but stays empty until
        // showPaymentMethods adds rows to it.
        llDiscountPayment?.setVisibility(View.VISIBLE)
        if (tvGooglePlay != null) {
            // Each option starts its flow and then finishes this screen, so the chooser is no
            // longer in the back stack.
            tvGooglePlay!!.setOnClickListener({ v ->
                PayManager.getInstance().start(this@PayStartActivity)
                finish()
            })
        }
        if (tvOneStore != null) {
            tvOneStore!!.setOnClickListener({ v ->
                Pay129Activity.start(this@PayStartActivity)
                finish()
            })
        }
        if (tvOtherPayment != null) {
            tvOtherPayment!!.setOnClickListener({ v ->
                HWPayActivity.start(this@PayStartActivity, "")
                finish()
            })
        }
        val ibExit = findViewById<View>(R.id.ib_exit)
        ibExit.setOnClickListener { v -> onBackPressed() }
    }

    /**
     * Adds one discount row to llDiscountPayment. A click passes params to HWPayActivity. An
     * empty string is what the plain other-payment button passes.
     */
    private fun addPaymentMethod(content: String, params: String) {
        val view = layoutInflater.inflate(R.layout.hw_activity_paymentmethod_item_discount, null)
        val tvItemDiscount: TextView = view.findViewById(R.id.tv_item_discount)
        tvItemDiscount.text = content
        tvItemDiscount.setOnClickListener { v ->
            Log.d("QGPayStartActivity", "payTpye=$params")
            HWPayActivity.start(this@PayStartActivity, params)
            finish()
        }
        llDiscountPayment?.addView(view)
    }

    /**
     * Id "8" shows One Store and hides Google Play, and "3" does the reverse, while ids with no
     * branch keep the layout's default visibility.
     */
    private fun showPaymentMethods() {
        val productID = PayManager.getInstance().pendingProductId
        if (productID != null) {
            when (productID) {
                "8" -> {
                    tvOneStore?.visibility = View.VISIBLE
                    tvGooglePlay?.visibility = View.GONE
                }
                "4" -> {
                    tvGooglePlay?.visibility = View.GONE
                    tvOneStore?.visibility = View.GONE
                }
                "3" -> {
                    tvOneStore?.visibility = View.GONE
                    tvGooglePlay?.visibility = View.VISIBLE
                }
            }
        }
        val payTypes = PayManager.getInstance().payTypes
        // A null list adds no discount rows, and onResult still reveals the root afterwards.
        if (payTypes == null) {
            return
        }
        for (payType in payTypes) {
            // Each pay type becomes one row whose click carries its getParams value to
            // HWPayActivity.
            val name = payType.getShowName()
            addPaymentMethod(name, payType.getParams())
        }
    }

    /**
     * Ids "7", "4" and "2" skip the chooser and open their flow directly. They return early, so
     * flRoot is never made visible.
     */
    override fun onResult(result: JSONObject) {
        // result is not read here, because the branch depends only on pendingProductId and
        // payTypes held by PayManager.
        dismissLoading()
        val productID: String? = PayManager.getInstance().pendingProductId
        if (productID != null) {
            when (productID) {
                "7" -> {
                    Pay129Activity.start(this@PayStartActivity)
                    finish()
                    return
                }
                "4" -> {
                    HWPayActivity.start(this@PayStartActivity, "")
                    finish()
                    return
                }
                "2" -> {
                    PayManager.getInstance().start(this@PayStartActivity)
                    finish()
                    return
                }
            }
        }
        showPaymentMethods()
        // Revealing the root last means the user sees the chooser only after its visibility and
        // rows are set.
        flRoot?.setVisibility(View.VISIBLE)
    }


    companion object {
        /**
         * JvmStatic lets Java callers use PayStartActivity.start(activity) directly, without going
         * through Companion.
         */
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PayStartActivity::class.java))
        }
    }
}
