/*
 * Singleton EncContextFactory whose only work is to wrap its three arguments in a new EncContext.
 */
package com.mellario.commons.codec.transport.factory;

import com.mellario.commons.codec.bean.bytebean.core.ByteFieldDesc;
import com.mellario.commons.codec.bean.bytebean.core.EncContext;
import com.mellario.commons.codec.bean.bytebean.core.EncContextFactory;

public class AccessEncContextFactory implements EncContextFactory {

    /**
     * Created when the class loads; getInstance always hands out this same object.
     */
    private static final AccessEncContextFactory INSTANCE = new AccessEncContextFactory();

    public static AccessEncContextFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public EncContext createEncContext(Object encObject, Class<?> encClass, ByteFieldDesc desc) {
        return new EncContext(encObject, encClass, desc);
    }
}
