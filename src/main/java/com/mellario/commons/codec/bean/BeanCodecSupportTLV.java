/*
 * Bean codec for a layout of fixed fields followed by an optional section of tag-length-value
 * records. decode instantiates the target class, fills its described fields in order through the
 * context's ANY codec, each step consuming bytes, then hands any remaining bytes to decodeTlv,
 * which maps each tag to a type, a decoder and a field. encode mirrors this by concatenating the
 * encoded fields and appending the bytes from BeanTLVEncoder. getStaticByteSize sums fixed field
 * sizes, returning -1 when any size is not fixed.
 */
package com.mellario.commons.codec.bean;

import android.util.Log;

import com.mellario.commons.codec.bean.bytebean.ByteFieldToDesc;
import com.mellario.commons.codec.bean.bytebean.codec.BeanCodecUtil;
import com.mellario.commons.codec.bean.bytebean.core.BeanFieldCodec;
import com.mellario.commons.codec.bean.bytebean.core.ByteFieldCodec;
import com.mellario.commons.codec.bean.bytebean.core.ByteFieldDesc;
import com.mellario.commons.codec.bean.bytebean.core.DecContext;
import com.mellario.commons.codec.bean.bytebean.core.DecContextFactory;
import com.mellario.commons.codec.bean.bytebean.core.DecResult;
import com.mellario.commons.codec.bean.bytebean.core.EncContext;
import com.mellario.commons.codec.bean.bytebean.core.EncContextFactory;
import com.mellario.commons.codec.bean.bytebean.core.FieldCodecCategory;
import com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute;
import com.mellario.commons.codec.bean.tlv.decode.TLVDecodeContext;
import com.mellario.commons.codec.bean.tlv.decode.TLVDecoder;
import com.mellario.commons.codec.bean.tlv.decode.TLVDecoderOfBean;
import com.mellario.commons.codec.bean.tlv.decode.decoders.BeanTLVDecoder;
import com.mellario.commons.codec.bean.tlv.encode.TLVEncoderOfBean;
import com.mellario.commons.codec.bean.tlv.encode.encoders.BeanTLVEncoder;
import com.mellario.commons.codec.bean.tlv.meta.TLVCodecUtils;
import com.mellario.commons.codec.transport.factory.AccessDecContextFactory;
import com.mellario.commons.codec.transport.factory.AccessEncContextFactory;
import com.mellario.commons.codec.util.ByteUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Support for TLV style data. Uses {@link BeanCodecUtil} to get the fields of
 * a bean.
 */
public class BeanCodecSupportTLV implements BeanFieldCodec {

    private static final String TAG = BeanCodecSupportTLV.class.getSimpleName();

    private final DecContextFactory decContextFactory = AccessDecContextFactory.getInstance();

    private final EncContextFactory encContextFactory = AccessEncContextFactory.getInstance();

    private final BeanCodecUtil util = new BeanCodecUtil(new ByteFieldToDesc());

    private final TLVEncoderOfBean tlvEncoderOfBean = new BeanTLVEncoder();

    private final TLVDecoderOfBean tlvDecoderOfBean = new BeanTLVDecoder();

    public static final String TLV_LENGTH_KEY = "_TLV_LENGTH_SIZE";

