/*
 * Lets the user look up a contact by typed name and send a friend request to it. searchContact
 * checks the field, stores the name in toAddUsername and reveals the result row. addContact
 * rejects the current user's own name, shows a progress dialog and sends the request on a worker
 * thread, then reports success or failure on the UI thread. searchContact must run first, since
 * addContact sends to toAddUsername, which stays null until a search passes.
 */
package com.alrovan.icmp.demo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.widget.EaseAlertDialog;

public class AddContactActivity extends EaseBaseActivity {
    private EditText editText;
    private RelativeLayout searchedUserLayout;
    private TextView nameText;
    private Button searchBtn;
    private ProgressDialog progressDialog;
    private String toAddUsername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("em_activity_add_contact"));
        TextView mTextView = (TextView) findViewById(getId("add_list_friends"));
        editText = (EditText) findViewById(getId("edit_note"));
        String strAdd = getResources().getString(getStringId("add_friend"));
        mTextView.setText(strAdd);
        String strUserName = getResources().getString(getStringId("user_name"));
        editText.setHint(strUserName);
        searchedUserLayout = (RelativeLayout) findViewById(getId("ll_user"));
        nameText = (TextView) findViewById(getId("name"));
        searchBtn = (Button) findViewById(getId("search"));
    }

    /**
     * search contact
     */
    public void searchContact(View v) {
        String name = editText.getText().toString();
        String saveText = searchBtn.getText().toString();

        // Search runs only while the button's text equals the button_search string; with any other
        // label the tap does nothing.
        if (getString(getStringId("button_search")).equals(saveText)) {
            // Stored after the empty check, so it stays the name shown. addContact later sends
            // the request to whatever value is stored here.
            if (TextUtils.isEmpty(name)) {
                new EaseAlertDialog(this, getStringId("Please_enter_a_username")).show();
                return;
            }
            toAddUsername = name;

            // show the username and add button
            searchedUserLayout.setVisibility(View.VISIBLE);
            nameText.setText(toAddUsername);
        }
    }

    /**
     * add contact
     */
    public void addContact(View view) {
        // The self-check reads the displayed name, which searchContact set from the same value as
        // toAddUsername.
        if (EMClient.getInstance().getCurrentUser().equals(nameText.getText().toString())) {
            new EaseAlertDialog(this, getStringId("not_add_myself")).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        String sendingText = getResources().getString(getStringId("Is_sending_a_request"));
        progressDialog.setMessage(sendingText);
        // A new progress dialog is made for each request; it cannot be dismissed by touching
        // outside, so it stays until the worker reports back.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The request runs on its own thread, and both outcomes post back through runOnUiThread
        // because the dialog and toast must be handled on the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // a fixed reason is sent with the request
                    String reason = getResources().getString(getStringId("Add_a_friend"));
                    EMClient.getInstance().contactManager().addContact(toAddUsername, reason);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String successText = getResources().getString(getStringId("send_successful"));
                            Toast.makeText(getApplicationContext(), successText, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String failureText = getResources().getString(getStringId("Request_add_buddy_failure"));
                            // The exception message is appended to the failure text; a null
                            // message shows as "null".
                            Toast.makeText(getApplicationContext(), failureText + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void back(View v) {
        finish();
    }
}
