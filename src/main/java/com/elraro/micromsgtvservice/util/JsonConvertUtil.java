/*
 * Thin wrappers over fastjson that parse a JSON string into one object or a typed list, and write
 * an object back to a JSON string.
 */
package com.elraro.micromsgtvservice.util;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

public class JsonConvertUtil {

    public static Object jsonToObject(String jsonStr, Class<?> tClass, Map<String,Class<?>> classMap) {
        // Parsing is driven by tClass alone, and the result is returned typed as Object.
        return JSON.parseObject(jsonStr,tClass);
    }
    
    public static <T> List<T> jsonToList(String jsonStr, Class<T> tClass) {
        return JSON.parseArray(jsonStr, tClass);
    }
    
    public static String beanToJsonStr(Object obj) {
        return JSON.toJSONString(obj);
    }
}
