/*
 * Tree element for the resolution view. It is either a group header for one resolution type or a
 * leaf for one source location on an edge. Group names come from the type's localized text. Leaf
 * names are filled from a message pattern with the program name, or the file name, and the first
 * bound of the location. getContextData exposes the leaf's location as a one-element set.
 */
package com.ez.graphs.viewer.odb.ui;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.ui.DynamicCallContent.ResolutionType;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.tomsawyer.graph.TSGraphMember;

import java.util.HashSet;
import java.util.Set;

public class DynamicResolutionInnerElem extends GraphInnerElement {
	public static final String COPYRIGHT = "\n\n" +
	"Licensed Materials - Property of Northwind Labs\n" +
	"5737-B16\n" +
	"© Copyright Northwind Labs 2003, 2016.\n"+
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	
	/**
	 * Null for group elements, so computeName and getContextData apply only to leaves.
	 */
	TextSelectionInFile loc;
	private String prgName;
	DynamicCallContent.ResolutionType type; 
	boolean isParent = false;

	public DynamicResolutionInnerElem(DynamicCallContent.ResolutionType resolutionType) {
		isParent = true;
		type = resolutionType;
		this.name = resolutionType == null ? "" : resolutionType.toString();  
	}

	public DynamicResolutionInnerElem(DynamicCallContent.ResolutionType resolutionType, String prgName, TextSelectionInFile location,
			TSGraphMember edge) {
		this.type = resolutionType;
		this.prgName = prgName;
		this.node = edge;
		this.loc = location;
		this.name = computeName();
	}
	
	String computeName(){
		// For prgName "PRGA0" and loc.getBounds()[0] of 120, the arguments are {"PRGA0", "120"}. A
		// null prgName uses the location's file name instead.
		return Messages.getString(DynamicResolutionInnerElem.class, "element.name", new String[]{prgName != null ? prgName : loc.getFileName(), ""+loc.getBounds()[0]}); 
	}
	
	public Object getContextData() {
		Set<TextSelectionInFile> ret = new HashSet<TextSelectionInFile>();
	    ret.add(loc);
	    return ret;
	}
	
    public ResolutionType getResolutionType() {
        return type;
    }
    
    /**
     * Returns 0 when the element has no children list.
     */
    public int getNoChildren() {
		return getElems() != null ? getElems().size() : 0;
	}
}
