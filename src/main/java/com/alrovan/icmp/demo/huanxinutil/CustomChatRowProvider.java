/*
 * Tells the EaseUI chat list to use CustomChatRow for CMD messages that carry a non-empty
 * "cmd_text" attribute. One custom row type is declared: CMD messages map to type 1 and all others
 * to 0. getCustomChatRow returns null when the attribute is empty or reading it throws.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;

public class CustomChatRowProvider implements EaseCustomChatRowProvider{
    Context context;

    public CustomChatRowProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getCustomChatRowTypeCount() {
        return 1;
    }

    @Override
    public int getCustomChatRowType(EMMessage message) {
        if (message.getType() == EMMessage.Type.CMD) {
            return 1;
        }
        return 0;
    }

    @Override
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
        // A HyphenateException is swallowed and control falls through to the final return null.
        try {
            if(!TextUtils.isEmpty(message.getStringAttribute("cmd_text"))){
                return new CustomChatRow(context,message,position,adapter);
            }else {
                return null;
            }
        } catch (HyphenateException e) {
        }
        return null;
    }

}
