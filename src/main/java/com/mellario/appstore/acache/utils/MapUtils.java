/*
 * Treats a null map the same as an empty one.
 */
package com.mellario.appstore.acache.utils;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
