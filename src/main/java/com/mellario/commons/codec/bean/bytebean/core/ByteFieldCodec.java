/*
 * Decodes a field from a context into a value plus leftover bytes, and encodes it back to bytes.
 */
package com.mellario.commons.codec.bean.bytebean.core;

/**
 * 字段编解码器
 */
public interface ByteFieldCodec {

    DecResult decode(DecContext context);

    byte[] encode(EncContext context);

    FieldCodecCategory getCategory();

    Class<?>[] getFieldType();
}
