/*
 * Encodes a bean to TLV bytes and exposes the factory for its contexts.
 */
package com.mellario.commons.codec.bean.tlv.encode;

/**
 * 把Bean的TLV字段编码为 |TAG|LENGTH|VALUE| 序列
 */
public interface TLVEncoderOfBean {

    byte[] encode(Object bean, TLVEncodeContext context);

    TLVEncodeContextFactory getEncodeContextFactory();
}
