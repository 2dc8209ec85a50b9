/*
 * Ties a presenter's lifetime to the activity: the subclass factory builds it in onCreate and it
 * is detached in onDestroy.
 */
package com.torrora.android.sdk.mvp;

import android.os.Bundle;

import com.torrora.android.sdk.base.BaseActivity;

public abstract class MvpBaseActivity<P extends BasePresenter> extends BaseActivity {
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    protected abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips detaching when the factory returned null.
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
