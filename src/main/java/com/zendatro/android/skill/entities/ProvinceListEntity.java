/*
 * One page of provinces with a total count and next and previous links; results starts null.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class ProvinceListEntity {
    public ArrayList<ProvinceEntity> results;
    public int count;
    public String previous;
    public String next;

}
