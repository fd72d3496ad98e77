/*
 * Joins a parameter map into the text that CommonCons.getSign hashes.
 */
package com.weltanor.libs.utils;

import java.util.Map;
import java.util.TreeMap;

public class SortParams {

    /**
     * 按key升序拼接成 k1=v1&k2=v2
     */
    public static String sortParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so uppercase sorts before lowercase: {b=2, B=3,
        // a=1} gives B=3&a=1&b=2. Values are not URL-encoded, and an empty map gives an empty
        // string.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
