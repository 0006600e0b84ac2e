/*
 * Shows a chat partner's profile and actions: view files, clear history, search messages and open
 * the full user info. onCreate reads the type and ChatParamBean from the intent, closing at once
 * if the bean is missing, then binds views and requests user info. The JSON reply is parsed with
 * Gson, and setUI fills the header, labels btn_state and wires the click listeners. Results from
 * the user-info and search screens are passed up through onActivityResult, which then closes this
 * screen.
 */
package com.alrovan.icmp.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.library.SuperTextView;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseImageView;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.bean.UserInfoBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.ImageUtil;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.model.UserModel;

import de.greenrobot.event.EventBus;

public class ChatDetailsActivity extends BaseActivity {
    /**
     * Chat parameters from the "bean" extra; getChatId feeds the user-info request, while
     * getTo_user_id keys the conversation, file list and search.
     */
    private ChatParamBean mChatParamBean;
    /**
     * 选择的类型，1--发消息，2--好友信息
     */
    private int mType;
    private Button btn_state;
    SuperTextView st_file;
    SuperTextView st_clear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_chat_details"));
        handleData();
        if (mChatParamBean == null) {
            finish();
        } else {
            // initView must run before the request because setUI, reached from the response, uses
            // the views bound there.
            initView();
            baseinfo(mChatParamBean.getChatId());
        }
    }

    private void handleData() {
        // Defaults to 1 (send message) when the extra is absent.
        mType = getIntent().getIntExtra("type", 1);
        mChatParamBean = (ChatParamBean) getIntent().getSerializableExtra("bean");
    }

    /**
     * 清空聊天记录
     */
    private void clearChatHistory() {
        // Looked up as a one-to-one chat by to_user_id. If no conversation exists, nothing is cleared,
        // but the refresh event and toast still follow.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mChatParamBean.getTo_user_id(), EMConversation.EMConversationType.Chat);
        if (conversation != null) {
            conversation.clearAllMessages();
        }
        EventBus.getDefault().post(new EventBusReAdd("refresh", null, null));
        // The int overload of makeText shows the messages_are_empty string resource.
        Toast.makeText(this, getStringId("messages_are_empty"), Toast.LENGTH_SHORT).show();
    }

    private void message() {
        btn_state.setText("发消息");
    }

    private void friend() {
        btn_state.setText("删除好友");
    }

    private void stranger() {
        btn_state.setText("添加好友");
    }

    private void initView() {
        btn_state = (Button) findViewById(getId("btn_state"));
        st_file = (SuperTextView) findViewById(getId("st_file"));
        st_clear = (SuperTextView) findViewById(getId("st_clear"));
    }

    @Override
    public void back(View view) {
        finish();
    }

    private void baseinfo(String userId) {
        // onBefore and onAfter bracket the request with a progress dialog; errors are only
        // printed, leaving the profile fields unfilled.
        UserModel.get().baseinfo(this, userId, new JsonCallback() {
            @Override
            public void onBefore(int what) {
                HuanxinUtil.get().showProgress(ChatDetailsActivity.this);
            }

            @Override
            public void onAfter(int what) {
                HuanxinUtil.get().dismissProgress();
            }

            @Override
            public void onResponse(String response, int what) {
                UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                // setUI runs only when parsing yields an object.
                if (null != userInfoBean) {
                    setUI(userInfoBean);
                }
            }

            @Override
            public void onError(Exception e, int what) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 显示数据
     */
    private void setUI(final UserInfoBean userInfoBean) {
        EaseImageView iv_avatar = (EaseImageView) findViewById(getId("iv_avatar"));
        ImageUtil.loadCircleImage(this, userInfoBean.getHeadImageContent(), iv_avatar, userInfoBean.getName());
        TextView tv_name = (TextView) findViewById(getId("tv_name"));
        tv_name.setText(userInfoBean.getName());
        TextView tv_account = (TextView) findViewById(getId("tv_account"));
        tv_account.setText("账号：" + userInfoBean.getAccount());
        RelativeLayout rl_head = (RelativeLayout) findViewById(getId("rl_head"));
        // Type 1 labels the button for messaging, and type 2 shows delete when the status code is
        // 1 and add otherwise. Any other type keeps the layout's text.
        switch (mType) {
            case 1:
                message();
                break;
            case 2:
                // The catch covers a missing status, such as getStatus() returning null, leaving
                // the label unchanged.
                try {
                    if (userInfoBean.getStatus().getCode() == 1) {
                        friend();
                    } else {
                        stranger();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
        }
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with DELETE_USER_FLAG, so a successful delete there closes this screen
                // in onActivityResult.
                startActivityForResult(new Intent(ChatDetailsActivity.this, UserInfoActivity.class).putExtra("bean", userInfoBean), Constant.DELETE_USER_FLAG);
            }
        });
        st_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatDetailsActivity.this, ChatFileActivity.class).putExtra("to_user_id", mChatParamBean.getTo_user_id()));

            }
        });
        st_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String confirmText = getResources().getString(getStringId("sure_to_empty_this"));
                new EaseAlertDialog(ChatDetailsActivity.this, null, confirmText, null, new EaseAlertDialog.AlertDialogUser() {
                    @Override
                    public void onResult(boolean confirmed, Bundle bundle) {
                        // History is cleared only when the user confirms the dialog.
                        if (confirmed) {
                            clearChatHistory();
                        }
                    }
                }, true).show();
            }
        });
    }


    public void search(View view) {
        // The one-to-one partner's to_user_id is passed under the "groupId" key.
        startActivityForResult(new Intent(this, GroupSearchMessageActivity.class).putExtra("groupId", mChatParamBean.getTo_user_id()), Constant.SEARCH_MESSAGE_FLAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; cancelled or other results leave this screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.DELETE_USER_FLAG) {//如果是删除好友成功的返回
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == Constant.SEARCH_MESSAGE_FLAG) {//如果是搜索结果成功的返回
                // search_flag is added to the returned intent, which goes up to this screen's
                // caller with its other extras.
                data.putExtra("search_flag", true);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
