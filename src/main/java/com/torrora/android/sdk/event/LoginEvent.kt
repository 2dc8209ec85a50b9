/*
 * Carries an action string posted on the EventBus, such as a failed login.
 */
package com.torrora.android.sdk.event

class LoginEvent(val action: String)
