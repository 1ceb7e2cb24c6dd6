/*
 * Static entry points around one shared BeanCodecSupportTLV instance. decode builds a top-level
 * context with no owner and no field descriptor and casts the decoded value to the requested
 * class; encode builds a context from the object's runtime class. dumpBytesAsHEX formats up to the
 * first 1024 bytes as spaced upper-case hex.
 */
package com.mellario.commons.codec.bean;

import com.mellario.commons.codec.bean.bytebean.core.BeanFieldCodec;
import com.mellario.commons.codec.bean.bytebean.core.DecContext;
import com.mellario.commons.codec.bean.bytebean.core.DecResult;
import com.mellario.commons.codec.bean.bytebean.core.EncContext;

public final class CodecUtils {

    private CodecUtils() {
    }

    public final static BeanFieldCodec CODEC = new BeanCodecSupportTLV();

    @Deprecated
    public static AbsInPacket decode(byte[] decBytes, BeanFieldCodec beanCodec, Class<?> inPktClass) {
        return (AbsInPacket) decode2(decBytes, beanCodec, inPktClass);
    }

    @Deprecated
    public static byte[] encode(AbsOutPacket outPkt, BeanFieldCodec beanCodec) {
        return encode2(outPkt, beanCodec);

    }

    @SuppressWarnings("unchecked")
    private static <T> T decode2(byte[] decBytes, BeanFieldCodec beanCodec, Class<T> inPktClass) {
        DecContext decContext = beanCodec.getDecContextFactory().createDecContext(decBytes, inPktClass, null, null);
        DecResult decResult = beanCodec.decode(decContext);
        // The cast is unchecked; the value is null when the class could not be instantiated.
        return (T) decResult.getValue();
    }

    public static byte[] encode2(Object outPkt, BeanFieldCodec beanCodec) {
        // outPkt must be non-null, since its runtime class is read first.
        EncContext encContext = beanCodec.getEncContextFactory().createEncContext(outPkt, outPkt.getClass(), null);
        return beanCodec.encode(encContext);
    }

    public static byte[] encode(Object obj) {
        return encode2(obj, CODEC);
    }

    public static <T> T decode(byte[] decBytes, Class<T> inPktClass) {
        return decode2(decBytes, CODEC, inPktClass);
    }

    /**
     * 将前1024个字节转换为HEX字符 输出.
     */
    public static String dumpBytesAsHEX(byte[] bytes) {
        String dumpAsHEX = "";
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < 1024 && i < bytes.length; i++) {
            // Masking with 0xff gives 0 to 255, so -1 prints FF; one-digit values get a leading 0,
            // e.g. {10, -1} gives "0A FF " with a trailing space.
            String hex = Integer.toHexString(bytes[i] & 0xff).toUpperCase();
            if (1 == hex.length()) {
                sb.append("0");
            }
            sb.append(hex);
            sb.append(" ");
            count++;
        }
        if (0 != count) {
            dumpAsHEX = sb.toString();
        }
        return dumpAsHEX;
    }

}
