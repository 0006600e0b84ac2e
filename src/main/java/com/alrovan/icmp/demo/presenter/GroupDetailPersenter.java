/*
 * Drives a group-detail screen. It reads the group's server id and chat id from a JSON object,
 * loads members through GroupModel, then asks whether the group is an organization group and
 * updates the attached view. Member lists are cached in HuanxinUtil's group-member map under
 * groupId, and getMemberList reads them back. Add, remove, rename, notification and exit calls go
 * to the server through MyAsyncHttp; on success they refresh members, post EventBus events or
 * close screens. Most callbacks call getmMvpView(), so a view must be attached through
 * attachMvpView before these requests start and while their replies arrive.
 */
package com.alrovan.icmp.demo.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.alrovan.icmp.demo.activity.AllGroupMemberActivity;
import com.alrovan.icmp.demo.activity.ChatActivity;
import com.alrovan.icmp.demo.activity.ChatFileActivity;
import com.alrovan.icmp.demo.activity.GroupSearchMessageActivity;
import com.alrovan.icmp.demo.activity.SelectContactsActivity;
import com.alrovan.icmp.demo.activity.UserInfoActivity;
import com.alrovan.icmp.demo.bean.EventBusGroupName;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.bean.GroupMemberBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;
import com.alrovan.icmp.demo.model.GroupDetailModel;
import com.alrovan.icmp.demo.model.GroupModel;
import com.alrovan.icmp.demo.presenter.interfaces.GroupDetailViewInterface;
import com.alrovan.icmp.demo.widget.EdittextFragmentDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the rename dialog's DialogState, so EdittextFragmentDialog reports its result back
 * through confirm and cancle.
 */
