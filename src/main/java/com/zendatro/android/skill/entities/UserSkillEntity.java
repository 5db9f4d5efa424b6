/*
 * Links a user id to a skill with a level, an expiry and an active flag; select_by_user starts
 * false.
 */
package com.zendatro.android.skill.entities;

public class UserSkillEntity {
    public int user;
    public SkillEntity skill;
    public int level;
    public String expire_at;
    public boolean is_active;
    public boolean select_by_user = false;

}
