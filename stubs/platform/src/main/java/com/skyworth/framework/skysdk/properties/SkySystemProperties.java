package com.skyworth.framework.skysdk.properties;

/**
 * Stand-in for the TV's system properties: getProperty(key) reads the JVM system property of the
 * same name (e.g. -Dthird.get.mac=...), "" when unset, as the TV does.
 */
public class SkySystemProperties {

    public static String getProperty(String key) {
        return System.getProperty(key, "");
    }
}
