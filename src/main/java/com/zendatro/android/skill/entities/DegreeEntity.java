/*
 * A degree record made of an id, the degree text and a URL.
 */
package com.zendatro.android.skill.entities;

public class DegreeEntity {
    public int id;
    public String degree;
    public String url;
}
