/*
 * User profile parsed from the server's JSON, which updateUserProfile wraps in ResponseObject.
 * Gson binds by field name, so each field name must match its JSON key.
 */
package com.obneno.ring.bizzaroplus.model;

/**
 * The logged-in user as the server keeps it; every field is a string.
 */
public class UserModel {
    private String user_id;
    private String nick_name;
    private String sex;
    private String age;
    private String height;
    private String weight;
    private String steps;
    private String unit;
    private String header_img;

    public String getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getSteps() {
        return steps;
    }

    public String getUnit() {
        return unit;
    }

    public String getHeader_img() {
        return header_img;
    }
}
