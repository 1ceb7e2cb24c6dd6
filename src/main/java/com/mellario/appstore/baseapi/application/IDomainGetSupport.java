/*
 * Contract to report whether something is loaded, and to load it in the background or
 * synchronously.
 */
package com.mellario.appstore.baseapi.application;

public interface IDomainGetSupport {
    boolean isLoaded();  
    
    void backLoad();
    
    void syncLoad();
}
