/*
 * Reports that the clause screen was shown as a tracking event.
 */
package com.torrora.android.sdk.login

import com.torrora.android.sdk.report.Tracker

object LoginTracker {
    fun onClauseShown() = Tracker.event("clause_shown")
}
