/*
 * Collects the results of an impact-path walk over an OrientDB graph and then assembles them into
 * one report map. Callers first stage per-path data with the addToTemp* methods and
 * addToVarParent. They then call addToPathsInfo once a whole path is done, which moves the staged
 * program calls into progCallsInfo, resolves staged variables to the vertex reached by their VinCB
 * edge, stores the path and records its end node as a resource or dataset. The unique* sets keep
 * programs and final variables free of repeats across paths, and buildInfo, called last, gathers
 * everything into a map.
 */
package com.ez.graphs.viewer.odb.impact;

import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class used for storing info from the Graph;
 * It is filled and finally the {@link ReportInfo#buildInfo()} will give the requested info
 */
public class ReportInfo {
	public static final String	COPYRIGHT				= "\n\nLicensed Materials - Property of Example Vendor"
															+ "\n5737-B16"
															+ "\n© Copyright Example Vendor 2003, 2020."
															+ "\nUS Government Users Restricted Rights - Use, duplication or disclosure"
															+ "\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	private static final Logger	L						= LoggerFactory.getLogger( ReportInfo.class );

	private static final String	VAR_PRG_QUERY			= "select @rid as vId, in('HasV')[0].@rid as pId from variable where @rid in ";
	/**
	 * For each variable rid in the appended list, returns the variable vertex (vId) and the vertex
	 * reached by its first outgoing VinCB edge (pId).
	 */
	private static final String	VAR_CB_QUERY			= "select @rid as vId, out('VinCB')[0].@rid as pId from variable where @rid in ";
	private OrientBaseGraph		dbg;
	/**
	 * Key is the id taken from the last slot of a path's final step array; the value holds every
	 * stored path that ends there, each path being a list of step arrays.
	 */
	private Map<String, List<List<String[]>>> pathsInfo	= new HashMap<>();
	private List<String[]> progCallsInfo				= new ArrayList<>();
	private List<String[]> tempProgCallsInfo			= new ArrayList<>();	// added to progCallsInfo after a path is processed
	/**
	 * Rid of the VinCB target vertex mapped to (variable rid, variable name) pairs found in it.
	 */
	private Map<String, List<Pair<String, String>>> varsInPrograms			= new HashMap<>();
	private Set<String> tempVarsInPrograms				= new HashSet<>(); // resolved into varsInPrograms after a path is processed
	/** array format 0:name|1:parentname|2:rid|3:defSourcePath|4:defSourceLang|5:defSourceStartRow|6:program name|7: isSource (true/false) */
	private List<String[]> finalVariables					= new ArrayList<>();
	/**
	 * Variable rid mapped to an 8-slot array in the finalVariables format; slots 3, 4, 5 and 7
	 * stay null until promoted.
	 */
	private Map<String, String[]> tempFinalVariables	= new HashMap<>();
	/** vertexClass->{vertexRid->{cbRid}}, resources-> CBs*/
	private Map<String, Map<String, Set<String>>> resourceMap	= new HashMap<>();
	/** map of dataset id to its details array (id first) */
	private Map<String, String[]> dsDetails = new HashMap<>();
	/** format: program name|program rid|path|language|start row */
	private List<String[]> programs			= new ArrayList<>();
	private Set<String> uniqueFinalVar		= new HashSet<>();
	private Set<String> uniqueProgramIds	= new HashSet<>();
	/**
	 * Variable rid to parent name, read when a staged variable becomes a final one; a rid never
	 * set here yields a null parent.
	 */
	private Map<String, String> varToParents = new HashMap<>();


	public ReportInfo(OrientBaseGraph dbg) {
		this.dbg = dbg;
	}

	/**
	 * Runs VAR_CB_QUERY over the staged rids and returns variable rid mapped to the name of its
	 * VinCB target, filling varsInPrograms and programs on the way.
	 */
	private Map<String, String> addToVarInPrograms(Set<String> tempVarsInProgramIds) {
		// Set.toString() renders the rids as a bracketed list, e.g. {#12:3, #12:7} gives "where
		// @rid in [#12:3, #12:7]".
		Iterable<OrientElement> ret = this.dbg.command( new OCommandSQL( VAR_CB_QUERY.concat( tempVarsInProgramIds.toString() ) ) ).execute();
		Map<String,String> varToPrg = new HashMap<>();
		for ( OrientElement oe : ret ) {
			Vertex vV = oe.getProperty( "vId" );
			Vertex pV = oe.getProperty( "pId" );
			String pid = pV.getId().toString();
			// The VinCB target is registered as a program, so it appears in the programs output
			// even if never added directly.
			this.addToPrograms( pV );
			List<Pair<String,String>> list = varsInPrograms.get( pid );
			if (list == null){
				list = new ArrayList<>();
				varsInPrograms.put( pid, list);
			}
			String vRid = String.valueOf( vV.getId() );
			Pair<String, String> pair = new Pair<String, String>( vRid, vV.getProperty( "name" ) );
			// Skips a pair already in the list, as judged by Pair's equals, so re-querying the
			// same variable adds nothing.
			if ( !list.contains( pair ) ) {
				list.add( pair );
			}
			varToPrg.put( vRid, pV.getProperty( "name" ) );
		}
		return varToPrg;
	}

	public void addToVarParent(String vRid, String varParentName){
		varToParents.put( vRid, varParentName );
	}
	

	public void addToTempVarInPrograms(String vId) {
		this.tempVarsInPrograms.add( vId );
	}

	public void addToPrograms( Vertex pV ) {
		String pid = pV.getId().toString();
		// The first registration for a rid wins; a later addProxyToPrograms for the same rid
		// changes nothing, and vice versa.
		if ( !uniqueProgramIds.contains( pid ) ) {
			TextSelectionInFile tsf = Utils.computeSourceInfoForVertex( pV );
			String path = tsf.getFileName();
			String language = Utils.getProgTypeDescription(tsf.getPrgType());
			// Start row is the first element of the source bounds.
			String startRow = String.valueOf(tsf.getBounds()[0]);
			programs.add( new String[] { pV.getProperty( "name" ), pid,  path, language, startRow} );
			uniqueProgramIds.add( pid );
		}
	}

	public void addProxyToPrograms( Vertex pV ) {
		String pid = pV.getId().toString();
		if ( !uniqueProgramIds.contains( pid ) ) {
			// Proxies have no source location, so path, language and start row are null.
			programs.add( new String[] { pV.getProperty( "name" ), pid, null, null, null } );
			uniqueProgramIds.add( pid );
		}
	}

	/**
	 * add the var to the list with vars if it was not already processed
	 */
	public boolean addToFinalVariables( Vertex v, String name, String parentName, String prgName ) {
		String id = v.getId().toString();
		boolean added = uniqueFinalVar.contains( id );
		if ( !added ) {
			// The true flag asks for the variable's definition source; slot 7 is the text form of
			// the isProgramSource property.
			TextSelectionInFile tsf = Utils.computeSourceInfoForVertex( v, true );
			String defSource = tsf.getFileName();
			String language = Utils.getProgTypeDescription(tsf.getPrgType());
			String startRow = String.valueOf(tsf.getBounds()[0]);
			finalVariables.add( new String[] { name, parentName, id, defSource, language, startRow, prgName,
					String.valueOf( tsf.getProperty( "isProgramSource" ) ) } );
			uniqueFinalVar.add( id );
			added = true;
		}

		return added;
	}

	/**
	 * Fills slots 3, 4, 5 and 7 of the given array in place; because that array is the one held in
	 * tempFinalVariables, the staged entry changes too.
	 */
	private void addToFinalVariables( String vId, String[] info ) {
		boolean added = uniqueFinalVar.contains( vId );
		if ( !added ) {
			Vertex v = dbg.getVertex( vId );
			TextSelectionInFile tsf = Utils.computeSourceInfoForVertex( v, true );
			String defSource = tsf.getFileName();
			String language = Utils.getProgTypeDescription(tsf.getPrgType());
			String startRow = String.valueOf(tsf.getBounds()[0]);
			info[3] = defSource;
			info[4] = language;
			info[5] = startRow;
			info[7] = String.valueOf( tsf.getProperty( "isProgramSource" ) );
			finalVariables.add( info );
			uniqueFinalVar.add( vId );
		}
	}

	/**
	 * @return <code>true</code> if the variable was not already added
	 */
	public boolean addToTempFinalVariables( String varId, String name, String parentName, String prgName ) {
		if ( !this.tempFinalVariables.containsKey( varId ) ) {
			this.tempFinalVariables.put( varId, new String[] { name, parentName, varId, null, null, null, prgName, null } );
			return true;
		}
		return false;
	}

	public void addToResourceResults( String vertexClass, String vertexId, String prgRid ) {
		Map<String, Set<String>> resourceToPrgMap = this.resourceMap.get( vertexClass );
		if ( resourceToPrgMap == null ) {
			resourceToPrgMap = new HashMap<>();
			resourceMap.put( vertexClass, resourceToPrgMap );
		}
		if ( prgRid != null ) {
			Set<String> prgs = resourceToPrgMap.get( vertexId );
			if ( prgs == null ) {
				prgs = new HashSet<>();
				resourceToPrgMap.put( vertexId, prgs );
			}
			prgs.add( prgRid );
		}
	}

	/**
	 * @param dsInfo dataset details array with the dataset id first
	 */
	public void addToDsSet(String[] dsInfo) {
		// The first details array seen for a dataset id is kept; later ones for the same id are
		// ignored.
		String dsID = dsInfo[0];
		if (! this.dsDetails.containsKey( dsID ) ){
			this.dsDetails.put( dsID, dsInfo );
		}
	}

	public void addToTempProgCallsInfo( String[] pCallInfo ) {
		this.tempProgCallsInfo.add( pCallInfo );
	}

	/**
	 * Staged calls are moved only when a path completes, then the staging list is emptied for the
	 * next path.
	 */
	private void addToProgCallsInfo() {
		this.progCallsInfo.addAll( tempProgCallsInfo );
		this.tempProgCallsInfo.clear();
	}
	/**
	 * This method should be called after whole path is processed
	 */
	public void addToPathsInfo( List<String[]> pathInfo, boolean lastIsDS ) {
		// An empty path returns before any staged data is moved or queried.
		if ( pathInfo.size() == 0 ) {
			return;
		}
		String[] last = pathInfo.get( pathInfo.size() - 1);
		// The end node id is the last slot of the last step, e.g. a last step ending in "#30:1"
		// files the path under "#30:1".
		String id = last[last.length - 1];
		
		// Staged calls are flushed and staged variables resolved before the path is stored,
		// because varToPrg is needed by the final-variable step below.
		addToProgCallsInfo();
		Map<String, String> varToPrg = addToVarInPrograms( tempVarsInPrograms );
		
		List<List<String[]>> paths = pathsInfo.get( id );
		if (paths == null){
			paths = new ArrayList<>();
			pathsInfo.put( id, paths );
		}
		paths.add( pathInfo );

		// Slot 9 of a step holds the rid of the node at that step.
		String rid = last[9];
		if (!lastIsDS){
			if (rid == null){
				L.warn( "rid is null; the end of the path is not added to the resources" );
			}
			Vertex v = rid == null ? null : dbg.getVertex( rid );
			String cls = v == null ? null : v.getProperty( "@class" );
			// Only end nodes that are neither a Variable nor a ProgramProxy become resources.
			if ( v != null && !"Variable".equals( cls ) && !"ProgramProxy".equals( cls )) {
				String cbRid = null;
				// Slot 3 holds a variable rid whose code block name pair is looked up; the pair's
				// first element becomes the code block rid, and with slot 3 null the resource type
				// is recorded without an entry for this rid.
				if ( last[3] != null ){
					Pair<String, String> pair = ReportPathHandler.getCBNameForVar( dbg.getVertex( last[3] ) );
					cbRid = pair.getFirst();
				}
				addToResourceResults( cls, rid, cbRid );
			}

		}
		else {
			// A dataset end node is stored with its rid as both id and name, the remaining details
			// null.
			addToDsSet( new String[] {rid, rid, null, null, null} );
		}
		
		for ( String[] sgPath : pathInfo ) {
			String vrid = sgPath[9];
			// A step becomes a staged final variable only if its rid was resolved to a VinCB
			// target and is not staged yet.
			if (vrid != null && varToPrg.containsKey( vrid ) &&  !tempFinalVariables.containsKey( vrid )){
				Vertex v = dbg.getVertex( vrid );
				addToTempFinalVariables( vrid, v.getProperty( "name"), varToParents.get( vrid ), varToPrg.get( vrid ));
			}
		}
		
		// Every staged variable is offered for promotion on each call; those already in
		// uniqueFinalVar are skipped.
		for (String vId: tempFinalVariables.keySet()){
			addToFinalVariables(vId, tempFinalVariables.get( vId ));
		}

	}


	/**
	 * @return a {@link Map} with resource type as key and, as value, resource details mapped to the set of
	 * code block rids where the resource is used; <code>null</code> if there are no resources
	 */
	private Map<String, Map<String[], Set<String>>> computeAllResourceMap() {
		// Null when no resources were recorded; datasets alone still produce a map.
		Map<String, Map<String[], Set<String>>> allResMap = this.computeResourceDetails( this.resourceMap );
		
		if ( !this.dsDetails.isEmpty() ) {
		if ( allResMap == null ) {
			allResMap = new HashMap<>();
		}
		
			Map<String[], Set<String>> dsM = new HashMap<>();
			// Dataset entries have no code block set, so each value is null.
			allResMap.put("EXT_TYPE_DATASET", dsM);
			
			for (String[] dsdet : this.dsDetails.values()) {
				dsM.put( dsdet, null );
			}
			return allResMap;
		}

		return allResMap;
	}

	private Map<String, Map<String[], Set<String>>> computeResourceDetails(
			Map<String, Map<String, Set<String>>> resourceMap) {
		// With no recorded resources the result is null rather than an empty map.
		if (resourceMap.isEmpty())
		{
			return null;
		}
		Map<String, Map<String[], Set<String>>> resourceResults = new HashMap<>();
		for ( String resType : resourceMap.keySet() ) {
			Map<String, Set<String>> resourceMapPerType = resourceMap.get( resType );
			Set<String> resourceSet = resourceMapPerType.keySet();

			Map<String[], Set<String>> map = resourceResults.get( resType );
			if ( map == null ) {
				map = new HashMap<>();
				// The result is keyed by Utils.getResTypeAsInt of the class name, while the
				// incoming map is keyed by the class name itself.
				String resTypeAsInt = Utils.getResTypeAsInt( resType );
				resourceResults.put( resTypeAsInt, map );
			}

			// SQL field proxies get their location through a query: FieldOf, then SIResourceLink,
			// then the first SourceInfo edge gives the line, full path and type.
			if ("SQLFieldProxy".equals( resType )) {
				Set<String> withDef = new HashSet<>();
				/// get fields with definitions
				Iterable<OrientElement> ret = dbg.command(
						new OCommandSQL(("select "
								+ "@rid as resRid, "
								+ "name, "
								+ "@class as resClass, "
								+ "$si[0].sLine as sLine," + " "
								+ "$si[0].in.full as full," + " "
								+ "$si[0].in.type.asString() from @@@@@EZLEGACY@@@@ " + "let $si = out('FieldOf')[0].in('SIResourceLink')[0].outE('SourceInfo')  where $si.size() > 0 ").replace("@@@@@EZLEGACY@@@@", resourceSet.toString()))).execute();
				for (OrientElement oe : ret) {
					Vertex vv = oe.getProperty("resRid");
					String vRid = String.valueOf( vv.getId() );
					String path = oe.getProperty("full");
					String type = oe.getProperty("type");
					if ( path != null ) {
						// Path separators stored as "|" are turned into backslashes.
						path = path.replace( "|", "\\" );
					}
					// The line stays null when the SourceInfo edge has no sLine.
					String line = oe.getProperty("sLine") != null ? String.valueOf( oe.getProperty("sLine")) : null;
					map.put(new String[] { vRid, Utils.getTSNodeName(vv), path, line, Utils.getProgTypeDescription(type) },
							resourceMapPerType.get( vRid ) );
					withDef.add( vRid );
				}
				/// get fields without definitions
				for ( String resid : resourceSet ) {
					// Fields the query did not return have no source info, so only rid and node
					// name are filled.
					if ( !withDef.contains( resid ) ) {
						Vertex vv = dbg.getVertex( resid );
						map.put(new String[] { resid, Utils.getTSNodeName(vv), null, null, null }, resourceMapPerType.get( resid ) );
					}
				}
			} else {
				for ( String resid : resourceSet ) {
					Vertex vv = dbg.getVertex( resid );
					// Source info may be null here; path, line and type then stay null.
					TextSelectionInFile tsf = Utils.computeSourceInfoForVertex( vv );
					String path = tsf != null ? tsf.getFileName() : null;
					String line = tsf != null ? String.valueOf(tsf.getBounds()[0]) : null;
					String type = tsf != null ? 
									Utils.getProgTypeDescription(tsf.getPrgType())
									: null;
					// Details arrays use the format rid|node name|path|line|language, mapped to
					// the code block rids where the resource is used.
					map.put(new String[] { resid, Utils.getTSNodeName(vv), path, line, type }, resourceMapPerType.get( resid ) );
				}
			}
			
		}
		return resourceResults;
	}

	
	public Object buildInfo() {
		// The map holds the same collections this instance keeps filling, while the resource map
		// is rebuilt on every call.
		Map<String, Object>result = new HashMap<>();
		result.put( "pathsInfo", pathsInfo );
		result.put( "finalVariables", finalVariables );
		result.put( "progCallsInfo", progCallsInfo );
		result.put( "varsInProgramsInfo", varsInPrograms );
		result.put( "programs", programs );
		Map<String, Map<String[], Set<String>>>allResMap = this.computeAllResourceMap();
		result.put( "resourceResults", allResMap );
		return result;
	}

	public boolean containsPathTo(String id) {
		// True once addToPathsInfo has stored a path ending at this id.
		boolean alreadyAddedAPath = this.pathsInfo.keySet().contains( id );
		L.debug( "path will be ignored because exists another path that reaches node with id {}", id );
		return alreadyAddedAPath;
	}


}
