// Stand-in for Tom Sawyer's complexity change event (a renderer, not here): only a parameter type of the listeners here; nothing sends it.
package com.tomsawyer.drawing.complexity.events;

public class TSComplexityChangeEvent {
}
