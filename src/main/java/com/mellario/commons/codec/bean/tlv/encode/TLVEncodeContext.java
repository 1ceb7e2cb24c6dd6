/*
 * Immutable pair of the class whose TLV fields are encoded and the field being encoded;
 * BeanTLVEncoder reads only the class.
 */
package com.mellario.commons.codec.bean.tlv.encode;

import java.lang.reflect.Field;

/**
 * 编码一个类型时的上下文
 */
public class TLVEncodeContext {

    private final Class<?> valueClass;
    private final Field field;

    public TLVEncodeContext(Class<?> valueClass, Field field) {
        this.valueClass = valueClass;
        this.field = field;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }

    public Field getField() {
        return field;
    }
}
