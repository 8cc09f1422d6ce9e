/*
 * Holds a reply with a success flag, a message, an isneedreplace flag and a file path; the private
 * fields have only getters.
 */
package com.velvovex.thermometer.model;

public class AdItem {

    private Boolean success;
    private String message;
    private Boolean isneedreplace;
    private String filepath;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean getIsneedreplace() {
        return isneedreplace;
    }

    public String getFilepath() {
        return filepath;
    }
}
