/*
 * Package-private final class with no members; it cannot be subclassed.
 */
package com.mellario.appstore.sdi;

final class XmlDeclare{
}
