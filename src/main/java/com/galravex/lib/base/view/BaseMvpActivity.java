package com.galravex.lib.base.view;

import android.os.Bundle;

import com.galravex.lib.base.presenter.IBaseMvpPresenter;

/**
 * A screen with a presenter: the presenter is made and attached, initBeforeView runs, then the
 * screen sets its view (setView) and wires it (init), then initAfterView runs. The presenter is
 * detached when the screen goes.
 */
public abstract class BaseMvpActivity<P extends IBaseMvpPresenter> extends BaseActivity implements IBaseMvpView {
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attachView(this);
        mPresenter.initBeforeView();
        setView();
        init();
        mPresenter.initAfterView();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    protected abstract P createPresenter();

    protected abstract void setView();

    protected abstract void init();
}
