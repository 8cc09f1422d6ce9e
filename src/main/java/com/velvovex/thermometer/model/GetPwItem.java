/*
 * Holds a reply's success flag, message and password in public fields that are also exposed
 * through getters.
 */
package com.velvovex.thermometer.model;

public class GetPwItem {

    public Boolean success;
    public String message;
    public String password;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getPassword() {
        return password;
    }
}
