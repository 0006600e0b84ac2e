package com.hyphenate.easeui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.alrovan.icmp.demo.huanxinutil.ImageUtil;

public class EaseUserUtils {

    /**
     * Shows the avatar at avatarPath round, with the name's generated avatar until it loads.
     */
    public static void setUserAvatar(Context context, String avatarPath, String nickName, ImageView imageView) {
        ImageUtil.loadCircleImage(context, avatarPath, imageView, nickName);
    }
}
