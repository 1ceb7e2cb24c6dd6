package com.mellario.pandora.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflateUtil {
    /**
     * Each thread gets its own Deflater, because one instance must not be shared across threads.
     */
    private static ThreadLocal<Deflater> deflaterCache = new ThreadLocal<Deflater>();
    private static ThreadLocal<Inflater> inflaterCache = new ThreadLocal<Inflater>();
    /**
     * 压缩
     * 
     * @param data
     *            待压缩数据
     * @return byte[] 压缩后的数据
     */
    public static byte[] compress(byte[] data) {
        // A null input gives an empty array rather than null.
        byte[] output = new byte[0];
        if(data != null){
            Deflater compresser = deflaterCache.get();
            if(compresser == null) {
                compresser = new Deflater(Deflater.DEFAULT_COMPRESSION);
                deflaterCache.set(compresser);
            }
            compresser.setInput(data);
            compresser.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                // Output comes in 1 KB chunks until the stream is finished.
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
            } finally {
                // Reset lets the cached Deflater take the next input on this thread.
                compresser.reset();
            }
        }
        return output;
    }
}
