/*
 * Base screen that looks up layout, view and string ids by name through HuanxinUtil; back takes a
 * View so layouts can name it as an onClick handler that finishes the screen.
 */
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

/**
 * Base of the chat UI's screens: resources by name, back finishes.
 */
public class EaseBaseActivity extends FragmentActivity {

    public int getLayoutId(String name) {
        return HuanxinUtil.get().getLayoutId(this, name);
    }

    public int getId(String name) {
        return HuanxinUtil.get().getId(this, name);
    }

    public int getStringId(String name) {
        return HuanxinUtil.get().getStringId(this, name);
    }

    public void back(View view) {
        finish();
    }
}
