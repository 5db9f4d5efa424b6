/*
 * A city with a title, a map point and a flag marking the default city.
 */
package com.zendatro.android.skill.entities;

public class CityEntity {
    public boolean is_default;

    public String title;
    public PointEntity point;
}
