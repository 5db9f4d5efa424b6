/*
 * A payment with its status, uuid, bank reference, method and order, and URLs for paying and
 * cancelling.
 */
package com.zendatro.android.skill.entities;

public class PaymentEntity {
    public String url;
    public String date;
    public String status;
    public String url_pay;
    public String url_pay_cancel;
    public String uuid;
    public MethodEntity method;
    public String bank_reference;
    public OrderEntity order;



}
