/*
 * Told of a service menu button's click, together with its numeric type.
 */
package com.torrora.android.sdk.session

import android.view.View

interface ClickListener {
    fun onClick(view: View, type: Short)
}
