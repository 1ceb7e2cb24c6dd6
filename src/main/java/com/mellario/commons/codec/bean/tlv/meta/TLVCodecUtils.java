/*
 * Reflection helpers for TLV beans: they collect annotated fields across the class hierarchy and
 * work out the type each field's value decodes to.
 */
package com.mellario.commons.codec.bean.tlv.meta;

import com.mellario.commons.codec.bean.annotation.ClassAttribute;
import com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class TLVCodecUtils {

    private TLVCodecUtils() {
    }

    /**
     * 类及其父类中标注了@TLVAttribute的字段, 父类的在前
     */
    public static Field[] getTLVFieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Stops at Object, or at null for interfaces.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(TLVAttribute.class)) {
                    // Made accessible here so the encoder can read private fields.
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            // Prepending each level puts ancestors first. For B extends A, with field b1 on B and
            // a1 on A, B gives [b1], then A makes [a1, b1].
            fields.addAll(0, own);
        }
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * 一个TLV值的类型: 列表取其元素类型(@ClassAttribute), 否则取注解的type或字段类型
     */
    public static Class<?> getValueType(Field field) {
        ClassAttribute element = field.getAnnotation(ClassAttribute.class);
        if (element != null) {
            return element.clazz();
        }
        Class<?> type = field.getAnnotation(TLVAttribute.class).type();
        // The annotation's own class is the default and stands for the declared field type.
        return TLVAttribute.class.equals(type) ? field.getType() : type;
    }
}
