package com.mellario.appstore.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileIOUtils {
    private FileIOUtils() {
        /*
         * Empty Constructor
         */
    }

    /**
     * byte[] read file by file
     * 
     * @param file
     *            file need to read
     * @return return file bytes, return null when the file is missing or some exception occurs
     */
    public static byte[] readFileBytes(File file) {
        // Stays null for a null or missing file or on IOException. An empty file yields an empty
        // array.
        byte[] result = null;

        try {
            if (file != null && file.exists()) {
                InputStream is = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                byte[] b = new byte[1024];
                int n;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((n = is.read(b)) != -1) {
                    baos.write(b, 0, n);
                }
                is.close();
                baos.close();
                result = baos.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

}
