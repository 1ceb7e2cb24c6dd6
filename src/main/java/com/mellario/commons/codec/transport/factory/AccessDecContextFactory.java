/*
 * Singleton DecContextFactory that builds each DecContext from its four arguments as given.
 */
package com.mellario.commons.codec.transport.factory;

import com.mellario.commons.codec.bean.bytebean.core.ByteFieldDesc;
import com.mellario.commons.codec.bean.bytebean.core.DecContext;
import com.mellario.commons.codec.bean.bytebean.core.DecContextFactory;

public class AccessDecContextFactory implements DecContextFactory {

    /**
     * Created eagerly with the class, so getInstance always returns this one object.
     */
    private static final AccessDecContextFactory INSTANCE = new AccessDecContextFactory();

    public static AccessDecContextFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public DecContext createDecContext(byte[] decBytes, Class<?> decClass, Object owner, ByteFieldDesc desc) {
        // Makes a new context on every call; nothing is cached.
        return new DecContext(decBytes, decClass, owner, desc);
    }
}
