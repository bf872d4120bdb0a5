// Stand-in for Tom Sawyer's drawing change event (a renderer, not here): only a parameter type of the listeners here; nothing sends it.
package com.tomsawyer.drawing.events;

public class TSDrawingChangeEvent {
}
