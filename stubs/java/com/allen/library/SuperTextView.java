// Stand-in for the SuperTextView library widget (not served): a settings row built in code, with a left icon,
// a left top text over a left text, and a right text with an optional right drawable. In a layout,
// android:text gives the left text.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private final ImageView leftIcon;
    private final TextView leftTop;
    private final TextView left;
    private final TextView right;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(16);
        setPadding(pad, dp(8), pad, dp(8));
        setMinimumHeight(dp(48));
        leftIcon = new ImageView(context);
        leftIcon.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(40), dp(40));
        iconParams.rightMargin = dp(12);
        addView(leftIcon, iconParams);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        leftTop = new TextView(context);
        leftTop.setVisibility(GONE);
        column.addView(leftTop);
        left = new TextView(context);
        column.addView(left);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        right = new TextView(context);
        right.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        right.setCompoundDrawablePadding(dp(4));
        addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Only android:text is read from the layout here; the library's own row attributes, such
        // as the left and right text or the icons, are ignored by this stub.
        if (attrs != null) {
            String ns = "http://schemas.android.com/apk/res/android";
            int id = attrs.getAttributeResourceValue(ns, "text", 0);
            left.setText(id != 0 ? context.getString(id) : attrs.getAttributeValue(ns, "text"));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public SuperTextView setLeftString(String text) {
        left.setText(text);
        return this;
    }

    public SuperTextView setLeftTopString(String text) {
        leftTop.setText(text);
        leftTop.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        return this;
    }

    public SuperTextView setRightString(String text) {
        right.setText(text);
        return this;
    }

    public String getRightString() {
        return right.getText().toString();
    }

    public SuperTextView setRightTvDrawableRight(Drawable drawable) {
        right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    /** The left icon; shown from the first time it is asked for. */
    public ImageView getLeftIconIV() {
        leftIcon.setVisibility(View.VISIBLE);
        return leftIcon;
    }
}
