/*
 * Configures the Expander traversal to walk from a structure element to its datasets: it stops at
 * data sources, counts a level for every node type and does not compact continued memory areas.
 * Redefines edges are searched in both directions, once per vertex, and not treated as children. A
 * vertex counts as an internal forward call when it has an incoming VPDefinedBy edge and as a
 * parameter when it has an incoming formalParamDef edge.
 */
package com.ez.graphs.viewer.odb.impact;

import com.ez.graphs.viewer.odb.impact.model.Expander;
import com.ez.graphs.viewer.odb.impact.model.VertexValue;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implement {@link Expander} in order to construct a Graph from a structure element to its corresponding datasets
 */
public class ToDSExpander extends Expander {

	private static final Logger	L = LoggerFactory.getLogger( ToDSExpander.class );

	public ToDSExpander(OrientExtendedGraph dbGraph, boolean forward) {
		super( dbGraph, forward );
	}


	@Override
	public boolean shouldStopAtDataSource() {
		return true;
	}


	@Override
	public boolean incrementLevel(int nodeType) {
		return true;
	}


	@Override
	public boolean compactContinueMemoryArea() {
		return false;
	}

	@Override
	public String getVarRedefinesQuery() {
		// Unwinding yields one row per Redefines edge, whichever direction it points.
		return "select bothE('Redefines') as rdef from MARKER_RID unwind rdef";
	}

	@Override
	public boolean searchForRedefines(VertexValue expand, OrientVertex toExpand) {
		// Searches only when the REDEFINE_PROCESSED context flag is unset or false and the vertex
		// has at least one Redefines edge.
		return (expand.getContext(REDEFINE_PROCESSED) == null || !(Boolean) expand.getContext( REDEFINE_PROCESSED )) &&
				 toExpand.countEdges( Direction.BOTH, "Redefines") > 0;
	}


	@Override
	public boolean processRedefineAsChild() {
		return false;
	}

	@Override
	protected boolean hasInternalCallForward(OrientVertex v) {
		if ( v.countEdges( Direction.IN, "VPDefinedBy") > 0 ) {
			return true;
		} 
		return false;
	}

	/**
	 * @return 0: child entry, 1: varparent rid, 2: formalpar, 3: CE, 4: CB
	 */
	@Override
	protected String getQueryForInternalForward(Set<String> callingOrCalledPrgVertexRids) {
		if (callingOrCalledPrgVertexRids != null){
			L.warn( "todo-----------forward with restriction {}", callingOrCalledPrgVertexRids );
		}
		// The same internal-forward query is returned whether or not a rid set is given.
		return queryF_INTERNAL;
	}


	@Override
	public boolean isParameter(OrientVertex v) {
		if ( v.countEdges( Direction.IN, "formalParamDef") > 0 ) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public String getQueryFormalToActualP() {
		return super.getQueryFormalToActualP();
	}



}
