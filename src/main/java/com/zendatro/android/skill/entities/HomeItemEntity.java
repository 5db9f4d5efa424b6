/*
 * One page of user details; Map turns results into its cards and markers, one per entry.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;
import java.util.List;

public class HomeItemEntity {
    public int count;
    public String next;
    public String previous;
    public List<UserDetailEntity> results = new ArrayList<>();
}
