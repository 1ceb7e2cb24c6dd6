/*
 * Null-tolerant comparison and equality helpers.
 */
package com.mellario.appstore.acache.utils;

import java.util.Arrays;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * 比较两个值: null最小; Comparable按其顺序, 字节数组按字节序, 其余按哈希值
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable) {
            // Only a's Comparable is used; if b's type doesn't match, compareTo may throw
            // ClassCastException.
            return ((Comparable) a).compareTo(b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            byte[] x = (byte[]) a;
            byte[] y = (byte[]) b;
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                if (x[i] != y[i]) {
                    // Signed byte difference; e.g. {1,2} vs {1,5} gives 2 - 5 = -3, and {1} vs
                    // {1,0} falls through to the length difference, -1.
                    return x[i] - y[i];
                }
            }
            return x.length - y.length;
        }
        // Hash order only, so distinct objects with equal hashes compare as 0.
        return Integer.compare(a.hashCode(), b.hashCode());
    }

    /**
     * 两个值相等, 数组按内容比较
     */
    public static boolean isEquals(Object a, Object b) {
        // Wrapping both in one-element arrays lets deepEquals handle nulls and compare nested
        // arrays by content.
        return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
    }
}
