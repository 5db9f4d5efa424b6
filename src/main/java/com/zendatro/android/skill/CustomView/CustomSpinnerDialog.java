/*
 * Shows a list dialog of the given strings and reports the tapped index and string to an optional
 * OnDialogAnswer, with null as the third argument; the list itself must be non-null.
 */
package com.zendatro.android.skill.CustomView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zendatro.android.skill.interfaces.OnDialogAnswer;

import java.util.ArrayList;

public class CustomSpinnerDialog {

    public void Show(Activity activity, final ArrayList<String> items, final OnDialogAnswer answer) {
        new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (answer != null)
                            answer.onAnswer(which, items.get(which), null);
                    }
                })
                .show();
    }
}
