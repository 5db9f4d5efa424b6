/*
 * A success flag, a message and a data block holding an order.
 */
package com.zendatro.android.skill.entities;

public class OrderSkillEntity {
    public boolean success;
    public String msg;
    public Data data;

    public class Data {
        public OrderEntity order;
    }
}
