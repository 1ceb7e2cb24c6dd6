/*
 * Marks a field as a TLV entry; TLVCodecUtils collects marked fields, and the encoder writes the
 * tag as four big-endian bytes.
 */
package com.mellario.commons.codec.bean.tlv.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TLV字段: tag为其标签; type为TLVAttribute本身时取字段声明的类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TLVAttribute {

    int tag();

    String description() default "";

    Class<?> type() default TLVAttribute.class;
}
