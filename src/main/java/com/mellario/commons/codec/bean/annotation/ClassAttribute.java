/*
 * Names the element class of a list field; getValueType returns it ahead of any TLVAttribute type.
 */
package com.mellario.commons.codec.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列表字段的元素类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ClassAttribute {

    Class<?> clazz();
}
