/*
 * Plain data holder for the registration response, carrying the registered user's name, mobile and
 * device fields.
 */
package com.zendatro.android.skill.restZendatro.EntitiesZendatro;

public class RegisterUserEntity {
    public String first_name;
    public String last_name;
    public String mobile;
    public String device_id;
    public String device_name;

    public Version software_version;

    /**
     * Has the same fields as HomeEntity.Version but is a separate non-static inner class, so the
     * two are not interchangeable types.
     */
    public class Version {
        public int parameter_number;
        public String parameter_name;
        public String update_link;
        public String domain;
        public boolean is_update;
        public boolean is_force_update;
    }
}
