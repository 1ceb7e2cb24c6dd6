package com.mellario.appstore.baseapi.application;

/**
 * Callers pass the throwable that led to the kill, so the implementation can act on or record the
 * cause.
 */
public interface IAppstoreExitSupport {
    /**
     * kill appstore android app instance.
     */
    void kill(Throwable e);
    /**
     * exit appstore.
     */
    void exit0();
}
