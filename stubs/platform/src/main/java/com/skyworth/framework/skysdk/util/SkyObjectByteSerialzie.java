package com.skyworth.framework.skysdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Stand-in for the TV SDK's object/bytes converter, using Java serialization; null on failure. */
public class SkyObjectByteSerialzie {

    public static byte[] toBytes(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(obj);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T toObject(byte[] bytes, Class<T> clazz) {
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            Object obj = in.readObject();
            return clazz.isInstance(obj) ? clazz.cast(obj) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
