/*
 * Callback that hands one UserDetailEntity to its implementer through onUserSelected.
 */
package com.zendatro.android.skill.interfaces;

import com.zendatro.android.skill.entities.UserDetailEntity;

public interface OnUserActionListener {
    public void onUserSelected(UserDetailEntity item);
}
