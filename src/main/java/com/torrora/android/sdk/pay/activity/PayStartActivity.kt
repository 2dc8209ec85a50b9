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

/**
 * Shows the payment choices for the pending order, or skips straight to one payment flow when the
 * pending product id fixes it. Every exit reports back through the pay callback: cancel on back,
 * failure on error.
 */
class PayStartActivity : MvpBaseActivity<PayStartPresenter?>(), PayStartPresenter.ResultCallback,
    BackPressListener.BackPressCallback {
    private var fl_root: FrameLayout? = null
    private var tv_googlePlay: TextView? = null
    private var tv_oneStore: TextView? = null
    private var tv_otherPayment: TextView? = null
    private var tv_discountPayment: LinearLayout? = null

    /**
     * Back, the close button and the exit button all end here, so the pay callback gets exactly
     * one cancel per press. It uses payCallback, not payCallbackOrNull, so unlike onError it
     * assumes a callback is set.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val callback = SdkCore.instance().payCallback
        val order_id = PayManager.getInstance().orderInfo.productOrderId
        callback.onPayCancel(order_id, "", "user cancel")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_paymentmethod)
        // The loading indicator stays up until onResult or onError answers requestPayTypes.
        showLoading("")
        bindView()
        presenter!!.requestPayTypes()
    }

    override fun createPresenter(): PayStartPresenter? {
        return PayStartPresenter(this)
    }

    /**
     * The failure goes to the pay callback only when one is set. The screen closes either way.
     */
    override fun onError(error: String) {
        Log.w("QGPayStartActivity", "get payment error:$error")
        DialogHelper.showError(this, error)
        val callback = SdkCore.instance().payCallbackOrNull
        if (callback != null) {
            val order_id = PayManager.getInstance().orderInfo.productOrderId
            callback.onPayFailed(order_id, "", error)
        }
        finish()
    }

    override fun onCloseClick() {
        onBackPressed()
    }

    private fun bindView() {
        fl_root = findViewById(R.id.fl_root)
        tv_googlePlay = findViewById(R.id.tv_googlePlay)
        tv_oneStore = findViewById(R.id.tv_oneStore)
        tv_otherPayment = findViewById(R.id.tv_otherPayment)
        // The root stays invisible until onResult decides whether to show the chooser or redirect.
        // This keeps the list from flashing before a redirect.
        if (fl_root != null) {
            fl_root!!.setVisibility(View.INVISIBLE)
        }
        tv_discountPayment = findViewById(R.id.tv_discountPayment)
        tv_discountPayment?.setVisibility(View.VISIBLE)
        if (tv_googlePlay != null) {
            // Each payment choice starts its own flow and then closes this screen. Going back from
            // that flow therefore never returns here.
            tv_googlePlay!!.setOnClickListener({ v ->
                PayManager.getInstance().start(this@PayStartActivity)
                finish()
            })
        }
        if (tv_oneStore != null) {
            tv_oneStore!!.setOnClickListener({ v ->
                Pay129Activity.start(this@PayStartActivity)
                finish()
            })
        }
        if (tv_otherPayment != null) {
            tv_otherPayment!!.setOnClickListener({ v ->
                HWPayActivity.start(this@PayStartActivity, "")
                finish()
            })
        }
        val exitIB = findViewById<View>(R.id.ib_exit)
        exitIB.setOnClickListener { v -> onBackPressed() }
    }

    /**
     * Adds one discount row to tv_discountPayment. A click passes params to HWPayActivity. An
     * empty string is what the plain other-payment button passes.
     */
    private fun addPaymentMethod(content: String, params: String) {
        val layoutInflater = layoutInflater
        val view =
            layoutInflater.inflate(R.layout.hw_activity_paymentmethod_item_discount, null) as LinearLayout
        val item_discount: TextView = view.findViewById(R.id.tv_item_discount)
        item_discount.text = content
        item_discount.setOnClickListener { v ->
            Log.d("QGPayStartActivity", "payTpye=$params")
            HWPayActivity.start(this@PayStartActivity, params)
            finish()
        }
        tv_discountPayment?.addView(view)
    }

    /**
     * Pending product id "8" shows only oneStore, "4" hides both store buttons, and "3" shows only
     * Google Play. Any other id leaves the layout defaults.
     */
    private fun showPaymentMethods() {
        val productID = PayManager.getInstance().pendingProductId
        if (productID != null) {
            when (productID) {
                "8" -> {
                    tv_oneStore?.visibility = View.VISIBLE
                    tv_googlePlay?.visibility = View.GONE
                }
                "4" -> {
                    tv_googlePlay?.visibility = View.GONE
                    tv_oneStore?.visibility = View.GONE
                }
                "3" -> {
                    tv_oneStore?.visibility = View.GONE
                    tv_googlePlay?.visibility = View.VISIBLE
                }
            }
        }
        // A null payTypes list shows no discount rows, but the store buttons above still apply.
        val arr = PayManager.getInstance().payTypes
        if (arr == null) {
            return
        }
        for (payType in arr) {
            val name = payType.getShowName()
            addPaymentMethod(name, payType.getParams())
        }
    }

    /**
     * Ids "7", "4" and "2" skip the chooser and open their flow directly. They return early, so
     * fl_root is never made visible.
     */
    override fun onResult(result: JSONObject) {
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
        fl_root?.setVisibility(View.VISIBLE)
    }


    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PayStartActivity::class.java))
        }
    }
}
