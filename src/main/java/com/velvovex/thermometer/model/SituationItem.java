/*
 * Holds a success flag, a message and a list of Data entries, each with an image source, a name,
 * lower and upper temperature bounds, two notify flags and an order number; the list is created
 * empty.
 */
package com.velvovex.thermometer.model;

import java.util.ArrayList;

public class SituationItem {

    public static class Data {
        public String ImgSrc;
        public String SituationName;
        public double TemperatureBottom;
        public double TemperatureTop;
        public boolean msgNoify;
        public boolean ringNotify;
        public int OrderNo;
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
