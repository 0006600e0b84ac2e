/*
 * Shows a selectable list of contacts, group members or groups, then either returns the pick to
 * the calling screen or forwards a message to it. The "type" extra read in handleData decides
 * which list is fetched and what a tap or the confirm button does. Types below TYPE_FORWARDGROUP
 * load the user's contacts (isSingle) or the members of the "groupId" group, and TYPE_FORWARDGROUP
 * loads groups. Each fetch callback parses a JSON array into beans, and setUI turns them through
 * handeleList into sorted EaseUser rows for the adapter and sidebar. A forward picker can open a
 * nested group picker, and both close when that child returns RESULT_OK.
 */
package com.alrovan.icmp.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.google.gson.Gson;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.ContactsBean;
import com.alrovan.icmp.demo.bean.GroupBean;
import com.alrovan.icmp.demo.bean.GroupMemberBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;
import com.alrovan.icmp.demo.model.ContactModel;
import com.alrovan.icmp.demo.model.GroupModel;
import com.alrovan.plugin.huanxin.HuanXinPlugin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectContactsActivity extends BaseActivity {
    /**
     * Filled from the "bean" extra only in the two forward types; itemClickByType overwrites its
     * recipient fields before serializing it, so it is null for the other types.
     */
    ChatParamBean mChatParamBean;
    private final int TYPE_ATFLAG = 1;// @提醒类型
    private final int TYPE_GROUPADD = 2;// 添加群聊类型
    private final int TYPE_GROUPDELETE = 3;// 删除群成员类型
    private final int TYPE_FORWARD = 4;//消息转发类型
    private final int TYPE_VIDEOADD = 5;//视频拉人类型
    private final int TYPE_FORWARDGROUP = 6;//消息转发给群组类型
    /**
     * Defaults to TYPE_GROUPADD when the extra is absent. onCreate and handeleList compare it with
     * "< TYPE_FORWARDGROUP", so any value below 6 fetches people and only 6 fetches groups; values
     * above 6 fetch nothing.
     */
    private int mType;

    private ArrayList<ContactsBean> mListContacts;
    private ArrayList<GroupMemberBean> mListMembers;
    /**
     * Created empty and handed to the adapter in setUI; nothing else in this class adds to it, and
     * the confirm button reads it back to build the result.
     */
    private ArrayList<EaseUser> mChoiceList;
    private ArrayList<GroupBean> groupBeans;
    /**
     * True fetches the user's contact list and false fetches the members of the group named by the
     * "groupId" extra; it is ignored for TYPE_FORWARDGROUP.
     */
    boolean isSingle;
    private TextView tv_title;
    private TextView btn_confirm;

    /**
     * handleData must run before initView because initView switches on mType. The fetch starts
     * after the views are found because its callback calls setUI, which uses listView and sidebar.
     * For TYPE_FORWARDGROUP the fetch is started from initView instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_select_contacts"));
        handleData();
        initView();
        if (mType < TYPE_FORWARDGROUP) {
            if (isSingle) {
                getContacts();
            } else {
                getGroupMember(getIntent().getStringExtra("groupId"));
            }
        }
    }

    private void handleData() {
        mType = getIntent().getIntExtra("type", TYPE_GROUPADD);
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        mChoiceList = new ArrayList<>();
        groupBeans = new ArrayList<>();
    }

    /**
     * Set only in the forward types and passed unchanged to the nested group picker and to
     * ChatActivity.
     */
    String forward_msg_id;

    /**
     * Binds the views, then sets the title and confirm button per type. Both forward types hide
     * the confirm button because a single tap, after a dialog, does the forwarding.
     */
    private void initView() {
        tv_title = (TextView) findViewById(getId("tv_title"));
        btn_confirm = (TextView) findViewById(getId("btn_confirm"));
        listView = (ListView) findViewById(getId("list"));
        sidebar = (EaseSidebar) findViewById(getId("sidebar"));
        switch (mType) {
            case TYPE_ATFLAG://@功能
                tv_title.setText("选择要提醒的人");
                btn_confirm.setVisibility(View.VISIBLE);
                btn_confirm.setText(getStringId("all_members"));
                break;
            case TYPE_GROUPADD://添加群聊
                tv_title.setText("选择联系人");
                btn_confirm.setVisibility(View.VISIBLE);
                btn_confirm.setText("确定");
                break;
            case TYPE_GROUPDELETE://删除群聊成员
                tv_title.setText("聊天成员");
                btn_confirm.setVisibility(View.VISIBLE);
                btn_confirm.setText("删除");
                break;
            case TYPE_FORWARD://转发消息
                forward_msg_id = getIntent().getStringExtra("forward_msg_id");
                mChatParamBean = (ChatParamBean) getIntent().getSerializableExtra("bean");
                tv_title.setText("选择要转发的人");
                btn_confirm.setVisibility(View.GONE);
                // The list header holding the switch-to-group entry is shown only in TYPE_FORWARD.
                LinearLayout linearLayout = (LinearLayout) findViewById(getId("list_head"));
                SuperTextView stv_change_group = (SuperTextView) findViewById(getId("stv_change_group"));
                linearLayout.setVisibility(View.VISIBLE);
                stv_change_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectContactsActivity.this, SelectContactsActivity.class);
                        intent.putExtra("forward_msg_id", forward_msg_id);
                        intent.putExtra("type", TYPE_FORWARDGROUP);
                        intent.putExtra("bean", mChatParamBean);
                        intent.putExtra("isSingle", false);
                        // The child picker is started with request code groupPickerRequest. When it forwards it
                        // returns RESULT_OK, and onActivityResult then closes this picker too.
                        startActivityForResult(intent, groupPickerRequest);
                    }
                });
                break;
            case TYPE_VIDEOADD://视频拉人
                tv_title.setText("选择联系人");
                btn_confirm.setVisibility(View.VISIBLE);
                btn_confirm.setText("确定");
                break;
            case TYPE_FORWARDGROUP://转发给群组
                forward_msg_id = getIntent().getStringExtra("forward_msg_id");
                mChatParamBean = (ChatParamBean) getIntent().getSerializableExtra("bean");
                tv_title.setText("选择要转发的群");
                btn_confirm.setVisibility(View.GONE);
                getGroups();
                break;
            default:
                break;
        }


    }

    EaseContactAdapter contactAdapter;

    /**
     * Called from a fetch callback once its bean list is filled. It rebuilds contactList and
     * creates a new adapter each time it runs. The "existName" extra falls back to an empty list,
     * and the "count" extra to 0; this class passes both only to the adapter.
     */
    private void setUI() {
        ArrayList<String> existMembers = getIntent().getStringArrayListExtra("existName");
        if (existMembers == null) {
            existMembers = new ArrayList<>();
        }
        handeleList();
        contactAdapter = new EaseContactAdapter(this, getLayoutId("ease_row_contact"), contactList, mType, existMembers, mChoiceList, getIntent().getIntExtra("count", 0));
        listView.setAdapter(contactAdapter);
        sidebar.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickByType(contactList.get(position));
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == TYPE_ATFLAG) {
                    // "atall" tells the caller to mention every member instead of one user.
                    setResult(RESULT_OK, new Intent().putExtra("@flag", "atall"));
                    finish();
                } else {
                    // With nothing chosen it finishes without setResult, so the caller receives
                    // Android's default RESULT_CANCELED.
                    if (mChoiceList != null && mChoiceList.size() > 0) {
                        String[] ids = new String[mChoiceList.size()];
                        String names = null;
                        for (int i = 0; i < mChoiceList.size(); i++) {
                            ids[i] = mChoiceList.get(i).getUsername();
                            // The leading space is kept: choices with nicknames "A" then "B" give
                            // " A" after the first pass and " A B" after the second.
                            names = (names == null ? "" : names) + " " + mChoiceList.get(i).getNickname();
                        }
                        setResult(RESULT_OK, new Intent().putExtra("list", ids).putExtra("name", names).putExtra("members", mChoiceList));
                    }
                    finish();
                }
            }
        });
    }

    public void confirm(View view) {
    }

    //=========================
    // 以下是关于环信联系人库代码
    //=========================
    ListView listView;
    private List<EaseUser> contactList;
    EaseSidebar sidebar;

    /**
     * Converts whichever bean list matches mType and isSingle into EaseUser rows. For contacts the
     * username is toUserId in TYPE_GROUPADD and toAccount otherwise, while chatId is always
     * toUserId. Members use account and memberId, and groups use groupId and id.
     */
    private void handeleList() {
        contactList = new ArrayList<>();
        if (mType < TYPE_FORWARDGROUP) {
            if (isSingle) {
                for (ContactsBean contact : mListContacts) {
                    EaseUser user;
                    if (mType == TYPE_GROUPADD) {
                        user = new EaseUser(contact.getToUserId());
                    } else {
                        user = new EaseUser(contact.getToAccount());
                    }
                    user.setChatId(contact.getToUserId());
                    user.setNickname(contact.getRemark());
                    user.setAvatar(contact.getHeadImage());
                    // The first character of the trimmed remark gives the sidebar letter; an empty
                    // remark gets "#".
                    String remark = contact.getRemark().trim();
                    user.setInitialLetter(HuanxinUtil.get().getSpells(remark.isEmpty() ? "#" : remark.substring(0, 1)));
                    contactList.add(user);
                }
            } else {
                for (GroupMemberBean contact : mListMembers) {
                    // Unlike contacts, group members always use the account as the username
                    // whatever mType is.
                    EaseUser user = new EaseUser(contact.getAccount());
                    user.setChatId(contact.getMemberId());
                    user.setNickname(contact.getRemark());
                    user.setAvatar(contact.getHeadImage());
                    String remark = contact.getRemark().trim();
                    user.setInitialLetter(HuanxinUtil.get().getSpells(remark.isEmpty() ? "#" : remark.substring(0, 1)));
                    contactList.add(user);
                }
            }
        } else if (mType == TYPE_FORWARDGROUP) {
            for (GroupBean group : groupBeans) {
                // Group entries are sorted by the initial of their name as well (the comparator
                // below needs an initial letter for every entry).
                EaseUser user = new EaseUser(group.getGroupId());
                user.setAvatar(group.getHeadImage());
                user.setNickname(group.getGroupName());
                user.setChatId(group.getId());
                user.setInitialLetter(HuanxinUtil.get().getSpells(group.getGroupName().trim().substring(0, 1)));
                contactList.add(user);
            }
        }

        // Only the initial letters are compared, using a Collator for the default locale.
        // Collections.sort is stable, so rows that share an initial keep the order the server
        // returned.
        Collections.sort(contactList, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                Collator instance = Collator.getInstance();
                return instance.getCollationKey(lhs.getInitialLetter()).compareTo(instance.getCollationKey(rhs.getInitialLetter()));
            }

        });

    }

    /**
     * TYPE_ATFLAG returns the tapped user's nickname and username at once. Both forward types ask
     * for confirmation first and then open ChatActivity. The other types do nothing in this
     * method.
     */
    private void itemClickByType(final EaseUser easeUser) {
        if (mType == TYPE_ATFLAG) {
            setResult(RESULT_OK, new Intent().putExtra("name", easeUser.getNickname()).putExtra("userId", easeUser.getUsername()));
            finish();
        } else if (mType == TYPE_FORWARD) {
            new EaseAlertDialog(this, null, getString(getStringId("confirm_forward_to"), easeUser.getNickname()), null, new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            // A cancelled dialog leaves this picker open so another recipient can
                            // be chosen.
                            if (!confirmed || easeUser == null) {
                                return;
                            }
                            try {
                                // Closes the open chat screen held in the static field; any
                                // exception, including a null instance, is swallowed so forwarding
                                // still goes on.
                                ChatActivity.activityInstance.finish();
                            } catch (Exception e) {
                            }
                            Intent intent = new Intent(SelectContactsActivity.this, ChatActivity.class);
                            // Type 1 marks a single-user target; the group branch sends 2.
                            intent.putExtra("type", 1);
                            intent.putExtra("forward_msg_id", forward_msg_id);
                            mChatParamBean.setTo_user_id(easeUser.getUsername());
                            mChatParamBean.setTo_username(easeUser.getNickname());
                            mChatParamBean.setTo_headportrait(easeUser.getAvatar());
                            mChatParamBean.setChatId(easeUser.getChatId());
                            // The bean is sent as a JSON string, not as the Serializable it
                            // arrived as.
                            intent.putExtra("bean", new Gson().toJson(mChatParamBean));
                            startActivity(intent);
                            finish();
                        }
                    }, true
            ).show();
        } else if (mType == TYPE_FORWARDGROUP) {
            new EaseAlertDialog(this, null, getString(getStringId("confirm_forward_to"), easeUser.getNickname()), null, new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed && easeUser != null) {
                                try {
                                    ChatActivity.activityInstance.finish();
                                } catch (Exception e) {
                                }

                                Intent intent = new Intent(SelectContactsActivity.this, ChatActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("forward_msg_id", forward_msg_id);
                                mChatParamBean.setTo_user_id(easeUser.getUsername());
                                mChatParamBean.setTo_username(easeUser.getNickname());
                                mChatParamBean.setTo_headportrait(easeUser.getAvatar());
                                mChatParamBean.setChatId(easeUser.getChatId());
                                intent.putExtra("bean", new Gson().toJson(mChatParamBean));
                                startActivity(intent);
                                // RESULT_OK here is what makes the parent forward picker's
                                // onActivityResult finish it as well.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }, true
            ).show();
        }
    }

    /**
     * Request code used only for the nested group picker; onActivityResult matches on it.
     */
    int groupPickerRequest = 8900;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and a child that was backed out of, leave this picker open.
        if (resultCode == RESULT_OK && requestCode == groupPickerRequest) {
            finish();
        }
    }

    /**
     * Fetches the members of groupid and fills mListMembers. A row without a head image gets a
     * path to an avatar that HuanxinUtil generates from the nickname. An empty array or a JSON
     * error leaves the list unset, and onError ignores failures.
     */
    private void getGroupMember(final String groupid) {
        GroupModel.get().getGroupMembers(this, groupid, new JsonCallback() {
            @Override
            public void onBefore(int what) {

            }

            @Override
            public void onAfter(int what) {

            }

            @Override
            public void onResponse(String response, int what) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    mListMembers = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        GroupMemberBean bean = new Gson().fromJson(jsonObject.toString(), GroupMemberBean.class);
                        if (TextUtils.isEmpty(bean.getHeadImage())) {
                            bean.setHeadImage(HuanxinUtil.get().generateAvatar(SelectContactsActivity.this, bean.getNickName()).getPath());
                        }
                        mListMembers.add(bean);
                    }
                    // setUI runs first, then the parsed list is cached in HuanxinUtil's group
                    // member map under groupid; an empty result is neither shown nor cached.
                    if (mListMembers.size() > 0) {
                        setUI();
                        HuanxinUtil.get().getGroupMemberMap().put(groupid, mListMembers);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e, int what) {

            }
        });
    }

    /**
     * Fetches the user's contacts into mListContacts. Rows keep the server values unchanged, with
     * no avatar fallback, and an empty array leaves the list unset.
     */
    private void getContacts() {
        ContactModel.get().getContacts(this, new JsonCallback() {
            @Override
            public void onBefore(int what) {

            }

            @Override
            public void onAfter(int what) {

            }

            @Override
            public void onResponse(String response, int what) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    mListContacts = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        ContactsBean contactsBean = new Gson().fromJson(jsonObject.toString(), ContactsBean.class);
                        mListContacts.add(contactsBean);
                    }
                    // Only a non-empty list builds the UI, so handeleList never iterates over a
                    // null mListContacts from this path.
                    if (mListContacts.size() > 0) {
                        setUI();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e, int what) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches the group list from Constant.BASEURL + Constant.GETGROUPS, passing 100 as the
     * request's "what" value. Each parsed GroupBean is added to groupBeans, which handeleList
     * reads when mType is TYPE_FORWARDGROUP.
     */
    public void getGroups() {
        MyAsyncHttp.get(this, Constant.BASEURL + Constant.GETGROUPS, 100, new JsonCallback() {
            @Override
            public void onBefore(int what) {

            }

            @Override
            public void onAfter(int what) {

            }

            @Override
            public void onResponse(String response, int what) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Replaces the list created in handleData, so rows from an earlier response
                    // are dropped.
                    groupBeans = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        GroupBean group = new Gson().fromJson(jsonObject.toString(), GroupBean.class);
                        groupBeans.add(group);
                        if (groupBeans.size() > 0) {
                            setUI();
                        }

                    }
                    // Passes an empty list to the plugin after parsing; any exception it throws is
                    // ignored so the list stays usable.
                    try {
                        HuanXinPlugin.get().onMessageReceived(new ArrayList<>());
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Exception e, int what) {

            }
        });
    }
}
