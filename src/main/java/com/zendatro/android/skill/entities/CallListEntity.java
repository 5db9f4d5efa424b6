/*
 * One page of user destinations, with a total count, next and previous links, and results starting
 * empty.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class CallListEntity {
    public int count;
    public String next;
    public String previous;
    public ArrayList<UserDestination> results = new ArrayList<>();
}
