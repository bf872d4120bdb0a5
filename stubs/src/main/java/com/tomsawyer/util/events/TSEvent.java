// Stand-in for Tom Sawyer's event (a renderer, not here): the object that changed.
package com.tomsawyer.util.events;

import java.util.EventObject;

public class TSEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public TSEvent(Object source) {
		super(source);
	}
}
