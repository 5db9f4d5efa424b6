/*
 * A destination user with an update time and a URL.
 */
package com.zendatro.android.skill.entities;

public class UserDestination {
    public UserDetailEntity user_destination;
    public String update_at;
    public String url;
}
