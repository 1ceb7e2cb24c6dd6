/*
 * Builds a DecContext from the bytes, target class, owning object and field descriptor.
 */
package com.mellario.commons.codec.bean.bytebean.core;

public interface DecContextFactory {

    DecContext createDecContext(byte[] decBytes, Class<?> decClass, Object owner, ByteFieldDesc desc);
}
