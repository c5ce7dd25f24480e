package com.galravex.lib.base.view;

/**
 * A screen that a presenter drives.
 */
public interface IBaseMvpView {
}
