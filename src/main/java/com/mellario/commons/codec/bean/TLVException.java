/*
 * Unchecked exception whose four constructors pass no arguments, a message, a cause or both
 * straight to RuntimeException, so throwing it needs no throws clause.
 */
package com.mellario.commons.codec.bean;

public class TLVException extends RuntimeException {

    private static final long serialVersionUID = 3257284738459775545L;

    public TLVException() {
        super();
    }

    public TLVException(final String message) {
        super(message);
    }

    public TLVException(final Throwable cause) {
        super(cause);
    }

    public TLVException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
