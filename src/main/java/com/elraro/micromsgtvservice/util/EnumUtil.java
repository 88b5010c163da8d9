/*
 * Looks up the SkyworthKey constant whose name exactly matches the given string, case included. It
 * returns null and logs the exception message when no constant matches or the name is null, so
 * callers must check for null.
 */
package com.elraro.micromsgtvservice.util;

import android.util.Log;

import com.skyworth.framework.skycommondefine.SkyworthKeyMap;

public class EnumUtil {
    public static SkyworthKeyMap.SkyworthKey getSkyworthKey(String key) {
    	SkyworthKeyMap.SkyworthKey skeyKey = null;
    	try {
			skeyKey = Enum.valueOf(SkyworthKeyMap.SkyworthKey.class, key);
		} catch (Exception e) {
			Log.i("~~~", "hs " + e.getMessage());
		}
        return skeyKey;
    }
}
