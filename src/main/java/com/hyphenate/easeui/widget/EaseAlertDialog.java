/*
 * A dialog whose 确定 button, and 取消 button when showCancel is set, report through AlertDialogUser.
 * The same bundle is passed back to the listener with the answer.
 */
package com.hyphenate.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A message with 确定 and, when showCancel, 取消; the user hears which one was pressed, with the
 * bundle given.
 */
public class EaseAlertDialog extends AlertDialog {

    public EaseAlertDialog(Context context, int msgId) {
        // Message from a string resource, with no title, no listener and only the 确定 button.
        this(context, null, context.getResources().getString(msgId), null, null, false);
    }

    public EaseAlertDialog(Context context, String title, String msg, final Bundle bundle, final AlertDialogUser user, boolean showCancel) {
        super(context);
        setTitle(title);
        setMessage(msg);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null user is allowed; the button then only closes the dialog and reports
                // nothing.
                if (user != null) {
                    user.onResult(true, bundle);
                }
            }
        });
        // Without showCancel the dialog has just the one button, so a listener only ever gets
        // true.
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (user != null) {
                        user.onResult(false, bundle);
                    }
                }
            });
        }
    }

    /**
     * confirmed is true for 确定 and false for 取消; the bundle is the one given to the constructor.
     */
    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }
}
