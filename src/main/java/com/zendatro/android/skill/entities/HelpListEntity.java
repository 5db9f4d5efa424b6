/*
 * One page of help articles with a total count and next and previous links; results starts empty.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class HelpListEntity {
    public int count;
    public String next;
    public String previous;

    public ArrayList<HelpEntity> results = new ArrayList<>();
}
