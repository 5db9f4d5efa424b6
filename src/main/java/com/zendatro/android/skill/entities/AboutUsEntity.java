/*
 * About-us data: contact strings default to empty, the point stays null, and socials starts as an
 * empty list.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class AboutUsEntity {
    public String website = "";
    public String address = "";
    public String phone = "";
    public String about_us = "";
    public String image = "";
    public PointEntity point;
    public ArrayList<Socials> socials = new ArrayList<>();

    /**
     * One social link with id, icon, title and link.
     */
    public class Socials {
        public int id;
        public String icon;
        public String title;
        public String link;

    }
}
