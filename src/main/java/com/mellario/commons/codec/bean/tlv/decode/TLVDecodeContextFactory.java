package com.mellario.commons.codec.bean.tlv.decode;

import java.lang.reflect.Field;

/**
 * Creates a decode context for a type, or for one field of it.
 */
public interface TLVDecodeContextFactory {

    /**
     * @param valueClass 解码的类型
     * @param field 值所属的字段, 解码整个Bean时为null
     */
    TLVDecodeContext createDecodeContext(Class<?> valueClass, Field field);
}
