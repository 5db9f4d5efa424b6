/*
 * A ViewPager subclass that adds no behaviour, only the constructors used from code and by layout
 * inflation.
 */
package com.zendatro.android.skill.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class KKViewPager extends ViewPager {

    public KKViewPager(Context context) {
        super(context);
    }

    public KKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
