/*
 * One page of education records with a total count and next and previous links; results starts
 * empty.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class EducationListEntity {
    public int count;
    public String next;
    public String previous;

    public ArrayList<EducationEntity> results = new ArrayList<>();
}
