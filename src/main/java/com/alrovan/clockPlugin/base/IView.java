package com.alrovan.clockPlugin.base;

/**
 * A screen that shows a loading indicator while a request of ClockModel runs.
 */
public interface IView {
    void showLoading();

    void hideLoading();
}
