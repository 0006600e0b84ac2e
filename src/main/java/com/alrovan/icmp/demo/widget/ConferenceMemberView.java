/*
 * A compound view for one call participant. It inflates a layout found by name into itself and
 * looks up its child views by id name. Getters expose those views, so callers wire the answer,
 * refuse, switch-voice and name controls. It also toggles a mute icon, sets the avatar through
 * EaseUserUtils, and stores a publish/subscribe flag.
 */
package com.alrovan.icmp.demo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.utils.EaseUserUtils;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

public class ConferenceMemberView extends RelativeLayout
{
    /**
     * Defaults to false; setPubOrSub is the only place it changes.
     */
    private boolean isPubOrSub = false;
    
    private ImageView avatarView;
    
    private ImageView muteIcon;
    
    private ImageView iv_answer;
    
    private ImageView iv_refuse;
    
    private LinearLayout ll_switch_voice;
    
    private View view_center;
    
    private TextView tv_local_name;
    
    private TextView tv_switch;
    
    /**
     * Kept from the constructor because init resolves every resource id by name against this
     * context.
     */
    private Context context;
    
    /**
     * Both shorter constructors chain to the three-argument one, so inflation and lookup happen in
     * exactly one place.
     */
    public ConferenceMemberView(Context context)
    {
        this(context, null);
    }
    
    public ConferenceMemberView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ConferenceMemberView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        // Passing this as the root attaches the layout to the view, which is what lets init find
        // the children with findViewById. init must run after this line or every field would be
        // null.
        LayoutInflater.from(context).inflate(HuanxinUtil.get().getLayoutId(context, "em_widget_conference_view"), this);
        init();
    }
    
    private void init()
    {
        // Ids are resolved by resource name at runtime. If a named view is not in the inflated
        // layout, findViewById returns null and that field stays null.
        avatarView =
            (ImageView)findViewById(HuanxinUtil.get().getId(context, "img_call_avatar"));
        muteIcon =
            (ImageView)findViewById(HuanxinUtil.get().getId(context, "icon_mute"));
        iv_answer =
            (ImageView)findViewById(HuanxinUtil.get().getId(context, "iv_answer"));
        iv_refuse =
            (ImageView)findViewById(HuanxinUtil.get().getId(context, "iv_refuse"));
        ll_switch_voice =
            (LinearLayout)findViewById(HuanxinUtil.get().getId(context, "ll_switch_voice"));
        view_center =
            findViewById(HuanxinUtil.get().getId(context, "view_center"));
        tv_local_name =
            (TextView)findViewById(HuanxinUtil.get().getId(context, "tv_local_name"));
        tv_switch =
            (TextView)findViewById(HuanxinUtil.get().getId(context, "tv_switch"));
    }
    
    /**
     * The getters return the live child views, so callers set listeners, text and visibility on
     * them directly.
     */
    public TextView getTv_switch()
    {
        return tv_switch;
    }
    
    /**
     * Shows the icon when muted and hides it when unmuted.
     */
    public void updateMuteState(boolean isMute)
    {
        // GONE rather than INVISIBLE, so a hidden icon takes no layout space.
        if (!isMute)
        {
            muteIcon.setVisibility(View.GONE);
        }
        else
        {
            muteIcon.setVisibility(View.VISIBLE);
        }
    }
    
    public void updateVideoState(boolean isPaused)
    {
    }
    
    public void setUser(String avatarPath, String nickName)
    {
        // The avatar path and nickname go to EaseUserUtils, which fills avatarView.
        EaseUserUtils.setUserAvatar(context, avatarPath, nickName, avatarView);
    }
    
    /**
     * @return the isPubOrSub
     */
    public boolean isPubOrSub()
    {
        return isPubOrSub;
    }
    
    /**
     * @param isPubOrSub the isPubOrSub to set
     */
    public void setPubOrSub(boolean isPubOrSub)
    {
        this.isPubOrSub = isPubOrSub;
        if (isPubOrSub)
        {
        }
    }
    
    public ImageView getIv_answer()
    {
        return iv_answer;
    }
    
    /**
     * Returns view_center.
     */
    public View getView_center()
    {
        return view_center;
    }
    
    public ImageView getIv_refuse()
    {
        return iv_refuse;
    }
    
    public LinearLayout getLl_switch_voice()
    {
        return ll_switch_voice;
    }
    
    public TextView getTv_local_name()
    {
        return tv_local_name;
    }
    
}
