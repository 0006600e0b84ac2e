/*
 * Builds a titleless, non-cancelable dialog with a spinner above a loading text; callers get it
 * from Builder.create() and show and dismiss it themselves.
 */
package com.alrovan.clockPlugin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中 dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // The no-title feature has to be requested before setContentView below, as Android
            // rejects window features once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText("加载中...");
            layout.addView(text);
            dialog.setContentView(layout);
            // Back and outside taps cannot dismiss it, so it stays until the code that showed it
            // dismisses it.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
