/*
 * Compresses byte arrays with java.util.zip.Deflater and reuses one compressor per thread through
 * a ThreadLocal. compress supplies the whole input and marks it finished. It then drains the
 * output in 1 KB chunks until the Deflater reports finished, and finally resets it for the next
 * call on that thread.
 */
package com.mellario.pandora.signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflateUtil {
    /**
     * Filled lazily by compress, so each thread gets its own Deflater and never shares one with
     * another thread.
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
        // A null input returns this empty array, never null.
        byte[] output = new byte[0];
        if(data != null){
            Deflater compressor = deflaterCache.get();
            if(compressor == null) {
                compressor = new Deflater(Deflater.DEFAULT_COMPRESSION);
                deflaterCache.set(compressor);
            }
            compressor.setInput(data);
            compressor.finish();
            // The initial capacity equals the input length, and the stream grows if the compressed
            // output is larger.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[1024];
            while (!compressor.finished()) {
                int i = compressor.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException e) {
            } finally {
                // Without this reset, finished() would stay true on the cached Deflater, and the
                // next call on this thread would skip the loop and return empty output.
                compressor.reset();
            }
        }
        return output;
    }
}
