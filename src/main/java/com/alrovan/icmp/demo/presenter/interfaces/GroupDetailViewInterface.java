/*
 * Contract a group-detail screen implements so its presenter can drive the layout, add button,
 * progress, title and closing.
 */
package com.alrovan.icmp.demo.presenter.interfaces;

import android.app.FragmentManager;

/**
 * 群组详情界面
 */
public interface GroupDetailViewInterface extends IMvpBaseView {
    void setGroupUI();

    void hideAddBtn();

    void showAddBtn();

    void showProgress();

    void dismissProgress();

    void viewClose(boolean resultOk);

    void setGroupName(String name);

    FragmentManager getMineFragmentManager();
}
