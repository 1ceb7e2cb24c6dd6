/*
 * Field codec for beans that adds a class's fixed byte size and the two context factories.
 */
package com.mellario.commons.codec.bean.bytebean.core;

/**
 * Bean编解码器
 */
public interface BeanFieldCodec extends ByteFieldCodec {

    int getStaticByteSize(Class<?> clazz);

    DecContextFactory getDecContextFactory();

    EncContextFactory getEncContextFactory();
}