public class GroupDetailPersenter extends AbstractMvpPersenter<GroupDetailViewInterface> implements EdittextFragmentDialog.DialogState {
    /**
     * Server-side group id, placed into each REST path this class builds.
     */
    private String groupId;
    /**
     * Chat conversation id, used for the local conversation, message search, the file list and the
     * member screen.
     */
    private String huanxinId;
    /**
     * Set from the last member response, or from the cache by getMemberList; addMember iterates
     * it, so one of those must have run first.
     */
    private ArrayList<GroupMemberBean> memberList;
    /**
     * Turns true only when the organization check returns a non-empty body and is never reset;
     * allMember passes it to the member screen.
     */
    private boolean isOrgGroup = false;
    private GroupDetailModel mGroupDetailModel = new GroupDetailModel();
    /**
     * On JSONException the stack trace is printed, and any id not yet read stays null.
     */
    public GroupDetailPersenter(JSONObject jsonObject) {
        try {
            groupId = HuanxinUtil.get().getJSON(jsonObject, "groupId");
            huanxinId = HuanxinUtil.get().getJSON(jsonObject, "huanxinId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads members, caches them, then chains the organization check; the progress indicator
     * covers only this first request.
     */
    public void getGroupMembers(final Context context){
        GroupModel.get().getGroupMembers(context, groupId, new JsonCallback() {
            @Override
            public void onBefore(int what) {
                getmMvpView().showProgress();
            }

            @Override
            public void onAfter(int what) {
                getmMvpView().dismissProgress();
            }

            @Override
            public void onResponse(String response, int what) {
                try {
                    // Each array element is parsed into a GroupMemberBean through Gson, and the
                    // results go into a fresh list that replaces memberList.
                    JSONArray jsonArray = new JSONArray(response);
                    memberList = new ArrayList<GroupMemberBean>();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        GroupMemberBean contactsBean = new Gson().fromJson(jsonObject.toString(),GroupMemberBean.class);
                        memberList.add(contactsBean);
                    }
                    // An empty response is not cached, so a list cached earlier for this group
                    // stays in the map and getMemberList keeps returning it.
                    if (memberList.size() > 0) {
                        HuanxinUtil.get().getGroupMemberMap().put(groupId, memberList);
                    }
                    // Started before setGroupUI; if the group turns out to be an organization
                    // group, its reply calls setGroupUI a second time after isOrgGroup is set.
                    isOrgGroup(context);
                    getmMvpView().setGroupUI();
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
     * Can be called on its own; getGroupMembers also calls it after each successful member load.
     */
    public void isOrgGroup(Context context) {
        GroupModel.get().isOrgGroup(context, groupId, new JsonCallback() {
            @Override
            public void onBefore(int what) {

            }

            @Override
            public void onAfter(int what) {

            }

            @Override
            public void onResponse(String response, int what) {
                try {
                    // Any non-empty body is an organization group: it hides the add button and
                    // keeps its members from being removed. An empty body, an exception or a
                    // request error all show the button.
                    if (!TextUtils.isEmpty(response)) {
                        isOrgGroup = true;
                        getmMvpView().setGroupUI();
                        getmMvpView().hideAddBtn();
                    } else {
                        getmMvpView().showAddBtn();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getmMvpView().showAddBtn();
                }
            }

            @Override
            public void onError(Exception e, int what) {
                getmMvpView().showAddBtn();
            }
        });
    }

    /**
     * Reads the cached list for groupId rather than the field, so it reflects the last non-empty
     * load cached under this id; a missing entry yields a new empty list, which is also stored in
     * memberList.
     */
    public ArrayList<GroupMemberBean> getMemberList() {
        memberList = HuanxinUtil.get().getGroupMemberMap().get(groupId);
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        return memberList;
    }

    /**
     * Member ids are collected when the listener is built, not on click, so members loaded later
     * are missing from existName. SelectContactsActivity receives type 2, single selection and the
     * group id, and answers with request code 0.
     */
    public View.OnClickListener addMember(final Activity activity) {
        final ArrayList<String> existName = new ArrayList<>();
        for(GroupMemberBean groupMemberBean : memberList) {
            existName.add(groupMemberBean.getMemberId());
        }
        View.OnClickListener addMember = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, SelectContactsActivity.class).putExtra("type", 2).putExtra("isSingle", true).putExtra("groupId", groupId).putExtra("existName",existName), 0);
            }
        };
        return addMember;
    }

    /**
     * isOrgGroup is read at click time, so the member screen sees whatever value the organization
     * check has set by then.
     */
    public View.OnClickListener allMember(final Context context) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AllGroupMemberActivity.class)
                        .putExtra("groupId", groupId)
                        .putExtra("isOrgGroup", isOrgGroup)
                        .putExtra("huanxinId", huanxinId));
            }
        };
        return onClickListener;
    }

    /**
     * Joins the ids with commas before posting them; for example {"u1","u2"} becomes "u1,u2".
     */
    public void addMembersToGroup(final Context context, final String[] newmembers, final String name) {
        String ids = "";
        for(String newmember : newmembers) {
            if(TextUtils.isEmpty(ids)) {
                ids += newmember;
            } else {
                ids += "," + newmember;
            }
        }

        addGroupMembers(context, groupId, ids, name);
    }

    /**
     * The groupId parameter shadows the field; addMembersToGroup passes the field in.
     */
    private void addGroupMembers(final Context context, String groupId, String ids, final String name) {

        Map<String,Object> map = new HashMap<>();
        map.put("ids",ids);
        // Success and error are handled alike: both reload the members and post an ADD_FLAG event
        // carrying the display name.
        MyAsyncHttp.post(context, String.format(Constant.BASEURL + Constant.MEMBERS, groupId), map, 100, new JsonCallback() {
            @Override
            public void onBefore(int what) {
                getmMvpView().showProgress();
            }

            @Override
            public void onAfter(int what) {
                getmMvpView().dismissProgress();
            }

            @Override
            public void onResponse(String response, int what) {
                Log.e("---","成功");
                getGroupMembers(context);
                EventBus.getDefault().post(new EventBusReAdd("ADD_FLAG", null, name));
            }

            @Override
            public void onError(Exception e, int what) {
                getGroupMembers(context);
                EventBus.getDefault().post(new EventBusReAdd("ADD_FLAG", null, name));
            }
        });
    }

    /**
     * On success the view closes with true, and any open ChatActivity, held in its static
     * activityInstance, is finished too; errors are ignored.
     */
    public void exitGroup(final Context context){
        MyAsyncHttp.delete(context,String.format(Constant.BASEURL + Constant.QUITGROUP,groupId),100, new JsonCallback() {
            @Override
            public void onBefore(int what) {
                getmMvpView().showProgress();
            }

            @Override
            public void onAfter(int what) {
                getmMvpView().dismissProgress();
            }

            @Override
            public void onResponse(String response, int what) {
                getmMvpView().viewClose(true);
                if (ChatActivity.activityInstance != null) {
                    ChatActivity.activityInstance.finish();
                }
            }

            @Override
            public void onError(Exception e, int what) {

            }
        });
    }

    /**
     * Works only on local chat history through EMClient, with no server call; a missing
     * conversation is skipped, but the refresh event and the toast still go out.
     */
    public void clearGroupHistory(Context context) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(huanxinId, EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            conversation.clearAllMessages();
        }
        EventBusReAdd eventBusReAdd = new EventBusReAdd("refresh",null, null);
        EventBus.getDefault().post(eventBusReAdd);
        Toast.makeText(context, HuanxinUtil.get().getStringId(context, "messages_are_empty"), Toast.LENGTH_SHORT).show();
    }

    /**
     * The result comes back to the hosting activity with Constant.SEARCH_MESSAGE_FLAG; context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public View.OnClickListener searchMessage(final Context context) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, GroupSearchMessageActivity.class).putExtra("groupId", huanxinId), Constant.SEARCH_MESSAGE_FLAG);
            }
        };
        return onClickListener;
    }

    /**
     * Opens the chat file list for the group's chat id.
     */
    public View.OnClickListener shareFile(final Context context) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ChatFileActivity.class).putExtra("to_user_id", huanxinId));
            }
        };
        return onClickListener;
    }

    /**
     * The group id and "on" or "off" fill the path format, and the body map is empty. On success,
     * GroupDetailModel.getGroups reloads the group list so the stored not-disturb ids follow the
     * change.
     */
    public void updateNotification(final Context context,final boolean notification){
        Map<String,Object> map = new HashMap<>();
        MyAsyncHttp.put(context, String.format(Constant.BASEURL + Constant.UPDATENOTIFICATION,groupId,notification ? "on":"off"), map, 100, new JsonCallback() {
            @Override
            public void onBefore(int what) {
                getmMvpView().showProgress();
            }

            @Override
            public void onAfter(int what) {
                getmMvpView().dismissProgress();
            }

            @Override
            public void onResponse(String response, int what) {
                Log.e("---",response);
                GroupDetailModel.getGroups(context);
            }

            @Override
            public void onError(Exception e, int what) {

            }
        });
    }


    /**
     * ids goes into the path along with groupId; after success the member list reloads, which also
     * reruns the organization check.
     */
    public void rmGroupMembers(final Context context, String ids){
        MyAsyncHttp.delete(context, String.format(Constant.BASEURL + Constant.REMOVEMEMBERS, groupId, ids), 100, new JsonCallback() {
            @Override
            public void onBefore(int what) {
                getmMvpView().showProgress();
            }

            @Override
            public void onAfter(int what) {
                getmMvpView().dismissProgress();
            }

            @Override
            public void onResponse(String response, int what) {
                Log.e("---", "成功");
                getGroupMembers(context);
            }

            @Override
            public void onError(Exception e, int what) {

            }
        });
    }

    /**
     * Takes its own huanxinId parameter, which shadows the field, so the user's chat id is passed
     * rather than the group's.
     */
    public void toUserInfo(Context context, String userId, String huanxinId) {
        context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("to_user_id", userId).putExtra("huanxinId", huanxinId));
    }

    /**
     * oldGroupName is captured when the listener is built and shown in the dialog; the fragment
     * manager comes from the view at click time.
     */
    public View.OnClickListener updateGroupName(final Context context, final String oldGroupName) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdittextFragmentDialog dialog = new EdittextFragmentDialog();
                Bundle b = new Bundle();
                b.putString("oldName",oldGroupName);
                dialog.setArguments(b);
                dialog.setDialogState(GroupDetailPersenter.this,context);
                dialog.show(getmMvpView().getMineFragmentManager(), "a");
            }
        };
        return onClickListener;
    }

    /**
     * Cancelling the rename dialog changes nothing.
     */
    @Override
    public void cancle() {

    }

    /**
     * Only on success does the view show the new name, with an EventBusGroupName event telling
     * other subscribers; on failure the old name stays.
     */
    @Override
    public void confirm(final Context context,final String input) {
        mGroupDetailModel.updateGroupName(context, groupId, input, new JsonCallback() {
            @Override
            public void onBefore(int what) {
                getmMvpView().showProgress();
            }

            @Override
            public void onAfter(int what) {
                getmMvpView().dismissProgress();
            }

            @Override
            public void onResponse(String response, int what) {
                getmMvpView().setGroupName(input);
                EventBusGroupName eventBusGroupName = new EventBusGroupName(input);
                EventBus.getDefault().post(eventBusGroupName);
            }

            @Override
            public void onError(Exception e, int what) {

            }
        });
    }
}
