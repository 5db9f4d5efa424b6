/*
 * A help article with a title, a short description, the content, a datetime and a URL.
 */
package com.zendatro.android.skill.entities;

public class HelpEntity {
    public int id;
    public String title;
    public String short_description;
    public String content;
    public String datetime;
    public String url;
}
