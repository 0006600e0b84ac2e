/*
 * Lists the members of one group, taken from the group-member map that HuanxinUtil keeps per group
 * id. onCreate reads the group id and org-group flag from the intent. It closes the screen when
 * the map or that group's list is missing or empty, and otherwise hands a copy of the list to
 * ItemDragAdapter.
 */
package com.alrovan.icmp.demo.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.alrovan.icmp.demo.adapter.ItemDragAdapter;
import com.alrovan.icmp.demo.bean.GroupMemberBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AllGroupMemberActivity extends BaseActivity {
    boolean isOrgGroup = false;
    String groupId;
    String huanxinId;
    private RecyclerView mRecyclerView;
    private ItemDragAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_all_group_member"));
        groupId = getIntent().getStringExtra("groupId");
        huanxinId = getIntent().getStringExtra("huanxinId");
        isOrgGroup = getIntent().getBooleanExtra("isOrgGroup", false);
        mRecyclerView = (RecyclerView) findViewById(getId("rv_list"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        if (HuanxinUtil.get().getGroupMemberMap().size() == 0) {
            // finish() does not end onCreate, so execution carries on to the lookup and check
            // below.
            finish();
        }
        ArrayList<GroupMemberBean> mGroupMgrBeanList = HuanxinUtil.get().getGroupMemberMap().get(groupId);
        if (mGroupMgrBeanList == null || mGroupMgrBeanList.size() == 0) {
            finish();
            return;
        }
        ArrayList<GroupMemberBean> mData;
        if (mGroupMgrBeanList != null) {
            // Collections.copy needs a destination at least as long as the source, so the list is
            // first filled with nulls; for 5 members it holds 5 nulls that are then replaced. The
            // adapter gets its own list but the same member objects.
            mData = new ArrayList<>(Arrays.asList(new GroupMemberBean[mGroupMgrBeanList.size()]));
            Collections.copy(mData, mGroupMgrBeanList);
        } else {
            mData = new ArrayList<>();
        }
        mAdapter = new ItemDragAdapter(AllGroupMemberActivity.this, mData, isOrgGroup);
        if (mGroupMgrBeanList.get(0).getAccount().equals(EMClient.getInstance().getCurrentUser())) {
        }

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void back(View view) {
        finish();
    }
}
