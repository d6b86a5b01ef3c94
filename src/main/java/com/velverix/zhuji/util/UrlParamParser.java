/*
 * Splits a query-like string into a key/value map after removing every occurrence of the scheme
 * text.
 */
package com.velverix.zhuji.util;

import java.util.HashMap;
import java.util.Map;

public class UrlParamParser {

    /**
     * 解析并返回从URL中获取的参数键值对
     * @param rawUrl url
     * @param scheme 解析前从url中去掉的部分
     * @return 参数的map
     */
    public static Map<String, String> parseParams(String rawUrl, String scheme){

        Map<String, String> resultMap = new HashMap<>();

        String[] temp = rawUrl.replace(scheme, "").split("&");

        for (String param: temp){
            String[] parts = param.split("=");
            // A pair without '=' maps to an empty value, text after a second '=' is dropped and a
            // later duplicate key overwrites an earlier one; e.g. "a=1&b&a=3=4" gives a=3 and
            // b="".
            resultMap.put(parts[0], parts.length > 1 ? parts[1] : "");
        }

        return resultMap;
    }
}
