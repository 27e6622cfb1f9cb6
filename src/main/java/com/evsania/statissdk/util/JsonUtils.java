package com.evsania.statissdk.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON工具
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
