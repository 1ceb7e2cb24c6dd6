/*
 * Gives every bean decode one shared TLVDecoderRepository by building each TLVDecodeContext
 * through a factory bound to it.
 */
package com.mellario.commons.codec.bean.tlv.decode.decoders;

import com.mellario.commons.codec.bean.tlv.decode.TLVDecodeContext;
import com.mellario.commons.codec.bean.tlv.decode.TLVDecodeContextFactory;
import com.mellario.commons.codec.bean.tlv.decode.TLVDecoderOfBean;
import com.mellario.commons.codec.bean.tlv.decode.TLVDecoderRepository;

import java.lang.reflect.Field;

/**
 * 解码Bean的TLV字段
 */
public class BeanTLVDecoder implements TLVDecoderOfBean {

    /**
     * Created once per BeanTLVDecoder; every context from the factory below points to this same
     * repository.
     */
    private final TLVDecoderRepository repository = new TLVDecoderRepository();

    private final TLVDecodeContextFactory factory = new TLVDecodeContextFactory() {
        @Override
        public TLVDecodeContext createDecodeContext(Class<?> valueClass, Field field) {
            // A null field means a whole bean, whose context indexes its TLV fields by tag.
            return new TLVDecodeContext(valueClass, field, repository);
        }
    };

    @Override
    public TLVDecodeContextFactory getDecodeContextFactory() {
        return factory;
    }
}
