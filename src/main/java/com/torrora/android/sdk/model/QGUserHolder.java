package com.torrora.android.sdk.model;

/** A login's outcome: state 1 success, 2 cancel, 3 failure. */
public class QGUserHolder {
    /**
     * Stays 0 until set.
     */
    private int stateCode;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
