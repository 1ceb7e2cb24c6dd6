/*
 * Event payload holding a single mappName, set once by the constructor.
 */
package com.mellario.appstore.baseapi.event;

public class DeleteShortCutEvent {
	public String mappName;

	public DeleteShortCutEvent(String mappName) {
		this.mappName = mappName;
	}

}
