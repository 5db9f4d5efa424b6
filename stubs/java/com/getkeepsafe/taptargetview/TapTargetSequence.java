// Stand-in for TapTargetView (not served by any registry): shows each target's title and description over the activity in turn; a tap moves on.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;

public class TapTargetSequence {
    private final Activity activity;
    private final LinkedList<TapTarget> targets = new LinkedList<>();
    private Listener listener;
    private TapTarget current;
    private TextView overlay;

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... list) {
        Collections.addAll(targets, list);
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (current == null)
            showNext();
    }

    public TextView getOverlay() {
        return overlay;
    }

    public void next() {
        if (current == null)
            return;
        TapTarget last = current;
        removeOverlay();
        if (listener != null)
            listener.onSequenceStep(last, true);
        showNext();
    }

    public boolean cancel() {
        if (current == null)
            return false;
        TapTarget last = current;
        removeOverlay();
        targets.clear();
        if (listener != null)
            listener.onSequenceCanceled(last);
        return true;
    }

    private void showNext() {
        current = targets.poll();
        if (current == null) {
            if (listener != null)
                listener.onSequenceFinish();
            return;
        }
        // The overlay covers the whole content view and shows only the title and description,
        // ignoring the target's view, whereas the library draws a highlight around the target.
        overlay = new TextView(activity);
        overlay.setText(current.title + "\n\n" + current.description);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(18);
        overlay.setGravity(Gravity.CENTER);
        overlay.setPadding(48, 48, 48, 48);
        overlay.setBackgroundColor(0xCC3F51B5);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeOverlay() {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        current = null;
    }
}
