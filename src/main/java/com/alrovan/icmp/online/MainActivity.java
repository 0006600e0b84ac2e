package com.alrovan.icmp.online;

import android.content.Intent;
import android.os.Bundle;

import com.alrovan.icmp.demo.huanxinutil.Constant;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher: the Cordova page that hosts the plugins.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        handOnPush(getIntent());
        loadUrl(launchUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handOnPush(intent);
    }

    /**
     * A clicked chat push (XiaomiPushReceiver) carries the chat screen's intent as the uri extra:
     * ImLoginPlugin opens it after the next login.
     */
    private void handOnPush(Intent intent) {
        String uri = intent.getStringExtra("uri");
        if (uri != null) {
            Constant.uri = uri;
            Constant.push = true;
        }
    }
}
