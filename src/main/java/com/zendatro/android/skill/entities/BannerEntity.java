/*
 * A banner's image, title, link and tap URL as public strings.
 */
package com.zendatro.android.skill.entities;

public class BannerEntity {
    public String url_tap;
    public String banner;
    public String link;
    public String title;
}
