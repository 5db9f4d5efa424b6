/*
 * One page of notifications with a total count and next and previous links; results starts empty.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class NotificationListEntity {
    public String next;
    public String previous;
    public int count;
    public ArrayList<NotificationEntity> results=new ArrayList<>();
}
