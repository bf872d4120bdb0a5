// Stand-in for Tom Sawyer's listener of any change (a renderer, not here); only graph changes are sent here.
package com.tomsawyer.graphicaldrawing.events;

import com.tomsawyer.drawing.complexity.events.TSComplexityChangeEvent;
import com.tomsawyer.drawing.events.TSDrawingChangeEvent;
import com.tomsawyer.graph.events.TSGraphChangeEvent;
import com.tomsawyer.service.events.TSConstraintChangeEvent;
import com.tomsawyer.service.events.TSServiceInputChangeEvent;
import com.tomsawyer.util.events.TSEvent;
import com.tomsawyer.util.events.TSPreferenceChangeEvent;

public interface TSEAnyChangeListener {

	void graphChanged(TSGraphChangeEvent event);

	void complexityChanged(TSComplexityChangeEvent event);

	void drawingChanged(TSDrawingChangeEvent event);

	void modeChanged(TSEModeChangeEvent event);

	void selectionChanged(TSESelectionChangeEvent event);

	void viewportChanged(TSEViewportChangeEvent event);

	void constraintChanged(TSConstraintChangeEvent event);

	void serviceInputChanged(TSServiceInputChangeEvent event);

	void preferenceChanged(TSPreferenceChangeEvent event);

	void anyChange(TSEvent event);

	void propertyChanged(TSEPropertyChangeEvent event);
}
