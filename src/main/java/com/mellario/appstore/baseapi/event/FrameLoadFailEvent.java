/*
 * Fieldless event class; a receiver can tell it apart only by its type.
 */
package com.mellario.appstore.baseapi.event;

public class FrameLoadFailEvent {

}
