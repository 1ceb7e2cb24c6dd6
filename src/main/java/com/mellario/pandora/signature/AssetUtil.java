/*
 * Reads two bundled assets through the app's AssetManager: "mellario_a" as a UTF-8 string and
 * "mellario_b" as a big-endian 4-byte integer. Both methods size a buffer from available() and do
 * one read into it. On an empty asset or a read error they fall back to a default value, null for
 * the string and 0 for the integer. readInt only delegates to decodeInt.
 */
package com.mellario.pandora.signature;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /**
     * 获取入口类
     * 
     * @return
     */
    public static String readAssetString(Context context) {
        // Assumes available() covers the whole asset and a single read() fills the buffer. The
        // stream is closed on every path.
        try (InputStream myInput = context.getAssets().open("mellario_a")) {
            byte[] buffer = null;
            if (myInput.available() != 0) {
                buffer = new byte[myInput.available()];
                myInput.read(buffer);
                return new String(buffer, "utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the asset reports no available bytes or when opening or reading throws an
        // IOException, so callers must handle null.
        return null;
    }

    /**
     * 获取渠道编号
     * 
     * @return
     */
    public static int readAssetInt(Context context) {
        InputStream myInput = null;
        byte[] buffer = null;
        try {
            // The stream is closed in the finally block below, even when available() or read()
            // throws.
            myInput = context.getAssets().open("mellario_b");
            int availableLength = myInput.available();
            if (availableLength > 0) {
                buffer = new byte[availableLength];
                myInput.read(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myInput != null)
                try {
                    myInput.close();
                } catch (IOException e) {
                }
        }
        // An empty asset or a failed open leaves buffer null, which yields 0. Only the first four
        // bytes are decoded, and any further bytes are ignored.
        return buffer != null ? readInt(buffer, 0) : 0;
    }

    private static int readInt(byte[] buf, int offset) {
        return decodeInt(buf, offset);
    }

    // 按大端序读取4字节整数
    private static int decodeInt(byte[] buf, int offset) {
        // Each shifted byte is masked so that the sign extension of negative bytes cannot reach
        // higher bits. For example, bytes 0x00 0x00 0x01 0xFF give 256 + 255 = 511. Adding works
        // like OR because the masks never overlap. The buffer must hold at least offset + 4 bytes.
        return ((buf[offset] << 24) & 0xff000000)
                + ((buf[offset + 1] << 16) & 0xff0000)
                + ((buf[offset + 2] << 8) & 0xff00)
                + (buf[offset + 3] & 0xff);
    }

}
