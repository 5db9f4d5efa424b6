/*
 * A skill with its category, a price kept as a string and a purchase flag, plus URLs for ordering,
 * adding, removing and listing or mapping its users; getSkillsTitle reads its title.
 */
package com.zendatro.android.skill.entities;

public class SkillEntity {
    public int id;
    public CategoryEntity category;
    public String title;
    public String price;
    public boolean is_buy;
    public String url_order;
    public String url_add;
    public String url_remove;
    public String url_users_list;
    public String url_users_maps;
    public String url_users_gather;
    public String url;

}
