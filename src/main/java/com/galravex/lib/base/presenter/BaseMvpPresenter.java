/*
 * Keeps one view reference from attachView until detachView; the two init hooks do nothing unless
 * a subclass overrides them.
 */
package com.galravex.lib.base.presenter;

import com.galravex.lib.base.view.IBaseMvpView;

/**
 * Holds the attached view; subclasses check isViewAttached before calling it.
 */
public class BaseMvpPresenter<V extends IBaseMvpView> implements IBaseMvpPresenter<V> {
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // After this, getView returns null and isViewAttached returns false.
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void initBeforeView() {
    }

    @Override
    public void initAfterView() {
    }
}
