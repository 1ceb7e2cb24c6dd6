/*
 * Collects fixed-length descriptors for a class by asking the injected ByteFieldToDesc about each
 * of its fields.
 */
package com.mellario.commons.codec.bean.bytebean.codec;

import com.mellario.commons.codec.bean.bytebean.ByteFieldToDesc;
import com.mellario.commons.codec.bean.bytebean.core.ByteFieldDesc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 取一个Bean的定长字段描述, 按声明顺序
 */
public class BeanCodecUtil {

    private final ByteFieldToDesc fieldToDesc;

    public BeanCodecUtil(ByteFieldToDesc fieldToDesc) {
        this.fieldToDesc = fieldToDesc;
    }

    public List<ByteFieldDesc> getFieldDesces(Class<?> clazz) {
        List<ByteFieldDesc> desces = new ArrayList<ByteFieldDesc>();
        // Only fields declared on this class itself are checked; superclass fields are not.
        for (Field field : clazz.getDeclaredFields()) {
            ByteFieldDesc desc = fieldToDesc.toDesc(field);
            // Fields mapped to null are skipped, so the mapper shown yields an empty list.
            if (desc != null) {
                desces.add(desc);
            }
        }
        return desces;
    }
}
