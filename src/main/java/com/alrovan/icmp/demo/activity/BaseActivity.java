/*
 * Serves as the base for the Cordova-hosted screens. On create, each one registers with EventBus
 * and records itself as HuanxinUtil's dialogContext; on destroy, it cancels requests under sign
 * 100, clears that context and unregisters. Resource helpers resolve layouts, views, strings and
 * other ids by name through HuanxinUtil, and two helpers show or hide the soft keyboard. Because
 * every subclass listens for EventBusClose, one posted event finishes all live ones.
 */
package com.alrovan.icmp.demo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alrovan.icmp.demo.bean.EventBusClose;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;
import com.alrovan.icmp.demo.huanxinutil.UnCeHandler;

import de.greenrobot.event.EventBus;

import org.apache.cordova.CordovaActivity;

public class BaseActivity extends CordovaActivity {
    protected InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HuanxinUtil.get().dialogContext = this;
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        EventBus.getDefault().register(this);
    }

    /**
     * 显示软键盘
     */
    protected void showSoftKeyboard(View target) {
        InputMethodManager imm = (InputMethodManager) target.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first because showSoftInput targets a view that has focus.
            target.requestFocus();
            imm.showSoftInput(target, 0); // 显示软键盘
        }
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        // softInputMode holds state and adjust bits together, so a mode such as STATE_HIDDEN
        // combined with ADJUST_RESIZE does not equal STATE_HIDDEN, and the keyboard is still
        // hidden.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                // 隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void onEventMainThread(EventBusClose event) {
        finish();
    }

    public void initUncaught() {
        UnCeHandler catchExcep = new UnCeHandler();
        catchExcep.init(this);
    }

    public void back(View view) {
        finish();
    }

    public int getLayoutId(String name) {
        return HuanxinUtil.get().getLayoutId(BaseActivity.this, name);
    }

    public int getDrawableId(String name) {
        return HuanxinUtil.get().getDrawableId(BaseActivity.this, name);
    }

    public int getId(String name) {
        return HuanxinUtil.get().getId(BaseActivity.this, name);
    }

    public int getStringId(String name) {
        return HuanxinUtil.get().getStringId(BaseActivity.this, name);
    }

    public int getColorId(String name) {
        return HuanxinUtil.get().getColorId(BaseActivity.this, name);
    }

    public int getAnimId(String name) {
        return HuanxinUtil.get().getAnimId(BaseActivity.this, name);
    }

    public int getRawId(String name) {
        return HuanxinUtil.get().getRawId(BaseActivity.this, name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyAsyncHttp.stopHttpBySign(100);
        // Whichever activity was created last holds dialogContext, and any activity's destroy
        // clears it.
        HuanxinUtil.get().dialogContext=null;
        // Matches the register in onCreate, so EventBus stops holding and calling this activity.
        EventBus.getDefault().unregister(this);
    }

}
