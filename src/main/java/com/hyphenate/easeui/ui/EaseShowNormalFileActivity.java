/*
 * Downloads the attachment of a file message that arrives serialized in the intent, opens it when
 * the download ends and then closes the screen. onCreate checks the message, builds the target
 * File from the body's local path, registers a status callback and only then starts the download.
 * Every callback result reaches the views through runOnUiThread: progress goes to the bar, success
 * opens the file, and failure deletes the file, shows a toast and finishes.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.util.FileUtils;

import java.io.File;

/**
 * 下载文件: downloads the file of the "msg" message to its local path, then opens it and closes.
 */
public class EaseShowNormalFileActivity extends EaseBaseActivity {
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ease_activity_show_file"));
        progressBar = (ProgressBar) findViewById(getId("progressBar"));

        // A missing extra or a body that is not a file body ends the screen at once, before any
        // download starts.
        final EMMessage message = (EMMessage) getIntent().getSerializableExtra("msg");
        if (message == null || !(message.getBody() instanceof EMNormalFileMessageBody)) {
            finish();
            return;
        }
        // The File is built once so that the success and error handlers both act on the same local
        // path.
        final File file = new File(((EMNormalFileMessageBody) message.getBody()).getLocalUrl());
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The file is opened before finish() so that the viewer starts while this
                        // screen closes.
                        FileUtils.openFile(file, EaseShowNormalFileActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whatever the failed attempt left at the local path is removed, so no
                        // partial file stays behind.
                        if (file.exists()) {
                            file.delete();
                        }
                        Toast.makeText(EaseShowNormalFileActivity.this, "下载文件失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback's progress value goes to the bar as it is, with no scaling.
                        progressBar.setProgress(progress);
                    }
                });
            }
        });
        // Started only after the callback is set, so all progress and the end result come back to
        // the handlers above.
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }
}
