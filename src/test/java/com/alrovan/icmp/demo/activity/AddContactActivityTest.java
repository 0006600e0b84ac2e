/*
 * Drives AddContactActivity under Robolectric against EMServerSide, with two registered users and
 * a login as one of them, through four search-and-add attempts. An empty name and the logged-in
 * user's own name end in dialogs. An unknown user ends in a failure toast. A known user ends in a
 * success toast and a contact request recorded by EMServerSide.
 */
package com.alrovan.icmp.demo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.alrovan.icmp.online.CordovaHost;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMServerSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {
    private AddContactActivity screen;

    /**
     * Types the name and searches. Add is attempted only for a non-empty name, so the empty case
     * checks the dialog that the search step alone leaves behind.
     */
    private void searchAndAdd(String name) {
        ((EditText) screen.findViewById(screen.getId("edit_note"))).setText(name);
        screen.searchContact(null);
        if (!name.isEmpty()) {
            screen.addContact(null);
        }
    }

    /**
     * The dialog is cast to AlertDialog, and the result is null when no dialog has been shown yet.
     */
    private String lastDialog() {
        return ShadowDialog.getLatestDialog() == null ? null
                : shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Polls at most 100 rounds of idle plus a 20 ms sleep, about 2 s, because the add result
     * arrives later. The reset after reading makes the next call wait for a new toast rather than
     * return this one.
     */
    private String awaitToast() {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            CordovaHost.idle();
            CordovaHost.sleep(20);
        }
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void emptyNameMyselfAndUnknownUserAreRefusedAndAKnownUserIsAsked() {
        EMServerSide.reset();
        EMServerSide.registerUser("zhang", "123456");
        EMServerSide.registerUser("li", "123456");
        // The callback ignores every outcome, so the checks below depend on the login having taken
        // effect before the screen is built.
        EMClient.getInstance().login("zhang", "123456", new EMCallBack() {
            public void onSuccess() { }
            public void onProgress(int progress, String status) { }
            public void onError(int code, String message) { }
        });
        screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();

        searchAndAdd("");
        assertEquals("请输入用户名", lastDialog());
        searchAndAdd("zhang");
        assertEquals(View.VISIBLE, screen.findViewById(screen.getId("ll_user")).getVisibility());
        assertEquals("zhang", ((TextView) screen.findViewById(screen.getId("name"))).getText().toString());
        assertEquals("不能添加自己", lastDialog());
        searchAndAdd("nobody");
        assertEquals("请求添加好友失败：User does not exist", awaitToast());
        searchAndAdd("li");
        assertEquals("发送请求成功，等待对方验证", awaitToast());
        // The first recorded request is sender, recipient and a message the screen supplies
        // itself, since the test never types one.
        assertArrayEquals(new String[]{"zhang", "li", "加个好友呗"}, EMServerSide.contactRequests().get(0));
    }
}
