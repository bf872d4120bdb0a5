// Stand-in for Tom Sawyer's constraint change event (a renderer, not here): only a parameter type of the listeners here; nothing sends it.
package com.tomsawyer.service.events;

public class TSConstraintChangeEvent {
}
