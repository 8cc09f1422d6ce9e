/*
 * Holds a server reply as Gson fills it, with fields named after JSON keys such as success and
 * Mobile. Data is also the shape of the current_user entry that AccountTest reads back.
 */
package com.velvovex.thermometer.model;

public class LoginItem {

    public static class Data {
        public int UserID;
        public String LoginID;
        public String UserName;
        public String Mobile;
        public String Password;
    }

    private Boolean success;
    private String message;
    private Data data;

    /**
     * Unboxes success, so a null value throws NullPointerException.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
