/*
 * Searches the text messages of one conversation as the user types: each edit reruns search, which
 * refills the shared result list that the adapter shows, and a tap returns the chosen message's id
 * to the caller. Rows show the sender's from_username attribute above the text, falling back to
 * the sender id.
 */
package com.alrovan.icmp.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找聊天记录: lists the text messages of the conversation "groupId" that contain every typed
 * word; choosing one returns RESULT_OK with its id under "msgId" and "search_flag" true (group
 * details hands the result on unchanged, the chat screen looks for the flag).
 */
public class GroupSearchMessageActivity extends BaseActivity {
    private String groupId;
    /**
     * The adapter is built over this same list, so search changes it in place and only needs
     * notifyDataSetChanged to redraw.
     */
    private final List<EMMessage> result = new ArrayList<>();
    private ArrayAdapter<EMMessage> adapter;
    private TextView tv_no_result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_group_search_message"));
        groupId = getIntent().getStringExtra("groupId");
        EditText et_search = (EditText) findViewById(getId("et_search"));
        ListView listView = (ListView) findViewById(getId("list"));
        tv_no_result = (TextView) findViewById(getId("tv_no_result"));
        adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, result) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                String from = message.getFrom();
                try {
                    // Messages without the attribute throw here, and the row keeps the raw sender
                    // id set above.
                    from = message.getStringAttribute("from_username");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                ((TextView) view.findViewById(android.R.id.text1)).setText(from);
                ((TextView) view.findViewById(android.R.id.text2)).setText(((EMTextMessageBody) message.getBody()).getMessage());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes result directly, which matches the adapter because both share
                // the list.
                setResult(RESULT_OK, new Intent().putExtra("msgId", result.get(position).getMsgId()).putExtra("search_flag", true));
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, so each keystroke scans the whole conversation again.
                search(s.toString());
            }
        });
    }

    private void search(String content) {
        // Cleared first so a new query never keeps rows from the previous one, even when it is
        // empty or the conversation is missing.
        result.clear();
        // Splits on runs of whitespace, e.g. " red  car " trims to "red  car" and yields ["red",
        // "car"].
        String[] words = content.trim().split("\\s+");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
        // An empty or blank query, which would split into one empty word contained in every text,
        // skips the scan and leaves the list empty.
        if (!TextUtils.isEmpty(content.trim()) && conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                // Only text messages are checked, since only their body is cast to
                // EMTextMessageBody.
                if (message.getType() != EMMessage.Type.TXT) {
                    continue;
                }
                String text = ((EMTextMessageBody) message.getBody()).getMessage();
                boolean all = true;
                for (String word : words) {
                    // A message matches only if it contains every word, in any order and
                    // case-sensitively; with ["red", "car"], "car is red" matches but "Red car"
                    // does not.
                    all = all && text.contains(word);
                }
                if (all) {
                    result.add(message);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The no-result text shows only for a non-blank query with no match, so an empty field
        // hides it.
        tv_no_result.setVisibility(result.isEmpty() && !TextUtils.isEmpty(content.trim()) ? View.VISIBLE : View.GONE);
        tv_no_result.setText("未找到与" + content + "匹配的结果");
    }
}
