/*
 * Callback taking one string, named nextLink, when onLoad is invoked.
 */
package com.zendatro.android.skill.interfaces;

public interface OnLazyLoad {
    public void onLoad(String nextLink);
}
