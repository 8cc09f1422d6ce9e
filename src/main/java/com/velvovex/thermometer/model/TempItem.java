/*
 * One temperature record whose fields mirror the t_temp columns date, time, name and tempvalue.
 */
package com.velvovex.thermometer.model;

public class TempItem {
    public String date = "";
    public String time = "";
    public String name = "";
    public double temp = 0; // temp value
}
