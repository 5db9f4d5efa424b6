/*
 * A success flag, a message, and a data block with a URL and a payment.
 */
package com.zendatro.android.skill.entities;

public class RequestPayEntity {
    public boolean success;
    public String msg;
    public Data data;

    public class Data {
        public String url;
        public PaymentEntity payment;
    }
}
