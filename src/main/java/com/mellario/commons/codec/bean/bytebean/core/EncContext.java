/*
 * Immutable bundle handed to an encoder: the object to encode, its class and the field descriptor.
 */
package com.mellario.commons.codec.bean.bytebean.core;

/**
 * 编码上下文
 */
public class EncContext {

    private final Object encObject;
    private final Class<?> encClass;
    private final ByteFieldDesc fieldDesc;

    public EncContext(Object encObject, Class<?> encClass, ByteFieldDesc fieldDesc) {
        this.encObject = encObject;
        this.encClass = encClass;
        this.fieldDesc = fieldDesc;
    }

    public Object getEncObject() {
        return encObject;
    }

    public Class<?> getEncClass() {
        return encClass;
    }

    public ByteFieldDesc getFieldDesc() {
        return fieldDesc;
    }

    /**
     * 定长字段的编解码器; 报文只有TLV字段, 没有注册定长编解码器, 所以为null
     */
    public ByteFieldCodec getCodecOf(FieldCodecCategory category) {
        // Gives null for every category, as DecContext does, so no nested codec is reachable from
        // here.
        return null;
    }
}
