/*
 * Maps value classes to decoders, filled once in the constructor; primitive and boxed int share
 * one decoder, as do primitive and boxed long.
 */
package com.mellario.commons.codec.bean.tlv.decode;

import com.mellario.commons.codec.util.ByteUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 各值类型的解码器: int 4字节, long 8字节(大端序), String为UTF-8, byte[]原样
 */
public class TLVDecoderRepository {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Map<Class<?>, TLVDecoder> decoders = new HashMap<Class<?>, TLVDecoder>();

    public TLVDecoderRepository() {
        TLVDecoder intDecoder = new TLVDecoder() {
            @Override
            public Object decode(int length, byte[] bytes, TLVDecodeContext context) {
                // Reads length bytes big-endian and keeps the low 32 bits, so {0x01,0x00} with
                // length 2 gives 256.
                return (int) ByteUtils.toLong(bytes, length);
            }
        };
        TLVDecoder longDecoder = new TLVDecoder() {
            @Override
            public Object decode(int length, byte[] bytes, TLVDecodeContext context) {
                // Up to 8 bytes fit; a longer length shifts the leading bytes out.
                return ByteUtils.toLong(bytes, length);
            }
        };
        decoders.put(int.class, intDecoder);
        decoders.put(Integer.class, intDecoder);
        decoders.put(long.class, longDecoder);
        decoders.put(Long.class, longDecoder);
        decoders.put(String.class, new TLVDecoder() {
            @Override
            public Object decode(int length, byte[] bytes, TLVDecodeContext context) {
                // Decodes only the first length bytes as UTF-8.
                return new String(bytes, 0, length, UTF8);
            }
        });
        decoders.put(byte[].class, new TLVDecoder() {
            @Override
            public Object decode(int length, byte[] bytes, TLVDecodeContext context) {
                // Returns the given array itself, not a copy, and ignores length.
                return bytes;
            }
        });
    }

    public TLVDecoder getDecoderOf(Class<?> type) {
        // Classes not registered above, such as nested beans or lists, give null.
        return decoders.get(type);
    }
}
