/*
 * Single-method callback that hands one MsgBox.MsgResult to its implementer.
 */
package com.zendatro.android.skill.interfaces;

import com.zendatro.android.skill.Classes.MsgBox;

public interface MsgBoxEvent {
    void onAnswerMsgBox(MsgBox.MsgResult result);
}
