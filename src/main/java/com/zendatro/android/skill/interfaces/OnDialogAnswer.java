/*
 * Callback passing an int type, a String and an arbitrary Object in one call.
 */
package com.zendatro.android.skill.interfaces;

public interface OnDialogAnswer {
    public void onAnswer(int type, String data, Object object);
}
