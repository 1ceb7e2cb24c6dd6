/*
 * Big-endian byte helpers used by the TLV encoder and decoders: joining arrays, and turning
 * numbers into and out of fixed-size byte arrays.
 */
package com.mellario.commons.codec.util;

/**
 * 字节工具, 数值为大端序
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * 顺序拼接, null视为空; 全为null时返回null
     */
    public static byte[] union(byte[]... arrays) {
        int length = 0;
        boolean any = false;
        for (byte[] array : arrays) {
            if (array != null) {
                length += array.length;
                any = true;
            }
        }
        // A non-null empty array still counts and gives a zero-length result; {01} plus null plus
        // {02 03} gives {01 02 03}.
        if (!any) {
            return null;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, pos, array.length);
                pos += array.length;
            }
        }
        return result;
    }

    public static byte[] toBytes(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            // Writes the lowest byte last: 258 with size 4 gives 00 00 01 02, and a smaller size
            // drops the high bytes.
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    public static long toLong(byte[] bytes, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            // The mask stops sign extension, so byte 0xFF adds 255, not -1.
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }
}
