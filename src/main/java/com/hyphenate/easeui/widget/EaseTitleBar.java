/*
 * Builds its own children in the constructor: a centred title whose text is read straight from the
 * layout's android:text, and a right-aligned, full-height layout that wraps a padded image.
 * Callers work on the right side through the image and its layout.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏: a centred title (the layout's android:text) and a right layout holding an image.
 * Views declared inside it in a layout (e.g. a back button) are added as further children.
 */
public class EaseTitleBar extends RelativeLayout {
    /**
     * Reading android:text through this namespace lets the layout use the normal attribute with no
     * custom declaration.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    protected TextView titleView;
    protected RelativeLayout rightLayout;
    protected ImageView rightImage;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        if (attrs != null) {
            // A resource reference wins; otherwise the literal value is used, and with no text
            // attribute the title is set to null and shows empty.
            int res = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (res != 0) {
                titleView.setText(res);
            } else {
                titleView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
        LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlp.addRule(CENTER_IN_PARENT);
        addView(titleView, tlp);

        rightLayout = new RelativeLayout(context);
        rightImage = new ImageView(context);
        // The 8 dp padding is converted to pixels: at density 2 that is 16 px on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        rightImage.setPadding(pad, pad, pad, pad);
        LayoutParams ilp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ilp.addRule(CENTER_IN_PARENT);
        rightLayout.addView(rightImage, ilp);
        // Matching the parent's height makes the touch area span the whole bar's height at the
        // right edge.
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rlp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rlp);
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        // Setting an image also makes the layout visible, so one call both sets and shows it.
        rightLayout.setVisibility(View.VISIBLE);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
        // The platform's setOnClickListener sets the view clickable even for a null listener, so
        // clickable is turned off again here.
        if (listener == null) {
            rightLayout.setClickable(false);
        }
    }

    public RelativeLayout getRightLayout() {
        return rightLayout;
    }
}
