/*
 * The same fields as a degree record, plus a getter that returns the degree string.
 */
package com.zendatro.android.skill.entities;

public class EducationEntity {
    public int id;
    public String degree;
    public String url;

    public String getDegree() {
        return degree;
    }
}
