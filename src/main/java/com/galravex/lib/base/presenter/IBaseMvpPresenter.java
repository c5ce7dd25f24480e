package com.galravex.lib.base.presenter;

import com.galravex.lib.base.view.IBaseMvpView;

public interface IBaseMvpPresenter<V extends IBaseMvpView> {
    void attachView(V view);

    void detachView();

    /** Runs once the view is attached, before the screen sets its content. */
    void initBeforeView();

    /** Runs once the screen has set and wired its content. */
    void initAfterView();
}
