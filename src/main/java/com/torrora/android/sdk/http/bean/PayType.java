package com.torrora.android.sdk.http.bean;

/** A payment type the server offers: its name on the chooser and the params its pay page gets. */
public class PayType {
    /**
     * Both values are fixed at construction.
     */
    private final String showName;
    private final String params;

    public PayType(String showName, String params) {
        this.showName = showName;
        this.params = params;
    }

    public String getShowName() {
        return showName;
    }

    public String getParams() {
        return params;
    }
}
