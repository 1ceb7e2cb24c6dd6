/*
 * Supplies the factory that builds decode contexts for bean TLV decoding.
 */
package com.mellario.commons.codec.bean.tlv.decode;

public interface TLVDecoderOfBean {

    TLVDecodeContextFactory getDecodeContextFactory();
}