    @Override
    public DecResult decode(DecContext context) {

        byte[] rawBytes = context.getDecBytes();
        Class<?> decClass = context.getDecClass();

        ByteFieldDesc desc = context.getFieldDesc();

        Class<?> customType = null; // 第二类型在此处理的
        if (desc != null) {//在此检查该field的第二类型信息，如果有则覆盖之。
            // The owner object being decoded is passed to the descriptor; a non-null type it
            // returns replaces the class from the context.
            customType = desc.getCustomType(context.getDecOwner());
        }

        if (customType != null) {
            decClass = customType;
        }

        Object result = null;
        try {
            // Needs an accessible no-argument constructor; if creation or any later step throws,
            // the exception is logged and whatever result and remaining bytes exist at that point
            // are returned, so result may be null.
            result = decClass.newInstance();

            List<ByteFieldDesc> fieldDescs = this.util.getFieldDesces(decClass);
            ByteFieldCodec anyCodec = context.getCodecOf(FieldCodecCategory.ANY);

            for (ByteFieldDesc fieldDesc : fieldDescs) {
                // Running out of input ends decoding early, leaving later fields at their
                // defaults.
                if (rawBytes.length == 0) {
                    break;
                }
                Field field = fieldDesc.getField();

                Class<?> fieldClass = field.getType();

                // Each sub-context carries the bytes not yet consumed, the field's declared type,
                // the partly built bean as owner and the descriptor; the remaining bytes the codec
                // returns feed the next field.
                DecContext subDecContext =
                        this.decContextFactory.createDecContext(rawBytes, fieldClass, result, fieldDesc);
                DecResult decResult = anyCodec.decode(subDecContext);
                Object value = decResult.getValue();
                rawBytes = decResult.getRemainBytes();
                field.setAccessible(true);
                field.set(result, value);
            }

            Field[] tlvFields = TLVCodecUtils.getTLVFieldsOf(decClass);
            // 8 is one 4-byte tag plus one 4-byte length, the smallest possible record.
            if (rawBytes.length >= 8 && tlvFields.length > 0) {// 至少也有一个挂载点
                TLVDecodeContext tlvDecContext =
                        this.tlvDecoderOfBean.getDecodeContextFactory().createDecodeContext(decClass, null);
                rawBytes = decodeTlv(tlvDecContext, rawBytes, result);

                // Bytes left after the TLV walk are only logged, not treated as an error.
                if (rawBytes.length > 0) {
                    Log.w(TAG, "decoder remain " + rawBytes.length + " bytes,maybe a bug?");
                }
            }

        } catch (InstantiationException e) {
            Log.e(TAG, "BeanCodecSupportTLV:", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "BeanCodecSupportTLV:", e);
        } catch (Exception e) {
            Log.e(TAG, "BeanCodecSupportTLV:", e);
        }
        return new DecResult(result, rawBytes);
    }

    /**
     * Walks the records from the start of bytes and returns the unconsumed tail. Example with 20
     * bytes: tag at 0 to 3, length 12 at 4 to 7, value at 8 to 19; startPos then becomes 20, 20 +
     * 8 exceeds 20, the loop ends and an empty array is returned.
     */
    private byte[] decodeTlv(TLVDecodeContext context, byte[] bytes, Object obj) {
        // 整体结构为 |TAG|,|LENGTH|,|VALUE|. 其中 TAG,LENGTH 是固定的，而VALUE 是弱类型的。
        int chunkBytes = 4;

        int startPos = 0;
        int endPos = startPos + chunkBytes;
        while (startPos + 2 * chunkBytes <= bytes.length) {//如果大于等于TAG＋LENGTH的总长度，则可能包含有效消息
            byte[] tag = ArrayUtils.subarray(bytes, startPos, endPos);
            // Tag and length are both decoded by the context's number codec as 4-byte integers.
            int tagValue = context.getNumberCodec().bytes2Int(tag, chunkBytes);
            startPos = endPos;
            endPos = endPos + chunkBytes;

            byte[] lengthBytes = ArrayUtils.subarray(bytes, startPos, endPos);
            int length = context.getNumberCodec().bytes2Int(lengthBytes, chunkBytes);
            startPos = endPos;
            // A negative length or one reaching past the end stops the walk; the returned tail
            // then starts right after this length field.
            if (length < 0 || length > bytes.length - startPos) {
                Log.w(TAG, "invalid length:" + length + " for tag:" + tagValue + ", stop decoding.");
                break;
            }
            endPos = endPos + length;

            Class<?> type = context.getTypeMetainfo().find(tagValue);

            // Records whose tag has no registered type are skipped by their declared length, so
            // the rest can still be read.
            if (type == null) {
                Log.i(TAG, "unknow tag:"
                        + tagValue
                        + ", just ignore.");
                // Skipping moves startPos past the value and resets endPos to cover the next tag.
                startPos = endPos;
                endPos = startPos + chunkBytes;
                continue;
            }

            TLVDecoder decoder = context.getDecoderRepository().getDecoderOf(type);
            if (decoder == null) {
                Log.i(TAG, "unknow decoder for [tag]:" + tagValue
                        + ",[type]:" + type
                        + " just ignore.");
                startPos = endPos;
                endPos = startPos + chunkBytes;
                continue;
            }
            byte[] valueBytes = ArrayUtils.subarray(bytes, startPos, endPos);

            startPos = endPos;
            endPos = endPos + chunkBytes;

            Field field = context.getFieldMetainfo().get(tagValue);

            // Runtime errors from a decoder propagate out of decodeTlv; decode's catch logs them.
            Object container = decoder.decode(length, valueBytes, this.tlvDecoderOfBean.getDecodeContextFactory()
                    .createDecodeContext(type, field));

            // An annotation type equal to TLVAttribute.class is treated as no override, so the
            // field's declared type is used.
            Class<?> fieldType = field.getAnnotation(TLVAttribute.class).type();

            if (TLVAttribute.class.equals(fieldType)) {
                fieldType = field.getType();
            }

            // Only a type exactly equal to ArrayList collects: each record with this tag is
            // appended in input order, and the list is created on first use. Other types are
            // assigned directly, so a repeated tag keeps its last value.
            if (fieldType.equals(ArrayList.class)) {
                try {
                    ArrayList list = (ArrayList) field.get(obj);
                    if (list == null) {
                        list = new ArrayList();
                        field.set(obj, list);
                    }
                    list.add(container);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                }
            } else {
                try {
                    field.set(obj, container);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "BeanTLVDecoder:", e);
                }
            }
        }

