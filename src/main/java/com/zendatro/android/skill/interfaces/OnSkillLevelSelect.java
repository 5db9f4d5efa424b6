/*
 * Callback that hands one UserSkillEntity to its implementer.
 */
package com.zendatro.android.skill.interfaces;

import com.zendatro.android.skill.entities.UserSkillEntity;

public interface OnSkillLevelSelect {
    void onLevelSelect(UserSkillEntity userSkillsHomeItem);
}
