/*
 * Maps a field to a fixed-length descriptor; every field gets null here, so BeanCodecUtil collects
 * no descriptors.
 */
package com.mellario.commons.codec.bean.bytebean;

import com.mellario.commons.codec.bean.bytebean.core.ByteFieldDesc;

import java.lang.reflect.Field;

/**
 * 字段到定长字段描述的映射; 报文的字段均为TLV字段(@TLVAttribute), 不是定长字段
 */
public class ByteFieldToDesc {

    /**
     * @return 定长字段的描述, 非定长字段为null
     */
    public ByteFieldDesc toDesc(Field field) {
        return null;
    }
}
