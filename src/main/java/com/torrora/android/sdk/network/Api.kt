/*
 * Each post adds itself to pending, runs the HTTP call on a new thread, decides there whether it
 * is a success or a failure, and posts the answer to the main looper. The count drops after the
 * callback runs, even if the callback throws.
 */
package com.torrora.android.sdk.network

import android.os.Handler
import android.os.Looper
import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.dialog.ConfigReader
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * POSTs form fields to the ServerUrl setting plus a path on a background thread and answers on the
 * main thread: {"code":0,...} is a success, anything else an ApiError.
 */
object Api {
    /** Requests whose answer has not yet been handed to its callback. */
    @JvmField
    val pending = AtomicInteger()

    @JvmField
    val IGNORE = object : ApiCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {}
        override fun onFailed(error: ApiError) {}
    }

    @JvmStatic
    fun url(path: String) = ConfigReader.getString(SdkCore.instance().context, "ServerUrl") + path

    @JvmStatic
    fun post(path: String, fields: Map<String, *>, callback: ApiCallback<JSONObject>) {
        val url = url(path)
        val main = Handler(Looper.getMainLooper())
        pending.incrementAndGet()
        thread {
            val answer: () -> Unit = try {
                val json = JSONObject(request(url, fields))
                // A missing code reads as -1 and counts as failure. A body that is not JSON, or
                // any exception from the connection, becomes code -1 with the exception's text.
                if (json.optInt("code", -1) == 0) {
                    { callback.onSuccess(json) }
                } else {
                    { callback.onFailed(ApiError(json.optInt("code", -1), json.optString("message"))) }
                }
            } catch (e: Exception) {
                { callback.onFailed(ApiError(-1, e.toString())) }
            }
            main.post {
                try {
                    answer()
                } finally {
                    pending.decrementAndGet()
                }
            }
        }
    }

    private fun request(url: String, fields: Map<String, *>): String {
        // The fields become a form body, and null values are sent as empty strings; for example,
        // {a=1, b=null} gives a=1&b=.
        val body = fields.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Connecting may take up to 5 s and each read up to 10 s before an exception is thrown,
        // which post reports as code -1.
        connection.connectTimeout = 5000
        connection.readTimeout = 10000
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
