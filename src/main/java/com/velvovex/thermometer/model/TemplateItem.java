/*
 * Holds a success flag, a message and a list of Data entries carrying a category ID, name and
 * description; the list is created empty, so getDataList never starts out null.
 */
package com.velvovex.thermometer.model;

import java.util.ArrayList;

public class TemplateItem {

    public static class Data {
        public int CategoryID;
        public String CategoryName;
        public String Description;
    }

    private Boolean success;
    private String message;
    private ArrayList<Data> data = new ArrayList<Data>();

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Data> getDataList() {
        return data;
    }
}
