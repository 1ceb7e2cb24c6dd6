/*
 * Pairs a decoded value with the bytes left unread, so the next field can be decoded from the
 * remainder.
 */
package com.mellario.commons.codec.bean.bytebean.core;

/**
 * 解码结果与剩余的字节
 */
public class DecResult {

    private final Object value;
    private final byte[] remainBytes;

    public DecResult(Object value, byte[] remainBytes) {
        this.value = value;
        this.remainBytes = remainBytes;
    }

    public Object getValue() {
        return value;
    }

    public byte[] getRemainBytes() {
        return remainBytes;
    }
}
