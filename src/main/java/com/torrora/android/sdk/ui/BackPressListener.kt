/*
 * Holds the callback for a page's close button being clicked.
 */
package com.torrora.android.sdk.ui

interface BackPressListener {
    interface BackPressCallback {
        fun onCloseClick()
    }
}