        return ArrayUtils.subarray(bytes, startPos, bytes.length);
    }

    @Override
    public byte[] encode(EncContext context) {
        // A null object encodes to null.
        Object value = context.getEncObject();
        byte[] bytes = null;
        if (value != null) {
            byte[] result = null;
            List<ByteFieldDesc> fieldDescs = this.util.getFieldDesces(value.getClass());
            ByteFieldCodec anyCodec = context.getCodecOf(FieldCodecCategory.ANY);
            // Fields are written in the same descriptor order that decode reads them, which keeps
            // the two directions aligned.
            for (ByteFieldDesc fieldDesc : fieldDescs) {
                Field field = fieldDesc.getField();
                Class<?> fieldClass = field.getType();
                field.setAccessible(true);
                Object fieldValue = null;
                try {
                    // If the read fails, the error is logged and the field is encoded as null.
                    fieldValue = field.get(value);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "BeanCodecSupportTLV:", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "BeanCodecSupportTLV:", e);
                }

                EncContext subEncContext =
                        this.encContextFactory.createEncContext(fieldValue, fieldClass, fieldDesc);
                byte[] fieldData = anyCodec.encode(subEncContext);
                // Commons Lang addAll treats a null first array as empty, so the first field
                // starts the result.
                result = ArrayUtils.addAll(result, fieldData);
            }

            byte[] tlvBytes = tlvEncoderOfBean.encode(value,
                    tlvEncoderOfBean.getEncodeContextFactory().createEncodeContext(value.getClass(), null));
            tlvBytes = ByteUtils.union(tlvBytes);
            // The TLV section is appended only when ByteUtils.union returns non-null; with no
            // fields and no TLV bytes the method returns null.
            if (tlvBytes != null) {
                result = ArrayUtils.addAll(result, tlvBytes);
            }

            bytes = result;
        }

        return bytes;

    }

    @Override
    public FieldCodecCategory getCategory() {
        return FieldCodecCategory.BEAN;
    }

    @Override
    public int getStaticByteSize(Class<?> clazz) {
        // -1 means no fixed size, and a null or empty field list gives -1. Descriptor sizes of 0
        // or less are replaced by the field type's own static size; e.g. fields of 4 and 2 bytes
        // give 6, while one field whose type also has no fixed size makes the whole answer -1.
        int staticSize = -1;
        List<ByteFieldDesc> fieldDescs = this.util.getFieldDesces(clazz);

        if ((fieldDescs != null) && !fieldDescs.isEmpty()) {
            int count = 0;
            for (ByteFieldDesc desc : fieldDescs) {
                int fieldSize = desc.getByteSize();
                if (fieldSize <= 0) {
                    fieldSize = getStaticByteSize(desc.getFieldType());
                }

                if (fieldSize <= 0) {
                    return -1;
                } else {
                    count += fieldSize;
                }
            }
            staticSize = count;
        }
        return staticSize;
    }

    @Override
    public Class<?>[] getFieldType() {
        return null;
    }

    /**
     * @return the decContextFactory
     */
    @Override
    public DecContextFactory getDecContextFactory() {
        return decContextFactory;
    }

    @Override
    public EncContextFactory getEncContextFactory() {
        return encContextFactory;
    }

}
