/*
 * A province with an id, a title and URLs for its city, shahrak and details.
 */
package com.zendatro.android.skill.entities;

public class ProvinceEntity {
    public int id;
    public String title;
    public String url_city;
    public String url_shahrak;
    public String url_details;

}
