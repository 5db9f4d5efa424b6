/*
 * A success flag, a message and a nested online flag in data.
 */
package com.zendatro.android.skill.entities;

public class OnlineEntity {
    public boolean success;
    public String msg;
    public Data data;

    public class Data {
        public boolean is_online;
    }
}
