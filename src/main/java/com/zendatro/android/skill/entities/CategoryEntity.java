/*
 * A category with its URLs; parent is the same type, so categories can nest to any depth.
 */
package com.zendatro.android.skill.entities;

public class CategoryEntity {
    public int id;
    public String title;
    public String url_child;
    public String url_skills;
    public String image;
    public String url;
    public CategoryEntity parent;

}
