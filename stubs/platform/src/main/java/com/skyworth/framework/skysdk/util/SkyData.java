package com.skyworth.framework.skysdk.util;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Stand-in for the TV SDK's command payload: string key/values, carried as the serialized object.
 * Bytes that are not a serialized SkyData give empty data.
 */
public class SkyData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public SkyData() {
    }

    public SkyData(byte[] bytes) {
        SkyData data = SkyObjectByteSerialzie.toObject(bytes, SkyData.class);
        if (data != null) {
            values.putAll(data.values);
        }
    }

    public void add(String key, String value) {
        values.put(key, value);
    }

    public void add(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public String getString(String key) {
        return values.get(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(values.get(key));
    }

    public byte[] toBytes() {
        return SkyObjectByteSerialzie.toBytes(this);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
