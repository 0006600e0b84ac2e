/*
 * Shows one contact's profile, taken either from a serialized UserInfoBean in the launching intent
 * or fetched from the server by user id, and binds its fields to the views. setUI fills the views
 * and wires the actions: opening the chat files screen, clearing the local chat history after a
 * confirmation, and a title-bar label built by initTitleRight. The label deletes or adds the
 * friend depending on the status code. A confirmed delete calls the server, clears the local
 * conversation, returns RESULT_OK and closes the screen. Every server request shows the shared
 * progress dialog in onBefore and hides it in onAfter.
 */
package com.alrovan.icmp.demo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.library.SuperTextView;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseImageView;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.alrovan.icmp.demo.bean.UserInfoBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.ImageUtil;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;
import com.alrovan.icmp.demo.model.UserModel;

import java.util.HashMap;
import java.util.Map;

/**
 * tvState is created only in initTitleRight and later greyed out by addFriend. title_bar is
 * assigned in setUI before initTitleRight reads it.
 */
public class UserInfoActivity extends BaseActivity {
    TextView tvState;
    EaseTitleBar title_bar;
    String huanxinId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_chat_detail"));
        // A passed bean lets the screen fill at once without a request. Otherwise the profile must
        // be loaded by the to_user_id extra.
        if (getIntent().getSerializableExtra("bean") != null) {
            UserInfoBean userEntity = (UserInfoBean) getIntent().getSerializableExtra("bean");
            if (userEntity != null)
                setUI(userEntity);
        } else {
            String user_info_id = getIntent().getStringExtra("to_user_id");
            huanxinId = getIntent().getStringExtra("huanxinId");
            // With no user id there is nothing to load, so the activity closes before any view is
            // bound.
            if (TextUtils.isEmpty(user_info_id)) {
                finish();
                return;
            }
            baseinfo(user_info_id);
        }
    }

    private void baseinfo(String userId) {
        // The progress dialog brackets the request; onBefore shows it and onAfter dismisses it.
        UserModel.get().baseinfo(this, userId, new JsonCallback() {
            @Override
            public void onBefore(int id) {
                HuanxinUtil.get().showProgress(UserInfoActivity.this);
            }

            @Override
            public void onAfter(int id) {
                HuanxinUtil.get().dismissProgress();
            }

            @Override
            public void onResponse(String response, int requestType) {
                Gson gson = new Gson();
                // The whole response body is parsed as a UserInfoBean. onError only logs, so on
                // failure the views keep their layout defaults.
                UserInfoBean userEntity = gson.fromJson(response, UserInfoBean.class);
                setUI(userEntity);
            }

            @Override
            public void onError(Exception e, int requestType) {
                e.printStackTrace();
            }
        });
    }

    private void setUI(final UserInfoBean userEntity) {
        EaseImageView iv_avatar = findViewById(getId("iv_avatar"));
        ImageUtil.loadCircleImage(this, userEntity.getHeadImageContent(), iv_avatar, userEntity.getName());
        TextView tv_name = findViewById(getId("tv_name"));
        tv_name.setText(userEntity.getName());
        TextView tv_account = findViewById(getId("tv_account"));
        tv_account.setText("账号：" + userEntity.getAccount());
        SuperTextView st_sex = findViewById(getId("st_sex"));
        // A sex code of 0 maps to the first label and any other code to the second; a missing sex
        // object shows the third label.
        if (userEntity.getSex() != null)
            st_sex.setRightString(userEntity.getSex().getCode() == 0 ? "女" : "男");
        else
            st_sex.setRightString("保密");
        SuperTextView st_phone = findViewById(getId("st_phone"));
        st_phone.setRightString(userEntity.getPhone());
        SuperTextView st_mail = findViewById(getId("st_mail"));
        st_mail.setRightString(userEntity.getEmail());
        SuperTextView st_from = findViewById(getId("st_from"));
        st_from.setRightString(userEntity.getJobName());
        SuperTextView st_file = findViewById(getId("st_file"));
        SuperTextView st_clear = findViewById(getId("st_clear"));
        // Both actions key on the account: the files screen gets it as to_user_id, and the clear
        // action uses it as the conversation id.
        st_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, ChatFileActivity.class).putExtra("to_user_id", userEntity.getAccount()));
            }
        });
        st_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation text comes from a string resource looked up by name. History is
                // cleared only when the user confirms.
                String confirmText = getResources().getString(getStringId("sure_to_empty_this"));
                EaseAlertDialog alertDialog = new EaseAlertDialog(UserInfoActivity.this, null, confirmText,
                        null, new EaseAlertDialog.AlertDialogUser() {
                    @Override
                    public void onResult(boolean confirmed, Bundle bundle) {
                        if (confirmed) {
                            clearChatHistory(userEntity.getAccount());
                        }
                    }
                }, true);
                alertDialog.show();
            }
        });
        // This must run before initTitleRight, which adds its label to this bar's right layout.
        title_bar = findViewById(getId("title_bar"));
        initTitleRight(userEntity);
    }

    private void initTitleRight(final UserInfoBean userEntity) {
        try {
            // Code 4 leaves the title bar untouched. Code 0 gives a delete label and code 3 an add
            // label; any other code still adds a blank label with no click listener. The whole
            // block sits in a try, so any exception here, for example from a missing status, is
            // only logged and the bar keeps its previous contents.
            if (userEntity.getStatus().getCode() != 4) {
                tvState = new TextView(this);
                tvState.setTextColor(Color.parseColor("#118be2"));
                tvState.setTextSize(16);
                if (userEntity.getStatus().getCode() == 0) {
                    tvState.setText("删除好友");
                    tvState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteFriend(userEntity.getId(), userEntity.getAccount());
                        }
                    });
                } else if (userEntity.getStatus().getCode() == 3) {
                    tvState.setText("添加好友");
                    tvState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend(userEntity.getId(), 0);
                        }
                    });
                }
                // The 40 right margin is in pixels.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // CENTER_IN_PARENT centres the label inside the right layout, and the margin keeps
                // it away from the screen edge.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp.setMargins(0, 0, 40, 0);
                tvState.setLayoutParams(lp);
                // Existing right-side views are removed so the bar holds only this label, even if
                // setUI runs more than once.
                title_bar.getRightLayout().removeAllViews();
                title_bar.getRightLayout().addView(tvState);
                // The right container is made full height and pinned to the right, so the label
                // centred inside it lines up vertically with the bar.
                RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                la.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                title_bar.getRightLayout().setLayoutParams(la);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteFriend(final String contactId, final String huanxinId) {
        // The warning says that deleting the friend also deletes the chat history; that is done
        // after the server accepts the request.
        final EaseAlertDialog alertDialog = new EaseAlertDialog(this, null, "删除好友同时将删除聊天记录，确定要删除吗？",
                null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    // The contact id is formatted into the delete URL. The request is sent only
                    // after confirmation, and the empty onError leaves the screen open on failure.
                    MyAsyncHttp.delete(UserInfoActivity.this, String.format(Constant.BASEURL + Constant.DELETEUSER, contactId), 100, new JsonCallback() {
                        @Override
                        public void onBefore(int id) {
                            HuanxinUtil.get().showProgress(UserInfoActivity.this);
                        }

                        @Override
                        public void onAfter(int id) {
                            HuanxinUtil.get().dismissProgress();
                        }

                        @Override
                        public void onError(Exception e, int requestType) {

                        }

                        @Override
                        public void onResponse(String response, int requestType) {
                            Toast.makeText(UserInfoActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                            // The huanxinId parameter hides the field and holds the account passed
                            // by initTitleRight. The local conversation is cleared first, then
                            // RESULT_OK lets the caller react to the removal, and the screen
                            // closes.
                            clearChatHistory(huanxinId);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }, true);
        alertDialog.show();
    }

    private void addFriend(String toUserId, int type) {
        // The request body carries the target id and a type; initTitleRight always passes type 0.
        Map<String, Object> map = new HashMap<>();
        map.put("toUserId", toUserId);
        map.put("type", type);
        MyAsyncHttp.post(this, Constant.BASEURL + Constant.ADDUSER, map, 100, new JsonCallback() {
            @Override
            public void onBefore(int id) {
                HuanxinUtil.get().showProgress(UserInfoActivity.this);
            }

            @Override
            public void onAfter(int id) {
                HuanxinUtil.get().dismissProgress();
            }

            @Override
            public void onError(Exception e, int requestType) {

            }

            @Override
            public void onResponse(String response, int requestType) {
                Toast.makeText(UserInfoActivity.this, "请求已发送", Toast.LENGTH_LONG).show();
                // tvState is non-null here because addFriend is reachable only from its own click
                // listener. Disabling and greying the label stops the same request from being sent
                // again.
                tvState.setEnabled(false);
                tvState.setTextColor(ContextCompat.getColor(UserInfoActivity.this, getColorId("gray_normal")));
            }
        });
    }
    /**
     * 清空聊天记录
     */
    private void clearChatHistory(String huanxinId) {
        // The conversation is looked up as a one-to-one chat. The null check skips clearing when
        // no conversation is returned.
        EMConversation conversation =
                EMClient.getInstance().chatManager().getConversation(huanxinId, EMConversation.EMConversationType.Chat);
        if (conversation != null) {
            conversation.clearAllMessages();
        }
    }

    public void sendMessage(View view) {
    }
}
