/*
 * Keeps at most one static, non-cancellable progress dialog for the whole app; show replaces any
 * existing dialog unless it is already showing for the same context, and dismiss closes it and
 * forgets it.
 */
package com.zendatro.android.skill.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class Loading {

    private static AlertDialog dialog;
    private static Context owner;

    public static void show(Context context) {
        // Showing twice for the same context does nothing, so nested loads do not stack dialogs,
        // and a single dismiss closes it.
        if (dialog != null && dialog.isShowing() && owner == context) return;
        dismiss();
        // No dialog is built for an activity that is already finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        FrameLayout frame = new FrameLayout(context);
        // 24 dp of padding converted to pixels, e.g. 72 px at density 3.0.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog = new AlertDialog.Builder(context).setView(frame).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        owner = context;
        dialog.show();
    }

    public static void dismiss() {
        if (dialog == null) return;
        // Dismiss can throw if the window is gone; the references are cleared either way.
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        dialog = null;
        owner = null;
    }
}
