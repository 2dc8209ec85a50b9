package com.torrora.android.sdk.session

import com.torrora.android.sdk.SdkCore
import com.torrora.android.sdk.dialog.ConfigReader
import net.aihelp.init.AIHelpSupport

/** The service menu's customer service: AIHelp at the entrance the settings name. */
object CustomerServiceFragment {
    /**
     * Returns the object itself, for callers that expect an instance.
     */
    fun get() = this

    fun onCustomerServiceClicked() {
        // The entrance id is read from the settings at each click.
        AIHelpSupport.show(ConfigReader.getString(SdkCore.instance().context, "AIHelpEntranceId"))
    }
}
