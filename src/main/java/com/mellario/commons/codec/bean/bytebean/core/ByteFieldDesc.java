/*
 * Describes one fixed-length field: its reflective Field, declared type, byte size and
 * owner-dependent type.
 */
package com.mellario.commons.codec.bean.bytebean.core;

import java.lang.reflect.Field;

/**
 * 定长字段的描述
 */
public interface ByteFieldDesc {

    Field getField();

    Class<?> getFieldType();

    /** 以字节计的长度, 不定长时不大于0 */
    int getByteSize();

    /** 按所属对象决定的实际类型, 没有时为null */
    Class<?> getCustomType(Object owner);
}
