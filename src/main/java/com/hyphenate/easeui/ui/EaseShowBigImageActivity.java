/*
 * Displays one full-size image, taking the first source that exists: the "uri" path, then the
 * "localUrl" file, then a download of the "messageId" attachment. onCreate picks the source, and
 * showImage decodes the file to fit the screen and hides the progress bar. downloadImage registers
 * a status callback and then starts the download. On success the callback returns to the UI thread
 * and shows localFilePath, so the intent's path and the download target must name the same file.
 */
package com.hyphenate.easeui.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseImageUtils;

import java.io.File;

/**
 * 查看大图: shows the image of the "uri" extra; otherwise the file at "localUrl", downloading the
 * image of message "messageId" there first when it is not on disk yet. A tap closes the screen.
 */
public class EaseShowBigImageActivity extends EaseBaseActivity {
    private ImageView image;
    private ProgressBar progressBar;
    /**
     * Kept from the intent so the download's success handler can show the file at this path once
     * it arrives.
     */
    private String localFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("ease_activity_show_big_image"));
        image = (ImageView) findViewById(getId("image"));
        progressBar = (ProgressBar) findViewById(getId("pb_load_local"));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Uri uri = getIntent().getParcelableExtra("uri");
        String msgId = getIntent().getStringExtra("messageId");
        localFilePath = getIntent().getStringExtra("localUrl");
        // Each branch checks that its file exists, so a stale path falls through to the next
        // source; if no branch applies, nothing is shown.
        if (uri != null && uri.getPath() != null && new File(uri.getPath()).exists()) {
            showImage(uri.getPath());
        } else if (localFilePath != null && new File(localFilePath).exists()) {
            showImage(localFilePath);
        } else if (msgId != null) {
            downloadImage(msgId);
        }
    }

    private void showImage(String path) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scaling uses powers of two while both sides stay at least screen size: a 4320x7680 file
        // on a 1080x1920 screen is sampled by 4 to 1080x1920, while a 4000x3000 file stays at
        // sample 1 because 3000/2 is below 1920.
        Bitmap bitmap = EaseImageUtils.decodeScaleImage(path, metrics.widthPixels, metrics.heightPixels);
        // A file that cannot be decoded leaves the view as it was, but the bar is still hidden
        // below.
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void downloadImage(String msgId) {
        EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgId);
        // An id with no stored message ends the attempt with the bar hidden and no message to the
        // user.
        if (msg == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The callback is set before downloadAttachment runs so that no completion can be missed.
        msg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Status callbacks may come off the main thread, so view work is moved onto the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user can tap to close before the download ends, so a finishing
                        // screen is left alone.
                        if (!isFinishing()) {
                            showImage(localFilePath);
                        }
                    }
                });
            }

            @Override
            public void onError(int error, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(EaseShowBigImageActivity.this, "下载图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Progress is not reported, so the bar shows nothing while the download runs.
            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(msg);
    }
}
