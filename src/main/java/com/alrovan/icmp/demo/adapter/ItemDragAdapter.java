/*
 * Binds group member beans to swipeable rows that show an avatar, a remark name and an account,
 * and lets the member at the top of the list delete other members. Layout and view ids are looked
 * up by resource name through HuanxinUtil at runtime. Swiping, and with it the delete menu, is
 * enabled only when the first item's account is the current user, the group is not an org group,
 * and the row is not the current user. A confirmed delete posts a "remove" EventBusReAdd event,
 * drops the item from the data and notifies the list.
 */
package com.alrovan.icmp.demo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseImageView;
import com.alrovan.icmp.demo.activity.UserInfoActivity;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.bean.GroupMemberBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ItemDragAdapter extends BaseQuickAdapter<GroupMemberBean, BaseViewHolder> {

    public Context context;
    /**
     * When true, every row has swiping disabled, so no delete menu can open.
     */
    boolean isOrgGroup;


    public ItemDragAdapter(Context context, List<GroupMemberBean> data, boolean isOrgGroup) {
        // The layout is resolved by name, so a layout called item_all_group_member must exist in
        // the app's resources.
        super(HuanxinUtil.get().getLayoutId(context, "item_all_group_member"), data);
        this.context = context;
        this.isOrgGroup = isOrgGroup;

    }


    @Override
    protected void convert(final BaseViewHolder helper, final GroupMemberBean item) {

        final EasySwipeMenuLayout esml_main = helper.getView(HuanxinUtil.get().getId(context, "esml_main"));
        final EaseImageView avatar = helper.getView(HuanxinUtil.get().getId(context, "iv_avatar"));
        // The placeholder is an avatar generated from the remark and read back from its file; it
        // shows until the head image loads.
        Glide.with(context)
                .load(item.getHeadImage())
                .placeholder(Drawable.createFromPath(HuanxinUtil.get().generateAvatar(context, item.getRemark()).getPath()))
                .into(avatar);
        helper.setText(HuanxinUtil.get().getId(context, "tv_name"), item.getRemark());
        helper.setText(HuanxinUtil.get().getId(context, "tv_account"), "账号：" + item.getAccount());
        // Every branch sets both swipe flags explicitly because row holders are reused, so a flag
        // left over from another item is always overwritten. The first-item check reads
        // getData().get(0), which exists whenever a row is being bound.
        if (!getData().get(0).getAccount().equals(EMClient.getInstance().getCurrentUser())) {
            esml_main.setCanRightSwipe(false);
            esml_main.setCanLeftSwipe(false);
        } else if (isOrgGroup) {
            esml_main.setCanRightSwipe(false);
            esml_main.setCanLeftSwipe(false);
        } else if (item.getAccount().equals(EMClient.getInstance().getCurrentUser())) {
            esml_main.setCanRightSwipe(false);
            esml_main.setCanLeftSwipe(false);
        } else {
            esml_main.setCanRightSwipe(true);
            esml_main.setCanLeftSwipe(true);
        }

        // Tapping the row opens UserInfoActivity with the member id and account as extras.
        helper.getView(HuanxinUtil.get().getId(context, "rl_group")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, UserInfoActivity.class)
                        .putExtra("to_user_id", item.getMemberId())
                        .putExtra("huanxinId", item.getAccount()));
            }
        });

        helper.getView(HuanxinUtil.get().getId(context, "tv_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EaseAlertDialog(context, null, "确定要删除该成员吗?", null,
                        new EaseAlertDialog.AlertDialogUser() {
                            @Override
                            public void onResult(boolean confirmed, Bundle bundle) {
                                if (confirmed) {
                                    // The current user cannot remove their own row; resetStatus
                                    // closes the open swipe menu.
                                    if (EMClient.getInstance().getCurrentUser().equals(item.getAccount())) {
                                        Toast.makeText(context, "群主不能移除自己", Toast.LENGTH_LONG).show();
                                        esml_main.resetStatus();
                                    } else {
                                        EventBusReAdd eventBusReAdd = new EventBusReAdd();
                                        eventBusReAdd.setState("remove");
                                        eventBusReAdd.setContactsBean(item);
                                        // The event carries the removed bean and is posted before
                                        // the local list changes.
                                        EventBus.getDefault().post(eventBusReAdd);
                                        getData().remove(item);
                                        // The position is read from the holder when the dialog
                                        // confirms, not when the row was bound, since earlier
                                        // removals may have shifted it.
                                        notifyItemRemoved(helper.getAdapterPosition());
                                        Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // On cancel the swipe menu is closed and the item is kept.
                                    esml_main.resetStatus();
                                }
                            }
                        }, true).show();

            }
        });


    }


}
