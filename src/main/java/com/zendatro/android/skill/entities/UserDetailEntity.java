/*
 * A user profile with contact, location, education, rating and skill data, plus two helpers that
 * format the name and the skill list as strings.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class UserDetailEntity {
    public String uuid;
    public String username;
    public String first_name;
    public String last_name;
    public String email;
    public boolean is_online;
    public String birthdate;
    public String landline_phone;
    public String sex;
    public String last_login;
    public boolean is_new_registered;
    public PointEntity point;
    public String address;
    public String avatar;
    public CityEntity current_city;
    public String invitation_code;
    public String url_call;
    public String url_update;
    public String biography;
    public String website;
    public String major;
    public String university;
    public DegreeEntity degree;
    public PhoneEntity phone;
    /**
     * Map places the marker and measures distance from this point; null means no marker.
     */
    public PointEntity last_point;
    public String url_review;
    public String url_review_add;
    /**
     * Map truncates this to an int for the rating bar.
     */
    public float review_avg;
    public String skill_category;
    public String url_bookmark;
    public boolean is_bookmark;
    public BannerEntity banner;
    public String url;
    public ArrayList<UserSkillEntity> skills;

    /**
     * Joins the names with one space; a null part prints as the text null, so a null first name
     * gives "null X".
     */
    public String getFullName() {
        return this.first_name + " " + this.last_name;
    }

    /**
     * Joins skill titles with "-" and drops the trailing dash, so titles A and B give "A-B"; null
     * or empty skills give "-".
     */
    public String getSkillsTitle() {
        if (skills != null && skills.size() > 0) {
            String str = "";
            for (UserSkillEntity item : skills) {
                str += item.skill.title + "-";
            }
            str = str.substring(0, str.length() - 1);
            return str;
        }

        return "-";
    }
}
