/*
 * Holds per-decode state for one class or one field: the field being decoded, the shared decoder
 * repository and, for a whole bean only, a tag-to-field index. TypeMetainfo turns that index into
 * value types.
 */
package com.mellario.commons.codec.bean.tlv.decode;

import com.mellario.commons.codec.bean.tlv.meta.TLVCodecUtils;
import com.mellario.commons.codec.util.ByteUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 解码一个类型时的上下文: 其TLV字段按标签索引
 */
public class TLVDecodeContext {

    private final Field field;
    private final Map<Integer, Field> fieldMetainfo = new HashMap<Integer, Field>();
    private final TypeMetainfo typeMetainfo = new TypeMetainfo();
    private final TLVDecoderRepository decoderRepository;

    public TLVDecodeContext(Class<?> valueClass, Field field, TLVDecoderRepository decoderRepository) {
        this.field = field;
        this.decoderRepository = decoderRepository;
        // The index is built only for a whole bean, so for a single field find always gives null.
        // Superclass fields are put first, so a subclass field with the same tag replaces one from
        // the superclass.
        if (field == null) {
            for (Field tlvField : TLVCodecUtils.getTLVFieldsOf(valueClass)) {
                fieldMetainfo.put(tlvField.getAnnotation(
                        com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute.class).tag(), tlvField);
            }
        }
    }

    /** 正在解码的值所属的字段 */
    public Field getField() {
        return field;
    }

    public NumberCodec getNumberCodec() {
        return NumberCodec.INSTANCE;
    }

    public TypeMetainfo getTypeMetainfo() {
        return typeMetainfo;
    }

    public TLVDecoderRepository getDecoderRepository() {
        return decoderRepository;
    }

    public Map<Integer, Field> getFieldMetainfo() {
        return fieldMetainfo;
    }

    /** 大端序的数值 */
    public static final class NumberCodec {

        static final NumberCodec INSTANCE = new NumberCodec();

        public int bytes2Int(byte[] bytes, int size) {
            // Reads the first size bytes big-endian and keeps the low 32 bits:
            // {0x00,0x00,0x01,0x02} with size 4 gives 258.
            return (int) ByteUtils.toLong(bytes, size);
        }
    }

    /** 标签到值类型 */
    public final class TypeMetainfo {

        public Class<?> find(int tag) {
            // An unknown tag gives null; a known one resolves through getValueType, so a list
            // field yields its element class.
            Field tlvField = fieldMetainfo.get(tag);
            return tlvField == null ? null : TLVCodecUtils.getValueType(tlvField);
        }
    }
}
