/*
 * Serializes a bean by walking the TLV fields of the context's class, superclass fields first. It
 * reads each field by reflection and appends one tag-length-value entry per value. Entries are
 * joined with ByteUtils.union, so a bean with no non-null values encodes to null rather than to an
 * empty array.
 */
package com.mellario.commons.codec.bean.tlv.encode.encoders;

import com.mellario.commons.codec.bean.TLVException;
import com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute;
import com.mellario.commons.codec.bean.tlv.encode.TLVEncodeContext;
import com.mellario.commons.codec.bean.tlv.encode.TLVEncodeContextFactory;
import com.mellario.commons.codec.bean.tlv.encode.TLVEncoderOfBean;
import com.mellario.commons.codec.bean.tlv.meta.TLVCodecUtils;
import com.mellario.commons.codec.util.ByteUtils;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 每个TLV字段编码为 tag(4字节) length(4字节) value; null值不编码, 列表的每个元素各为一项
 */
public class BeanTLVEncoder implements TLVEncoderOfBean {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final TLVEncodeContextFactory factory = new TLVEncodeContextFactory();

    @Override
    public byte[] encode(Object bean, TLVEncodeContext context) {
        byte[] result = null;
        for (Field field : TLVCodecUtils.getTLVFieldsOf(context.getValueClass())) {
            int tag = field.getAnnotation(TLVAttribute.class).tag();
            Object value;
            try {
                value = field.get(bean);
            } catch (IllegalAccessException e) {
                throw new TLVException(e);
            }
            if (value instanceof List) {
                // Each element becomes its own entry under the same tag; an empty list adds
                // nothing, and null elements are skipped.
                for (Object element : (List<?>) value) {
                    result = ByteUtils.union(result, entry(tag, element));
                }
            } else {
                result = ByteUtils.union(result, entry(tag, value));
            }
        }
        return result;
    }

    private static byte[] entry(int tag, Object value) {
        if (value == null) {
            // A null value yields no entry at all, not a zero-length one.
            return null;
        }
        byte[] bytes;
        if (value instanceof Integer) {
            // An Integer is always 4 bytes and a Long 8, big-endian; other types, such as Short,
            // reach the exception below.
            bytes = ByteUtils.toBytes((Integer) value, 4);
        } else if (value instanceof Long) {
            bytes = ByteUtils.toBytes((Long) value, 8);
        } else if (value instanceof String) {
            bytes = ((String) value).getBytes(UTF8);
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else {
            throw new TLVException("unsupported TLV value type:" + value.getClass());
        }
        // Tag and length take 4 bytes each. Integer 258 under tag 3 gives 00000003 00000004
        // 00000102, and the String "ab" gives length 00000002 followed by 61 62.
        return ByteUtils.union(ByteUtils.toBytes(tag, 4), ByteUtils.toBytes(bytes.length, 4), bytes);
    }

    @Override
    public TLVEncodeContextFactory getEncodeContextFactory() {
        return factory;
    }
}
