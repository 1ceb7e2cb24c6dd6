/*
 * Deletes a file or a whole directory tree.
 */
package com.mellario.appstore.acache.utils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 删除文件或目录(连同其内容)
     *
     * @return 删除后路径不存在
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or an unreadable directory, so only the node itself
        // is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Success means deleted now or already absent; a child that can't be deleted keeps its
        // directory, which then returns false.
        return file.delete() || !file.exists();
    }
}
