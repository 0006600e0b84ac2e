/*
 * Chat row that displays the message's "cmd_text" string attribute in a text view, with the layout
 * and view both resolved by resource name. onSetUpView relies on onFindViewById having already
 * found the content view. If the attribute cannot be read, the stack trace is printed and the text
 * is left unchanged. Bubble clicks and view updates do nothing.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;

public class CustomChatRow extends EaseChatRow{

    private TextView content;

    public CustomChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(HuanxinUtil.get().getLayoutId(context,"ease_row_custom_message"), this);
    }
    
    @Override
    protected void onFindViewById() {
        content = (TextView) findViewById(HuanxinUtil.get().getId(context,"content"));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        try {
            content.setText(message.getStringAttribute("cmd_text"));
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBubbleClick() {

    }
}
