/*
 * ViewPager whose height follows one chosen child. measureCurrentView stores a view and requests
 * layout; onMeasure then measures that view at its natural height and forces the pager's height to
 * it plus padding. Until a view is set, the normal measurement applies.
 */
package com.zendatro.android.skill.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CustomePager extends ViewPager {

    private View currentView;

    public CustomePager(Context context) {
        super(context);
    }

    public CustomePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentView != null) {
            // UNSPECIFIED lets the child report its full height, e.g. 300 px of content with 10 px
            // top and bottom padding gives an exact 320 px pager.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = currentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void measureCurrentView(View view) {
        currentView = view;
        // Requests a new layout pass so the height is recomputed for the new view.
        requestLayout();
    }
}
