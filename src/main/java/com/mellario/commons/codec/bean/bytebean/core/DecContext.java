/*
 * Immutable bundle handed to a decoder: the input bytes, the target class, the object that owns
 * the field, and the field's descriptor.
 */
package com.mellario.commons.codec.bean.bytebean.core;

/**
 * 解码上下文
 */
public class DecContext {

    private final byte[] decBytes;
    private final Class<?> decClass;
    private final Object decOwner;
    private final ByteFieldDesc fieldDesc;

    public DecContext(byte[] decBytes, Class<?> decClass, Object decOwner, ByteFieldDesc fieldDesc) {
        this.decBytes = decBytes;
        this.decClass = decClass;
        this.decOwner = decOwner;
        this.fieldDesc = fieldDesc;
    }

    public byte[] getDecBytes() {
        return decBytes;
    }

    public Class<?> getDecClass() {
        return decClass;
    }

    public Object getDecOwner() {
        return decOwner;
    }

    public ByteFieldDesc getFieldDesc() {
        return fieldDesc;
    }

    /**
     * 定长字段的编解码器; 报文只有TLV字段, 没有注册定长编解码器, 所以为null
     */
    public ByteFieldCodec getCodecOf(FieldCodecCategory category) {
        // Returns null for every category, so a caller looking up a nested codec must handle an
        // absent result.
        return null;
    }
}
