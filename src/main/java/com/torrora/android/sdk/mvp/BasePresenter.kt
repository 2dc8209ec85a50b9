/*
 * Holds a view that detachView clears, so answers that arrive later reach no view.
 */
package com.torrora.android.sdk.mvp

open class BasePresenter<V>(view: V) {
    var view: V? = view

    fun detachView() {
        view = null
    }
}
