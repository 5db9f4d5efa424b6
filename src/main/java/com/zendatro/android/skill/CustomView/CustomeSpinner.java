/*
 * A spinner that tells its own item-selected listener whether each selection came from the user's
 * pick in the popup or from code. A tap sets opened, and the popup's pick then arrives through
 * setSelection(int), which stores that position as userPosition. The wrapped listener compares
 * each reported position with userPosition to set fromUser. The reported field drops repeated
 * reports of one position until a new selection, a new adapter or a nothing-selected call resets
 * it. Code should select through programmaticallySetPosition or the two-argument setSelection,
 * which always clear the user mark.
 */
package com.zendatro.android.skill.CustomView;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

public class CustomeSpinner extends AppCompatSpinner {

    // a tap opened the popup: its pick comes back through setSelection(int)
    private boolean opened;
    // the position the popup picked last, -1 after a selection by code
    private int userPosition = -1;
    // the position already reported since the last selection (Robolectric's shadow reports setSelection twice)
    private int reported = -1;

    public CustomeSpinner(Context context) {
        super(context);
    }

    public CustomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        opened = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus clears opened, so a popup closed without a pick cannot make a
        // later setSelection(int) from code count as the user's.
        if (hasWindowFocus)
            opened = false;
    }

    @Override
    public void setSelection(int position) {
        // Only the first one-argument call after a tap counts as a user pick, because opened is
        // spent here; without a tap userPosition becomes -1 and fromUser is false.
        userPosition = opened ? position : -1;
        opened = false;
        reported = -1;
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        userPosition = -1;
        opened = false;
        reported = -1;
        super.setSelection(position, animate);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        reported = -1;
        super.setAdapter(adapter);
    }

    public void programmaticallySetPosition(int position, boolean animate) {
        setSelection(position, animate);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // A null listener clears the one on the base class instead of wrapping null.
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Two onItemSelected(2) calls after one selection reach the listener once; the
                // second is dropped because reported already holds 2.
                if (position == reported)
                    return;
                reported = position;
                listener.onItemSelected(parent, view, position, id, position == userPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                reported = -1;
                listener.onNothingSelected(parent);
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean fromUser);

        void onNothingSelected(AdapterView<?> parent);
    }
}
