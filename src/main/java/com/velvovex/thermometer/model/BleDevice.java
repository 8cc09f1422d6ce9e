/*
 * Plain holder for one reading's serial number, temperature and battery capacity, all kept as
 * strings and set together by the constructor.
 */
package com.velvovex.thermometer.model;

public class BleDevice {

    public String serialNum;
    public String temperature;
    public String batteryCapacity;

    public BleDevice(String serialNum, String temperature, String batteryCapacity) {
        this.serialNum = serialNum;
        this.temperature = temperature;
        this.batteryCapacity = batteryCapacity;
    }
}
