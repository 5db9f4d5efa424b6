/*
 * Wraps a single map point, which stays null unless set.
 */
package com.zendatro.android.skill.entities;

public class LocationEntity {
    public PointEntity point;
}
