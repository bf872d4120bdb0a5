// Stand-in for Tom Sawyer's property change event (a renderer, not here): only a parameter type of the listeners here; nothing sends it.
package com.tomsawyer.graphicaldrawing.events;

public class TSEPropertyChangeEvent {
}
