/*
 * Single no-argument callback, onLoad, for implementers to run when it is invoked.
 */
package com.zendatro.android.skill.interfaces;

public interface OnDataLoad {
    public void onLoad();
}
