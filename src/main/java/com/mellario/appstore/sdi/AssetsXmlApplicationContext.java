/*
 * Public, concrete subclass of BeanContext that adds no members.
 */
package com.mellario.appstore.sdi;

public class AssetsXmlApplicationContext extends BeanContext {

}
