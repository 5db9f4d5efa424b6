/*
 * Callback that delivers one HomeItemEntity through onLoad.
 */
package com.zendatro.android.skill.interfaces;

import com.zendatro.android.skill.entities.HomeItemEntity;

public interface OnUserDataLoad {
    public void onLoad(HomeItemEntity homeItem);
}
