/*
 * Codec lookup kinds; both context getCodecOf methods return null for each of them.
 */
package com.mellario.commons.codec.bean.bytebean.core;

/**
 * 字段编解码器的类别
 */
public enum FieldCodecCategory {
    /** 按字段类型动态选择 */
    ANY,
    BEAN
}
