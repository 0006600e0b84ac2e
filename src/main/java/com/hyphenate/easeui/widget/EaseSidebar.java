/*
 * Draws the 27 index labels in equal horizontal bands and turns a touch's height into a label.
 * Touch handling finds that label's section in the attached ListView's adapter and selects the
 * section's first row. setListView must be called before touches have any effect. A header wrapper
 * around the adapter is looked through, and header rows are added to the position.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 字母索引条: touching a letter scrolls the ListView to the first row of that letter's section
 * (the adapter must be a SectionIndexer).
 */
public class EaseSidebar extends View {
    /**
     * The order of this array sets both the drawing rows and the touch mapping, so the two always
     * agree.
     */
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public EaseSidebar(Context context) {
        this(context, null);
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets height/27; label i sits on the bottom of its band. At a height of 540 px
        // the bands are 20 px, so "A" sits at y 20 and "#" at y 540.
        float height = (float) getHeight() / LETTERS.length;
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // y over height times 27: a touch at y 270 of 540 gives 13.5, which truncates to
                // 13, "N"; a drag past either end is clamped to "A" or "#".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                if (index < 0) {
                    index = 0;
                } else if (index > LETTERS.length - 1) {
                    index = LETTERS.length - 1;
                }
                scrollToLetter(LETTERS[index]);
                // Returning true for every action keeps the whole gesture coming to this view, so
                // moving the finger keeps scrolling.
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the list to the first row of the section whose name is the letter; does nothing when
     * there is no such section.
     */
    private void scrollToLetter(String letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // A list with header views wraps its adapter, and only the inner adapter can be the
        // SectionIndexer.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Sections are compared by their text, so any section object whose string matches the
            // label works.
            if (letter.equals(String.valueOf(sections[i]))) {
                // getPositionForSection counts only the inner adapter's rows, so the header count
                // shifts it to the list's real position.
                listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
