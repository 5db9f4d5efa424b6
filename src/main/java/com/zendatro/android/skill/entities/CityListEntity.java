/*
 * One page of cities with a total count and next and previous links; results starts empty.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class CityListEntity {
    public int count;
    public String next;
    public String previous;
    public ArrayList<CityEntity> results = new ArrayList<>();
}
