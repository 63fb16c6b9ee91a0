package com.galtania.utils;

/**
 * UUIDs of the meter's characteristics. The old meter (4 services) notifies on HEART_RATE_MEASUREMENT
 * and takes commands on HEART_RATE_MEASUREMENT2; other meters use 3/4, or 5/6 for the new protocol.
 */
public class SampleGattAttributes {
    /**
     * Each is a 16-bit UUID written out in full on the Bluetooth base UUID.
     */
    public static String HEART_RATE_MEASUREMENT = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT2 = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT3 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT4 = "0000ffe2-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT5 = "0000ffe4-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT6 = "0000ffe9-0000-1000-8000-00805f9b34fb";
    /**
     * The standard Client Characteristic Configuration descriptor, written to turn notifications
     * on or off.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
