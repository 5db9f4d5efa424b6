/*
 * An image record with an id, a name, a URL and an image string.
 */
package com.zendatro.android.skill.entities;

public class ImageEntity {
    public int id;
    public String name;
    public String url;
    public String image;
}
