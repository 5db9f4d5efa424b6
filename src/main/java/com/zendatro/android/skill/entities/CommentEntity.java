/*
 * A review with a title, text, an integer rate, an update time and the user_source entity.
 */
package com.zendatro.android.skill.entities;

public class CommentEntity {

    public String title;
    public String description;
    public int rate;
    public String update_at;
    public String url;
    public UserDetailEntity user_source;

}
