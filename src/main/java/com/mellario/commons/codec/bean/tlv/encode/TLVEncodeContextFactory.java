/*
 * Creates a new TLVEncodeContext on every call; no instance is cached.
 */
package com.mellario.commons.codec.bean.tlv.encode;

import java.lang.reflect.Field;

public class TLVEncodeContextFactory {

    public TLVEncodeContext createEncodeContext(Class<?> valueClass, Field field) {
        return new TLVEncodeContext(valueClass, field);
    }
}
