/*
 * Phone lookup response; the constructors create data and data.phone, and both phone strings
 * default to empty, so data.phone.mobile is non-null on a fresh instance. Map.callPhone dials that
 * mobile number.
 */
package com.zendatro.android.skill.entities;

public class PhoneEntity {
    public boolean success;
    public String msg;
    public Data data;

    public PhoneEntity() {
        data = new Data();
    }

    public class Data {
        public Phone phone;

        public Data() {
            phone = new Phone();
        }
    }

    public class Phone {
        public String phone = "";
        public String mobile = "";
    }
}
