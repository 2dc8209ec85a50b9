/*
 * Drives the game's pay flow through UnityHost: each test logs in as a guest or stays logged out,
 * sends callPay lines, taps the pay chooser's views and then checks the outcome logs, the recorded
 * server requests and the activity stack. ServerStandIn's static productId, sandbox and payTypes,
 * together with BillingClient.nextSignature, choose which path a purchase takes. These values
 * outlive a test, so restoreServer puts back the ones the tests change. The last test calls the
 * billing presenters directly against ServerStandIn and against small local servers that send
 * fixed answers.
 */
package com.meldetro.bleach

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.sun.net.httpserver.HttpServer
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.listener.PayCloseCallback
import com.torrora.android.sdk.network.ApiError
import com.torrora.android.sdk.pay.billing.BillingPresenter
import com.torrora.android.sdk.pay.billing.BillingV3Presenter
import com.torrora.android.sdk.pay.billing.BillingView
import com.torrora.android.sdk.pay.PayManager
import com.torrora.android.sdk.pay.PayWebChromeClient
import com.torrora.android.sdk.pay.PayWebViewClient
import com.torrora.android.sdk.pay.activity.HWPayActivity
import com.torrora.android.sdk.pay.activity.PayStartActivity
import host.ServerStandIn
import host.UnityHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class PayTest {
    /**
     * UnityHost splits a line at its first space, so callPay gets the whole comma list as one
     * argument. The price is the fourth field and the order id the fourteenth. The assertions rely
     * on s1 (fifth field) reaching pay/order as serverId and on 499 being tracked as 499 and 4.99.
     */
    private fun order(id: String, price: String = "499") =
        "callPay gem60,Gems x60,Gems,$price,s1,Server 1,r1,Hero,USD,ext,10,1,1,$id,http://cb,gm1,inapp,p1"

    /**
     * Agreeing first and then taking the guest button gives the later callPay lines a logged-in
     * user. Each call builds a new host.
     */
    private fun loggedIn(): UnityHost = newHost().apply { runAll("callLogin", "tap cb_agree", "tap ib_guest") }

    private fun outcomes() = logs("111")

    /**
     * A paid order is expected to add one event of each kind, so two paid orders give four.
     */
    private fun tracked() = requests("event").filter { "rsnvok" in it || "tapdb_pay" in it }

    /**
     * view throws when the id is missing from the top window, so this only tells visible from
     * hidden for views that exist there.
     */
    private fun shown(host: UnityHost, id: String) = host.view(id).visibility == View.VISIBLE

    /**
     * ServerStandIn's server starts only once and keeps its static state, so settings changed by
     * one test would reach the next. A null signature takes store purchases back to the unpaid
     * path.
     */
    @After
    fun restoreServer() {
        ServerStandIn.productId = "1"
        ServerStandIn.sandbox = true
        BillingClient.nextSignature = null
    }

    /**
     * Each callback is turned into a short string, so a whole sequence can be compared as one
     * list. A missing order number leaves a trailing space after the goods id.
     */
    private class Recorder : BillingView {
        val events = mutableListOf<String>()
        override fun onVerifySuccess(purchase: Purchase, sandbox: Boolean) { events += "verified $sandbox" }
        override fun onVerifyFailed(purchase: Purchase, error: ApiError) { events += "not verified" }
        override fun onOrderCreated(goodsId: String, orderNo: String) { events += "created $goodsId $orderNo" }
        override fun onOrderFailed(message: String) { events += "failed $message" }
    }

    @Test
    fun chooserShowsTheServersPayTypes() {
        // The default payTypes holds one card entry, so the added entry sits at index 1, and the
        // finally removes it even if the run throws.
        ServerStandIn.payTypes.put(org.json.JSONObject(mapOf("showName" to "Wallet", "params" to "wallet")))
        val host = try { loggedIn().apply { run(order("ORD1")) } } finally { ServerStandIn.payTypes.remove(1) }
        assertTrue(host.top() is PayStartActivity)
        // A screen line looks like `  tv_item_discount "Wallet"`: the text after the first quote,
        // with the closing quote trimmed, is Wallet.
        assertEquals(listOf("Card -10%", "Wallet"), host.run("screen").lines().filter { "tv_item_discount" in it }.map { it.substringAfter('"').trimEnd('"') })
        assertTrue(shown(host, "tv_googlePlay") && shown(host, "tv_oneStore"))
    }

    @Test
    fun storePurchasesAnswerUnpaidUnlessATestPays() {
        val host = loggedIn()
        host.runAll(order("ORD1"), "tap tv_googlePlay", order("ORD2"), "tap tv_oneStore")
        // Without a signature, neither store purchase is verified, and both end as cancels.
        assertEquals(listOf("SDK 支付取消", "SDK 支付取消"), outcomes())
        assertEquals(0, tracked().size + requests("pay/verify").size)
        assertTrue(requests("pay/order").all { "serverId=s1" in it })
        BillingClient.nextSignature = "sig-gp"
        host.runAll(order("ORD3"), "tap tv_googlePlay")
        BillingClient.nextSignature = "sig-one"
        host.runAll(order("ORD4"), "tap tv_oneStore")
        assertEquals(listOf("SDK 支付成功", "SDK 支付成功"), outcomes().takeLast(2))
        // ServerStandIn refuses a verify request whose signature or token is empty, so each paid
        // store order has to carry the signature set before it.
        assertTrue(requests("pay/verify")[0].contains("signature=sig-gp") && requests("pay/verify")[1].contains("signature=sig-one"))
        val events = tracked()
        assertEquals(4, events.size)
        assertTrue(events.all { "orderId=ORD3" in it || "orderId=ORD4" in it })
        // One price reaches the two trackers in two forms: 499 as given, and 4.99, the value
        // divided by 100.
        assertTrue("amount=499" in events.first { "tapdb_pay" in it } && "amount=4.99" in events.first { "rsnvok" in it })
        assertTrue(host.top() is BleachActivity)
    }

    @Test
    fun payPageReportsTheOrdersStateAndCloses() {
        val host = loggedIn()
        var closed = 0
        // The counter shows that only the close button, and not a result page or a new window,
        // reports a close.
        PayManager.getInstance().setPayCloseCallback(object : PayCloseCallback { override fun onPayClose() { closed++ } })
        host.runAll(order("ORD1"), "tap tv_item_discount")
        val pay = host.top() as HWPayActivity
        // For a WebView the screen line is its id, a space and the last loaded URL, and the order
        // number sits between orderNo= and the next &.
        val page = host.run("screen").lines().first { "web_view" in it }.substringAfter("web_view ")
        val orderNo = page.substringAfter("orderNo=").substringBefore('&')
        // params=card comes from the default payTypes entry that was tapped.
        assertTrue(page.startsWith("http://127.0.0.1:18931/pay/page?") && page.endsWith("params=card"))
        // The order was never paid, so resultUrl carries state=unpaid.
        PayWebViewClient(pay).shouldOverrideUrlLoading(pay.childWebView, ServerStandIn.resultUrl(orderNo))
        host.settle()
        // The failure is expected as the next-to-last outcome, with one more outcome after it.
        assertEquals("SDK 支付失败", outcomes().takeLast(2)[0])
        host.runAll(order("ORD2"), "tap tv_otherPayment")
        val second = host.top() as HWPayActivity
        // onCreateWindow gets a transport message, the way WebView hands it a new window, and has
        // to put the child WebView into it and show it.
        val message = Message.obtain(Handler(Looper.getMainLooper()))
        message.obj = WebView(second).WebViewTransport()
        PayWebChromeClient(second).onCreateWindow(second.childWebView, false, true, message)
        assertTrue(second.childWebView.visibility == View.VISIBLE && (message.obj as WebView.WebViewTransport).webView === second.childWebView)
        host.run("tap ib_close")
        assertEquals(1, closed)
        host.runAll(order("ORD3"), "tap tv_otherPayment")
        val third = host.top() as HWPayActivity
        val thirdNo = host.run("screen").lines().first { "web_view" in it }.substringAfter("orderNo=").substringBefore('&')
        // Once markPaid has run, resultUrl gives state=paid, and the same shouldOverrideUrlLoading
        // call now ends in success.
        ServerStandIn.markPaid(thirdNo)
        PayWebViewClient(third).shouldOverrideUrlLoading(third.childWebView, ServerStandIn.resultUrl(thirdNo))
        host.settle()
        assertEquals("SDK 支付成功", outcomes().last())
        assertTrue(tracked().size == 2 && host.top() is BleachActivity)
    }

    @Test
    fun leavingTheChooserCancelsOnce() {
        val host = loggedIn()
        // The back key, the exit button and the close button each leave the chooser, and each must
        // give exactly one cancel.
        host.runAll(order("ORD1"), "back", order("ORD2"), "tap ib_exit", order("ORD3"), "tap ib_close")
        assertEquals(List(3) { "SDK 支付取消" }, outcomes())
        assertTrue(host.top() is BleachActivity)
    }

    @Test
    fun failedPayTypesShowTheErrorAndFail() {
        val host = loggedIn()
        // Nothing listens on port 1, so fetching the pay types fails with a connection error
        // before any chooser opens.
        setSetting("ServerUrl", "http://127.0.0.1:1/")
        host.run(order("ORD1"))
        assertEquals("SDK 支付失败", outcomes().single())
        assertTrue(logs("失败消息").single().contains("ConnectException"))
        assertTrue(host.top() is BleachActivity)
    }

    @Test
    fun ordersNeedALoggedInUserAndABadPriceIsZero() {
        val host = newHost()
        host.runAll(order("ORD1"), "tap tv_googlePlay", order("ORD2"), "tap tv_oneStore")
        // The two store paths word the logged-out failure differently, and neither sends an order
        // request.
        assertEquals(listOf("user is not logged in", "user not logged in"), logs("失败消息"))
        assertEquals(0, requests("pay/order").size)
        // A price of abc cannot be read as a number: the amount is logged as 0 and sent as 0.0.
        loggedIn().runAll(order("ORD3", "abc"), "tap tv_otherPayment")
        assertEquals("0", logs("amount").last())
        assertTrue(requests("pay/order").single().contains("amount=0.0"))
    }

    @Test
    fun productIdDecidesTheChooser() {
        val host = loggedIn()
        // Each triple is a product id with the expected visibility of the Google Play and ONE
        // store entries. The product id is passed as the assertion message, so a failure names it.
        for ((id, googlePlay, oneStore) in listOf(Triple("8", false, true), Triple("3", true, false), Triple("1", true, true))) {
            ServerStandIn.productId = id
            host.run(order("ORD$id"))
            assertEquals(id, googlePlay to oneStore, shown(host, "tv_googlePlay") to shown(host, "tv_oneStore"))
            host.run("back")
        }
        // With product id 4 the pay page opens directly, with no chooser.
        ServerStandIn.productId = "4"
        host.run(order("ORD4"))
        assertTrue(host.top() is HWPayActivity)
        host.run("back")
        ServerStandIn.productId = "7"
        host.run(order("ORD7"))
        ServerStandIn.productId = "2"
        host.run(order("ORD2"))
        // Of the six orders, three reach pay/order, and the expected outcomes are five cancels.
        assertEquals(3, requests("pay/order").size)
        assertEquals(listOf("SDK 支付取消", "SDK 支付取消", "SDK 支付取消", "SDK 支付取消", "SDK 支付取消"), outcomes())
    }

    @Test
    fun presentersReadTheServersAnswers() {
        val host = loggedIn()
        val view = Recorder()
        val order = QGOrderInfo().apply { goodsId = "gem60" }
        // pay/order needs a valid token, which the guest login of loggedIn supplies.
        BillingPresenter(view).createOrder(order, QGRoleInfo())
        host.settle()
        // The order number is the last word of "created gem60 <orderNo>".
        val orderNo = view.events.single().substringAfterLast(' ')
        val purchase = Purchase(orderNo, "gem60", "token", "sig")
        BillingPresenter(view).verifyPurchase(purchase, "sig")
        host.settle()
        // ServerStandIn now answers isSandbox 0, so both V3 verifications report false.
        ServerStandIn.sandbox = false
        val v3 = BillingV3Presenter(view)
        v3.verifyPurchase(purchase)
        host.settle()
        // Before setSignature the V3 presenter sends SIGNATURE-V3 as its signature.
        v3.setSignature("sig-v3")
        v3.verifyPurchase(purchase)
        host.settle()
        assertEquals(listOf("verified true", "verified false", "verified false"), view.events.drop(1))
        // Fields are recorded in map form such as {signature=sig, orderNo=...}, so the match stops
        // at a comma or a closing brace.
        assertEquals(listOf("signature=sig", "signature=SIGNATURE-V3", "signature=sig-v3"), requests("pay/verify").map { Regex("signature=[^,}]*").find(it)!!.value })
        for (answer in listOf("""{"code":0}""", """{"code":0,"data":{}}""")) {
            // Port 0 picks a free port, read back through server.address. The answers are plain
            // ASCII, so their length in characters equals the byte count in the header.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { it.sendResponseHeaders(200, answer.length.toLong()); it.responseBody.use { out -> out.write(answer.toByteArray()) } }
            server.start()
            setSetting("ServerUrl", "http://127.0.0.1:${server.address.port}/")
            BillingPresenter(view).createOrder(order, QGRoleInfo())
            host.settle()
            server.stop(0)
        }
        // An answer without data fails with the raw body as its message, and an empty data object
        // gives an order with an empty number.
        assertEquals(listOf("failed {\"code\":0}", "created gem60 "), view.events.takeLast(2))
    }
}
