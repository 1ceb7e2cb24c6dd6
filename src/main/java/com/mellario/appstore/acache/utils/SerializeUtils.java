/*
 * Reads and writes one object per file with Java serialization, logging failures instead of
 * throwing.
 */
package com.mellario.appstore.acache.utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与文件之间的Java序列化
 */
public final class SerializeUtils {

    private static final String TAG = "SerializeUtils";

    private SerializeUtils() {
    }

    /**
     * @return 读出的对象, 文件不存在或读取失败时为null
     */
    public static Object deserialization(String path) {
        // try-with-resources closes the stream on every path; any failure, including a missing
        // file or an unknown class, gives null.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "deserialization " + path + " failed:" + e);
            return null;
        }
    }

    public static void serialization(String path, Object obj) {
        // The file is created or truncated before writing, so a failed write can leave it partial.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(obj);
        } catch (Exception e) {
            Log.w(TAG, "serialization " + path + " failed:" + e);
        }
    }
}
