/*
 * Shows an alert dialog with one of three button sets and reports the pressed button to an
 * optional MsgBoxEvent as a MsgResult. YES_NO and RETRY_CANCEL dialogs are not cancellable, so the
 * user must press a button. The OK dialog can be cancelled, and cancelling also reports OK.
 */
package com.zendatro.android.skill.Classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendatro.android.skill.interfaces.MsgBoxEvent;

public class MsgBox {

    public enum MsgButton { OK, YES_NO, RETRY_CANCEL }

    public enum MsgResult { OK, YES, NO, RETRY, CANCEL }

    public static void show(Context context, String msg) {
        // Shortcut for a plain message with only the OK button and no callback.
        show(context, msg, null, MsgButton.OK);
    }

    public static void show(Context context, String msg, final MsgBoxEvent event, MsgButton button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
        // Each case maps its positive button to YES, RETRY or OK and its negative button to NO or
        // CANCEL.
        switch (button) {
            case YES_NO:
                builder.setPositiveButton("بله", answer(event, MsgResult.YES))
                        .setNegativeButton("خیر", answer(event, MsgResult.NO))
                        .setCancelable(false);
                break;
            case RETRY_CANCEL:
                builder.setPositiveButton("تلاش مجدد", answer(event, MsgResult.RETRY))
                        .setNegativeButton("انصراف", answer(event, MsgResult.CANCEL))
                        .setCancelable(false);
                break;
            // Backing out also reports OK, so the callback fires whether the user taps the button
            // or cancels.
            default:
                builder.setPositiveButton("تایید", answer(event, MsgResult.OK))
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (event != null) event.onAnswerMsgBox(MsgResult.OK);
                            }
                        });
        }
        builder.show();
    }

    /**
     * Builds a listener that closes the dialog and then reports the fixed result; with a null
     * event it only closes.
     */
    private static DialogInterface.OnClickListener answer(final MsgBoxEvent event, final MsgResult result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (event != null) event.onAnswerMsgBox(result);
            }
        };
    }
}
