/*
 * Shows a two-button confirmation dialog and reports which button was pressed to a caller-supplied
 * OnDialogListener. showDialog builds a stock AlertDialog with fixed Chinese title and button
 * labels, while showDialogToast inflates a custom layout and wires its own sure and cancel text
 * views. In both, the listener is called first and the dialog is closed afterwards. The listener
 * must be non-null, because each click calls it without a check.
 */
package com.alrovan.clockPlugin.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DialogUtil {
    /**
     * 提示窗
     */
    public static void showDialog(Context context, String message, final OnDialogListener onDialogListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("提示");
        alertDialog.setMessage(message);
        // Both stock buttons call the listener before cancel(), so listener code runs before the
        // dialog is closed.
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogListener.onNegative();
                        dialog.cancel();
                    }
                });
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogListener.onPositive();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * 提示对话框
     */
    public static void showDialogToast(Context context, String message, String time, final OnDialogListener onDialogListener) {
        // Style, layout and view ids are looked up by type and name through MResource.getIdByName,
        // so the resource names used here must match those in the resources.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, MResource.getIdByName(context, "style", "CustomDialog"));
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_toast"), null);
        TextView tv_title = view.findViewById(MResource.getIdByName(context, "id", "tv_title"));
        // Concatenating with an empty string turns a null message or time into the text "null"
        // instead of passing null to setText.
        tv_title.setText("" + message);
        TextView tv_time = view.findViewById(MResource.getIdByName(context, "id", "tv_time"));
        tv_time.setText("" + time);
        TextView tv_sure = view.findViewById(MResource.getIdByName(context, "id", "tv_sure"));
        TextView tv_cancle = view.findViewById(MResource.getIdByName(context, "id", "tv_cancle"));
        // create() is used instead of show() so the window exists for the animation call and the
        // click listeners can capture the final dialog reference.
        final AlertDialog dialog = alertDialog.setView(view).create();
        dialog.getWindow().setWindowAnimations(MResource.getIdByName(context, "style", "dialogAnim"));
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogListener.onPositive();
                dialog.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogListener.onNegative();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public interface OnDialogListener {
        public void onPositive();

        public void onNegative();
    }
}
