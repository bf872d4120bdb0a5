package com.ez.graphs.viewer.odb.ui;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraphMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This is the content for older type of inventory resolutions.
 * Class must define the input format provided to the content provider <br>
 * The content will be a <code>Map<ResolutionType, Set<TSGraphMember>></code> 
 * mapping between the type of resolution and the graph members attached
 *
 */
public class DynamicCallContent {
	
	public static final String COPYRIGHT = "\n\n" +
	"Licensed Materials - Property of Northwind Labs\n" +
	"5737-B16\n" +
	"© Copyright Northwind Labs 2003, 2016.\n"+
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	
	/**
	 * RESOLUTIONS_INVENTORY_KEY is the key under which this content is passed to setInputTree.
	 * LOCATIONS_INVENTORY_KEY is an edge attribute holding a Map<ResolutionType,
	 * List<TextSelectionInFile>>. PROGRAM_NAME_KEY is a node attribute read for leaf names.
	 */
	public static final String RESOLUTIONS_INVENTORY_KEY = "resolutions";
	public static final String LOCATIONS_INVENTORY_KEY = "locations";
	public static final String PROGRAM_NAME_KEY = "prg_name";
	
	/**
	 * toString returns a localized label used as the group name in the tree. Compare types with
	 * equals or name(), never by that label.
	 */
	public enum ResolutionType {
		NOT_RESOLVED {
			@Override
			public String toString() {
				return Messages.getString(DynamicCallContent.class, "resolutionType.notResolved");
			}
		}, AUTOMATICALLY_RESOLVED {
			@Override
			public String toString() {
				return Messages.getString(DynamicCallContent.class, "resolutionType.automaticallyResolved");
			}
		}, MANUALLY_RESOLVED {
			@Override
			public String toString() {
				return Messages.getString(DynamicCallContent.class, "resolutionType.manuallyResolved");
			}
		};
		
	}
	/*
	 * maps each resolution type to the graph members having that type
	 */
	Map<ResolutionType, Set<TSGraphMember>> inventoryContent;
	
	Map<ResolutionType, Map<Resolution, List<TSEdge>>> invMap = new HashMap<ResolutionType, Map<Resolution,List<TSEdge>>>();
	
	/**
	 * Returns the field itself, which stays null until code in this package assigns it.
	 */
	public Map<ResolutionType, Set<TSGraphMember>> getInventoryContent() {
		return inventoryContent;
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<ResolutionType, Map<Resolution,List<TSEdge>>> getContent() {
		return invMap;
	}

}
