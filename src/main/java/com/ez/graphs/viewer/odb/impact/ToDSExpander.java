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
		return "select bothE('Redefines') as rdef from MARKER_RID unwind rdef";
	}

	@Override
	public boolean searchForRedefines(VertexValue expand, OrientVertex toExpand) {
		return (expand.getContext("Redefine_processed") == null || !(Boolean) expand.getContext( "Redefine_processed" )) &&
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
		return "select childRid, $current.vp.@rid.asString() as varParam , vp.out('mapsFormalParam')[0] as formalPar, " + 
				"vp.in('hasVarParam')[0].asString() as ce, vp.in('hasVarParam')[0].out('calledBlock')[0].@rid.asString() as cb from "
				+ "(select $current.@rid.asString() as childRid, $vpNotIn as  vp from  MARKER_RID  "
				+ "let $vpNotIn = in('VPDefinedBy') \n where $vpNotIn.size() > 0 unwind vp limit -1) where  vp.outE('mapsFormalParam')[0].accessModifier <> 2";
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
