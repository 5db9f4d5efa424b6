/*
 * A text view that shows at most three lines ending in an ellipsis until toggle() lifts the limit,
 * and goes back to three lines on the next call; expanded records which state is shown.
 */
package com.zendatro.android.skill.CustomView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zendatro.android.skill.Classes.PV;

public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;
    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The app typeface is skipped in the layout editor and while PV.face_normal is still null,
        // so the view keeps its default typeface.
        if (!isInEditMode() && PV.face_normal != null)
            setTypeface(PV.face_normal);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
    }

    public void toggle() {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
