/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.mellario.pandora.event;

public class Marker {
}
