/*
 * Builds an EncContext from the object, its class and the field descriptor.
 */
package com.mellario.commons.codec.bean.bytebean.core;

public interface EncContextFactory {

    EncContext createEncContext(Object encObject, Class<?> encClass, ByteFieldDesc desc);
}
