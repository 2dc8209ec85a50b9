package com.torrora.android.sdk.status

/** The status the server's init gave; -1 until then. */
object SdkStatus {
    /**
     * Tests assign it directly to choose a status.
     */
    var status = -1
}
