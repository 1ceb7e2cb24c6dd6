/*
 * Turns the value part of one TLV entry, of the given length, into an object.
 */
package com.mellario.commons.codec.bean.tlv.decode;

/**
 * 一个TLV值的解码器
 */
public interface TLVDecoder {

    Object decode(int length, byte[] bytes, TLVDecodeContext context);
}
