/*
 * An order with a title, a status, integer costs and discount, and URLs for the coupon, the pay
 * request and itself.
 */
package com.zendatro.android.skill.entities;

public class OrderEntity {
    public String title;
    public int total_cost;
    public String status;
    public int discount;
    public int total_cost_order;
    public String url_coupon;
    public String url_request_pay;
    public String url;
}
