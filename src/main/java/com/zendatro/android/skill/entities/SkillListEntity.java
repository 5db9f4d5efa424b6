/*
 * One page of skills with a total count and next and previous links; results starts empty.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class SkillListEntity {
    public int count;
    public String next;
    public String previous;

    public ArrayList<SkillEntity> results=new ArrayList<>();
}
