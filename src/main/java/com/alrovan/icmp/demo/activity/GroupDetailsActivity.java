/*
 * Runs the group details screen: a grid of member avatars, rename, notification blocking, clearing
 * history, shared files, message search, adding members, and leaving or dissolving the group. The
 * presenter holds the member list and does the group work, and this activity only draws it and
 * forwards taps. onCreate builds the views, registers a group change listener and binds the grid
 * adapter before asking the presenter for members. The setGroupUI callback then fills the screen
 * from the presenter's list, and later callbacks redraw parts of it. The listener closes the
 * screen when its group is removed or destroyed, and it reloads members when the mute or admin
 * lists change.
 */
package com.alrovan.icmp.demo.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseGroupListener;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseExpandGridView;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.util.EMLog;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.bean.GroupMemberBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.ImageUtil;
import com.alrovan.icmp.demo.presenter.GroupDetailPersenter;
import com.alrovan.icmp.demo.presenter.interfaces.GroupDetailViewInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组详情
 */
public class GroupDetailsActivity extends AbstractMvpActivity<GroupDetailViewInterface, GroupDetailPersenter> implements View.OnClickListener, GroupDetailViewInterface {
    /**
     * Request code for the member picker; onActivityResult matches results against it.
     */
    private static final int REQUEST_CODE_ADD_USER = 0;
    /**
     * Static handle to the live screen: set in initView and cleared in onDestroy, so it is null
     * whenever no instance exists.
     */
    public static GroupDetailsActivity instance;
    String TAG = "GroupDetailsActivity";
    private EaseExpandGridView userGridview;
    private Button exitBtn;
    private Button deleteBtn;
    private RelativeLayout rl_switch_block_groupmsg;
    private RelativeLayout clearAllHistory;
    private EaseSwitchButton switchButton;
    private SuperTextView st_share_files;
    private SuperTextView st_search_meessage;
    private GridAdapter membersAdapter;
    private EaseTitleBar title_bar;
    /**
     * Kept in a field so that onDestroy can unregister the same listener object it registered.
     */
    GroupChangeListener groupChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId("em_activity_group_details"));

        initView();
        groupChangeListener = new GroupChangeListener();
        // Registered before any data loads, so removal or dissolution of the group is caught while
        // the member request is still pending.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
        // The adapter starts with the list the presenter holds before members load, and refresh
        // later swaps in the loaded list.
        membersAdapter = new GridAdapter(this, getLayoutId("em_grid_owner"), getPresenter().getMemberList());
        userGridview.setAdapter(membersAdapter);
        // Requested last, because the responses update views and the adapter that must already
        // exist by now.
        getPresenter().getGroupMembers(this);
    }

    private void initView() {
        instance = this;
        clearAllHistory = (RelativeLayout) findViewById(getId("clear_all_history"));
        exitBtn = (Button) findViewById(getId("btn_exit_grp"));
        deleteBtn = (Button) findViewById(getId("btn_exitdel_grp"));
        rl_switch_block_groupmsg = (RelativeLayout) findViewById(getId("rl_switch_block_groupmsg"));
        switchButton = (EaseSwitchButton) findViewById(getId("switch_btn"));
        st_share_files = (SuperTextView) findViewById(getId("st_share_files"));
        st_search_meessage = (SuperTextView) findViewById(getId("st_search_meessage"));
        userGridview = (EaseExpandGridView) findViewById(getId("gridview"));
        title_bar = (EaseTitleBar) findViewById(getId("title_bar"));
        // The add button stays hidden until showAddBtn reveals it.
        title_bar.getRightImage().setVisibility(View.INVISIBLE);
    }

    @Override
    protected GroupDetailPersenter createPresenter() {
        // Both ids are read from the launching intent. A missing extra becomes a null value that
        // JSONObject.put drops rather than stores.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupId", getIntent().getStringExtra("groupId"));
            jsonObject.put("huanxinId", getIntent().getStringExtra("huanxinId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new GroupDetailPersenter(jsonObject);
    }

    @Override
    public void setGroupUI() {
        SuperTextView st_change_group_name = (SuperTextView) findViewById(getId("st_change_group_name"));
        st_change_group_name.setRightString(getIntent().getStringExtra("groupName"));
        // updateGroupName receives the current name as a value, so the listener must be rebuilt
        // whenever the name changes (see setGroupName).
        st_change_group_name.setOnClickListener(getPresenter().updateGroupName(this, st_change_group_name.getRightString()));

        refreshMembersAdapter();

        // Finds the current user's own entry. The switch shows blocking, so it is closed while
        // notifications are on and open while they are off.
        for (GroupMemberBean groupMemberBean : getPresenter().getMemberList()) {
            if (groupMemberBean.getAccount().equals(EMClient.getInstance().getCurrentUser())) {
                if (groupMemberBean.isNotification()) {
                    switchButton.closeSwitch();
                } else {
                    switchButton.openSwitch();
                }
                break;
            }
        }

        try {
            // The first member is treated as the owner. The owner sees dissolve and other members
            // see exit. With an empty list get(0) throws, the catch skips it, and both buttons
            // keep their previous visibility.
            boolean isCurrentOwner = isCurrentOwner(getPresenter().getMemberList().get(0));
            exitBtn.setVisibility(isCurrentOwner ? View.GONE : View.VISIBLE);
            deleteBtn.setVisibility(isCurrentOwner ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        title_bar.setRightImageResource(getDrawableId("ease_type_select_btn_nor"));
        rl_switch_block_groupmsg.setOnClickListener(this);
        clearAllHistory.setOnClickListener(this);
        st_share_files.setOnClickListener(getPresenter().shareFile(this));
        st_search_meessage.setOnClickListener(getPresenter().searchMessage(this));
        // The add-member click is attached here, and hideAddBtn may detach it again later.
        title_bar.setRightLayoutClickListener(getPresenter().addMember(this));
    }

    @Override
    public void hideAddBtn() {
        // Besides hiding the icon, the click listener is removed, and showAddBtn does not restore
        // it. Only a later setGroupUI call attaches it again.
        title_bar.getRightImage().setVisibility(View.INVISIBLE);
        title_bar.setRightLayoutClickListener(null);
        exitBtn.setVisibility(View.GONE);
    }

    @Override
    public void showAddBtn() {
        title_bar.getRightImage().setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        HuanxinUtil.get().showProgress(this);
    }

    @Override
    public void dismissProgress() {
        HuanxinUtil.get().dismissProgress();
    }

    @Override
    public void viewClose(boolean resultOk) {
        if (resultOk) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void setGroupName(String name) {
        SuperTextView st_change_group_name = (SuperTextView) findViewById(getId("st_change_group_name"));
        st_change_group_name.setRightString(name);
        // Kept in the intent, so setGroupUI shows the new name after a reload.
        getIntent().putExtra("groupName", name);
        st_change_group_name.setOnClickListener(getPresenter().updateGroupName(this, st_change_group_name.getRightString()));
    }

    @Override
    public FragmentManager getMineFragmentManager() {
        return getFragmentManager();
    }

    /**
     * Compares the member's account with the signed-in chat user.
     */
    private boolean isCurrentOwner(GroupMemberBean memberBean) {
        return memberBean.getAccount().equals(EMClient.getInstance().getCurrentUser());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_USER: // 添加群成员
                    if (data != null) {
                        final String[] newmembers = data.getStringArrayExtra("list");
                        String names = data.getStringExtra("name");
                        try {
                            // When a serialized member list comes back, its nicknames replace the
                            // "name" extra, joined with commas. For example, nicknames Ann and Bo
                            // give "Ann,Bo". If the list is absent or the cast fails, the "name"
                            // extra is kept.
                            ArrayList<EaseUser> list = (ArrayList<EaseUser>) data.getSerializableExtra("members");
                            if (list != null) {
                                names = "";
                                for (int i = 0; i < list.size(); i++) {
                                    if (i == 0) {
                                        names += list.get(i).getNickname();
                                    } else {
                                        names += "," + list.get(i).getNickname();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The picked account ids and the display names go to the presenter, which
                        // performs the add.
                        getPresenter().addMembersToGroup(this, newmembers, names);
                    }
                    break;
                case 5:
                    data.getStringExtra("data");
                    break;
                // A result from message search is passed straight up to this screen's caller, and
                // this screen closes.
                case Constant.SEARCH_MESSAGE_FLAG:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshMembersAdapter() {
        // Adapter changes must happen on the UI thread. runOnUiThread runs the task at once when
        // already on it and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                membersAdapter.refresh(getPresenter().getMemberList());
            }
        });
    }


    /**
     * 点击退出群组按钮
     *
     * @param view
     */
    public void exitGroup(View view) {
        // The presenter is only called after the user confirms. Cancelling leaves the group as it
        // is.
        new EaseAlertDialog(GroupDetailsActivity.this, null, "确定退出群聊吗?", null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    getPresenter().exitGroup(GroupDetailsActivity.this);
                }
            }
        }, true).show();
    }

    /**
     * 解除群组按钮
     *
     * @param view
     */
    public void exitDeleteGroup(View view) {
        // The confirmed action goes through the same presenter exitGroup call as exitGroup above.
        new EaseAlertDialog(GroupDetailsActivity.this, null, "确定解散群组吗?", null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    getPresenter().exitGroup(GroupDetailsActivity.this);
                }
            }
        }, true).show();
    }


    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name at runtime, so they are compared with equality rather
        // than in a switch.
        if (v.getId() == getId("rl_switch_block_groupmsg")) {
            toggleBlockGroup();
        } else if (v.getId() == getId("clear_all_history")) {
            String message = getResources().getString(getStringId("sure_to_empty_this"));
            new EaseAlertDialog(this, null, message, null, new EaseAlertDialog.AlertDialogUser() {
                @Override
                public void onResult(boolean confirmed, Bundle bundle) {
                    if (confirmed) {
                        getPresenter().clearGroupHistory(GroupDetailsActivity.this);
                    }
                }
            }, true).show();
        }
    }

    /**
     * 屏蔽或取消屏蔽群组
     */
    private void toggleBlockGroup() {
        // The switch is flipped first, and its new state is what gets sent. Open means blocked, so
        // notifications are turned off.
        if (switchButton.isSwitchOpen()) {
            switchButton.closeSwitch();
        } else {
            switchButton.openSwitch();
        }
        getPresenter().updateNotification(this, switchButton.isSwitchOpen());
    }

    @Override
    public void back(View view) {
        // Both back paths report RESULT_OK, so the caller can refresh after any visit.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no group callback reaches a destroyed
        // activity.
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
        super.onDestroy();
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread and passes a member's id to the presenter for
     * removal.
     */
    public void onEventMainThread(EventBusReAdd eventBusReAdd) {
        getPresenter().rmGroupMembers(this, eventBusReAdd.getContactsBean().getMemberId());
    }

    /**
     * Shows at most 14 members plus a final cell that opens the full member list.
     */
    private class GridAdapter extends BaseAdapter {

        private int res;
        Context context;
        List<GroupMemberBean> list;

        /**
         * Replaces the list reference instead of copying it, then redraws.
         */
        public void refresh(List<GroupMemberBean> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        public GridAdapter(Context context, int layoutId, List<GroupMemberBean> objects) {
            this.res = layoutId;
            this.context = context;
            this.list = objects;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is stored in the view's tag, so findViewById runs once per inflated cell
            // and recycled cells reuse it.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(res, null);
                holder.imageView = (ImageView) convertView.findViewById(getId("iv_avatar"));
                holder.textView = (TextView) convertView.findViewById(getId("tv_name"));
                holder.button = (LinearLayout) convertView.findViewById(getId("button_avatar"));
                holder.rl_all = (RelativeLayout) convertView.findViewById(getId("rl_all"));
                holder.tv_all = (TextView) convertView.findViewById(getId("tv_all"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled cells can switch between member and "all" roles, so visibility and
            // listeners are set again on every bind. An exception while binding is printed, and
            // the cell is returned as it stands.
            try {

                // the last cell opens the full member list
                if (position == getCount() - 1) {
                    holder.button.setVisibility(View.GONE);
                    holder.rl_all.setVisibility(View.VISIBLE);
                    holder.tv_all.setOnClickListener(getPresenter().allMember(GroupDetailsActivity.this));
                } else {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.rl_all.setVisibility(View.GONE);
                    // Captured as final for the click listener, which opens that member's profile
                    // using both the member id and the account.
                    final GroupMemberBean memberBean = list.get(position);
                    holder.textView.setText(memberBean.getRemark());
                    ImageUtil.loadCircleImage(GroupDetailsActivity.this, memberBean.getHeadImage(), holder.imageView, memberBean.getRemark());
                    holder.button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getPresenter().toUserInfo(GroupDetailsActivity.this, memberBean.getMemberId(), memberBean.getAccount());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView textView;
            LinearLayout button;
            RelativeLayout rl_all;
            TextView tv_all;
        }

        @Override
        public int getCount() {
            // One extra cell is kept for "all", and the total is capped at 15. For example, 3
            // members give 4 cells, 20 members give 15 cells (14 avatars plus "all"), and an empty
            // list gives only the "all" cell.
            return list.size() > 14 ? 15 : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Indexes the member list directly; positions beyond it have no member.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Cells have no stable ids, so the position is used.
            return position;
        }

    }

    /**
     * Reacts to chat server group events for the open group. Events it does not need are left
     * empty or only logged.
     */
    private class GroupChangeListener extends EaseGroupListener {

        @Override
        public void onInvitationAccepted(String groupId, String inviter, String reason) {
        }

        /**
         * Closes this screen only for its own group (the chat group id, huanxinId).
         */
        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // prompt group is dismissed
            if (groupId.equals(getIntent().getStringExtra("huanxinId"))) {
                finish();
            }
        }

        @Override

        public void onGroupDestroyed(String groupId, String groupName) {
            // prompt group is dismissed
            if (groupId.equals(getIntent().getStringExtra("huanxinId"))) {
                finish();
            }
        }

        @Override

        public void onMuteListAdded(String groupId, final List<String> mutes, final long muteExpire) {
        }

        @Override

        public void onMuteListRemoved(String groupId, final List<String> mutes) {
            // A mute change may alter member state, so the whole member list is fetched again.
            getPresenter().getGroupMembers(GroupDetailsActivity.this);
        }

        @Override

        public void onAdminAdded(String groupId, String administrator) {
            // Admin changes reload members the same way, so roles and buttons are redrawn.
            getPresenter().getGroupMembers(GroupDetailsActivity.this);
        }

        @Override

        public void onAdminRemoved(String groupId, String administrator) {
            getPresenter().getGroupMembers(GroupDetailsActivity.this);
        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {


        }

        @Override
        public void onMemberJoined(String groupId, String member) {
            // Joins and exits are only logged and do not refresh the grid.
            EMLog.d(TAG, "onMemberJoined");
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            EMLog.d(TAG, "onMemberExited");
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {
        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {
        }

    }
}
