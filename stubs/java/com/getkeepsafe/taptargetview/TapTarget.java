// Stand-in for TapTargetView (not served by any registry): a view to point out, with a title and a description.
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {
    public final View view;
    public final String title;
    public final String description;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        if (view == null)
            throw new IllegalArgumentException("Given null view to target");
        return new TapTarget(view, title, description);
    }
}
