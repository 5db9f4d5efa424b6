/*
 * One page of destination users with a total count and next and previous links; results starts
 * empty.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class UserDestinationListEntity {
    public int count;
    public String next;
    public String previous;

    public ArrayList<UserDestination> results = new ArrayList<>();
}
