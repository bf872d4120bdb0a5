// Stand-in for Tom Sawyer's preference change event (a renderer, not here): only a parameter type of the listeners here; nothing sends it.
package com.tomsawyer.util.events;

public class TSPreferenceChangeEvent {
}
