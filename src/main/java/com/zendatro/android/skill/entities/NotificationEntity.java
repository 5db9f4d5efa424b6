/*
 * A notification with a title, text, a read flag, a datetime, a type and URLs for marking it read
 * and for itself.
 */
package com.zendatro.android.skill.entities;

public class NotificationEntity {
    public String title;
    public String description;
    public boolean is_read;
    public String datetime;
    public String url_read;
    public String url;
    public MethodEntity notification_type;
}
