/*
 * Resolves GATT UUID strings to display names through a static table filled once when the class
 * loads. Lookups need the exact lowercase string used as a key, and an absent or null UUID yields
 * the fallback name. It also exposes parsed UUID constants for a notify characteristic and its
 * service.
 */
package com.bd.ble;

import java.util.HashMap;
import java.util.UUID;

/**
 * This class includes a small subset of standard GATT attributes for demonstration purposes.
 */
public class SampleGattAttributes {
    private static HashMap<String, String> attributes = new HashMap();
    public static String HEART_RATE_MEASUREMENT = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002a00-0000-1000-8000-00805f9b34fb";

    /**
     * Parsed once at class initialisation, so later reassigning the public HEART_RATE_MEASUREMENT
     * string does not change UUID_NOTIFY.
     */
    public final static UUID
    UUID_NOTIFY   = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT),
    UUID_SERVICE  = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    
    static {
        // Sample Services.
        attributes.put("00001800-0000-1000-8000-00805f9b34fb", "vivo service");
        // Sample Characteristics.
        attributes.put("00002a00-0000-1000-8000-00805f9b34fb", "vivo char1");
        attributes.put("00002a01-0000-1000-8000-00805f9b34fb", "vivo char2");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }

    public static String lookup(String uuid) {
        String name = attributes.get(uuid);
        return name == null ? "unknown" : name;
    }
}
