/*
 * Builds the rows of a contact list sorted by initial letter and indexes it by section for a
 * fast-scroll index. The constructor walks the users once, starts a new section whenever a row's
 * letter differs from the one before it, and records each row's section. getView uses those tables
 * to show a letter header only on a section's first row. In picking modes a row click toggles the
 * user in the caller's choiceList, which the adapter edits in place and shares with its owner.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表: one row per user with its section letter. For the picking types (2 add to group,
 * 3 remove from group, 5 add to a call) each row has a check box: existing members are shown
 * checked and cannot be changed, the others go into / out of choiceList (at most count of them
 * for type 5). The other types (1, 4, 6) leave the row click to the list's item listener.
 */
public class EaseContactAdapter extends ArrayAdapter<EaseUser> implements SectionIndexer {
    private static final int TYPE_GROUPADD = 2;
    private static final int TYPE_GROUPDELETE = 3;
    private static final int TYPE_VIDEOADD = 5;

    private final int res;
    private final int type;
    /**
     * Usernames that are already members; they show checked and disabled. A null argument becomes
     * an empty list.
     */
    private final ArrayList<String> existMembers;
    /**
     * Owned by the caller and changed in place by row clicks; entries are matched by username, not
     * by identity.
     */
    private final ArrayList<EaseUser> choiceList;
    /**
     * Upper bound on choiceList's size, applied only for TYPE_VIDEOADD.
     */
    private final int count;
    /**
     * Letters in list order; only neighbouring rows are merged, so an unsorted list can give the
     * same letter twice.
     */
    private final List<String> sections = new ArrayList<>();
    /**
     * Row index where each section starts, parallel to sections.
     */
    private final List<Integer> sectionStarts = new ArrayList<>();
    /**
     * Section index of each row; it has one entry per user.
     */
    private final List<Integer> sectionOfPosition = new ArrayList<>();

    public EaseContactAdapter(Context context, int resource, List<EaseUser> objects, int type,
                              ArrayList<String> existMembers, ArrayList<EaseUser> choiceList, int count) {
        super(context, resource, objects);
        this.res = resource;
        this.type = type;
        this.existMembers = existMembers == null ? new ArrayList<String>() : existMembers;
        this.choiceList = choiceList;
        this.count = count;
        for (int i = 0; i < objects.size(); i++) {
            String letter = letterOf(objects.get(i));
            // For letters A, A, B this gives sections [A, B], sectionStarts [0, 2] and
            // sectionOfPosition [0, 0, 1].
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                sectionStarts.add(i);
            }
            sectionOfPosition.add(sections.size() - 1);
        }
    }

    private static String letterOf(EaseUser user) {
        String letter = user.getInitialLetter();
        // A null or empty letter becomes the empty string, which forms its own section but never
        // shows a header.
        return TextUtils.isEmpty(letter) ? "" : letter;
    }

    private int id(String name) {
        // Resolves view ids by name at run time, so the row layout has to define header, avatar,
        // name and checkbox ids.
        return getContext().getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private boolean isPicking() {
        return type == TYPE_GROUPADD || type == TYPE_GROUPDELETE || type == TYPE_VIDEOADD;
    }

    private boolean isChosen(EaseUser user) {
        for (EaseUser chosen : choiceList) {
            if (chosen.getUsername().equals(user.getUsername())) {
                return true;
            }
        }
        return false;
    }

    private void unChoose(EaseUser user) {
        for (int i = 0; i < choiceList.size(); i++) {
            if (choiceList.get(i).getUsername().equals(user.getUsername())) {
                choiceList.remove(i);
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
        }
        final EaseUser user = getItem(position);
        TextView header = (TextView) convertView.findViewById(id("header"));
        ImageView avatar = (ImageView) convertView.findViewById(id("avatar"));
        TextView name = (TextView) convertView.findViewById(id("name"));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(id("checkbox"));

        String letter = letterOf(user);
        // The header shows only on a section's first row, found by mapping the row to its section
        // and back to that section's start.
        if (!TextUtils.isEmpty(letter) && getPositionForSection(getSectionForPosition(position)) == position) {
            header.setVisibility(View.VISIBLE);
            header.setText(letter);
        } else {
            header.setVisibility(View.GONE);
        }
        name.setText(user.getNickname());
        EaseUserUtils.setUserAvatar(getContext(), user.getAvatar(), user.getNickname(), avatar);

        // Rows that don't pick clear the listener and clickability a recycled picking row may have
        // left, so the ListView's item click listener gets the tap.
        if (!isPicking()) {
            checkBox.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            return convertView;
        }
        checkBox.setVisibility(View.VISIBLE);
        // The box takes no clicks or focus itself; the whole row takes the tap and the box only
        // mirrors the state.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // Computed once per bind; the click listener captures this value.
        final boolean exist = existMembers.contains(user.getUsername());
        checkBox.setEnabled(!exist);
        checkBox.setChecked(exist || isChosen(user));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exist) {
                    return;
                }
                if (isChosen(user)) {
                    unChoose(user);
                    checkBox.setChecked(false);
                } else if (type == TYPE_VIDEOADD && choiceList.size() >= count) {
                    Toast.makeText(getContext(), "会议室已达到最大人数", Toast.LENGTH_LONG).show();
                } else {
                    choiceList.add(user);
                    checkBox.setChecked(true);
                }
            }
        });
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[sections.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no rows every section maps to row 0; an index past the end is clamped to the last
        // section and a negative one to the first.
        if (sectionStarts.isEmpty()) {
            return 0;
        }
        if (sectionIndex >= sectionStarts.size()) {
            sectionIndex = sectionStarts.size() - 1;
        }
        return sectionStarts.get(Math.max(sectionIndex, 0));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Out-of-range positions fall back to section 0.
        if (position < 0 || position >= sectionOfPosition.size()) {
            return 0;
        }
        return sectionOfPosition.get(position);
    }
}
