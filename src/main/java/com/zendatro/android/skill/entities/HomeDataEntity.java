/*
 * Home-screen response with a success flag, a message and a data block. The constructor creates
 * data, and Home's constructor creates user, so data and data.user are non-null on a fresh
 * instance.
 */
package com.zendatro.android.skill.entities;

import java.util.ArrayList;

public class HomeDataEntity {
    public boolean success = false;
    public String msg;
    public Home data;

    public HomeDataEntity() {
        data = new Home();
    }

    /**
     * A non-static inner class; notification and sliders start empty, while city stays null unless
     * set.
     */
    public class Home {
        public UserDetailEntity user;
        public int notification_unread_count;
        public String url_about_us;
        public String url_shake;
        public String url_users;
        public ArrayList<CityEntity> city;
        public ArrayList<NotificationEntity> notification = new ArrayList<>();
        public ArrayList<ImageEntity> sliders = new ArrayList<>();

        public Home() {
            user = new UserDetailEntity();
        }
    }
}
