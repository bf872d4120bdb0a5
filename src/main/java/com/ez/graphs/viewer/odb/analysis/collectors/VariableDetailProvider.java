/*
 * Builds the selectable variable list for a report wizard page. getItems reads from the wizard
 * which program or include is targeted, resolves its graph record id, and queries the variables
 * linked to it in an OrientDB graph. buildTree arranges those variables by father id, adding DSECT
 * and Local headings. buildListItems then flattens the tree depth-first into indented items, and
 * buildItem marks repeated names with their procedure and line. getItems also sets description and
 * isFromCopy, which buildItem and getDescription read, so it must run before them.
 */
package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.EZSourceNativeException;
import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.internal.id.EZEntityID;
import com.ez.report.application.model.BaseMainframeResource4GUI;
import com.ez.report.application.model.PrgOrIncludeWithPathInput;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ArrayListItem;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ListDetailProvider;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ListItem;
import com.ez.workspace.model.segments.EZSourceIncludeIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableDetailProvider implements ListDetailProvider {

	public static final String COPYRIGHT = "\n\n" + 
			"Licensed Materials - Property of Example Vendor\n" + 
			"5737-B16\n" + 
			"\u00a9 Copyright Example Vendor 2003, 2020.\n" + 
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + 
			"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n"; 
	
	private static final Logger LOG = LoggerFactory.getLogger(VariableDetailProvider.class);

	/**
	 * Resolved once, from the message bundle, when the class is loaded.
	 */
	public static final String ENTITY_TYPE = Messages.getString(VariableDetailProvider.class, "entityType.variable");

	private final String VARS_FROM_PRG_QUERY = 
			"select $var as ss "
					+ " from ? "
					+ "let $var=out('SourceInfo')[0].in('SourceInfo')[@class = 'Variable'] "
					+ "order by ss.sid, ss.father, ss.ancestor, ss.posInrecord "
					+ "UNWIND ss "
					+ "limit -1 ";
	
	/**
	 * The marker text is replaced by the literal record id in getItems. UNWIND yields one result
	 * per variable, whose ssRid property holds the variable vertex that buildTree reads, and limit
	 * -1 lifts the result limit.
	 */
	private final String ALL_VARS_FROM_PRG_QUERY = 
			"select $var.@rid as ssRid "								
					+ "from Program "
					+ "let $var=out('HasV') "
					+ "where @rid = @@@@@EZLEGACY@@@@ "
					+ "order by ssRid, father, ancestor, posInrecord "
					+ "UNWIND ssRid "
					+ "limit -1";
	
	/**
	 * Same shape as the program query, but takes variables from incoming SourceInfo edges of the
	 * include's Path record.
	 */
	private final String VARS_FROM_INCLUDE_QUERY = 
			"select $var.@rid as ssRid "								
					+ "from Path "
					+ "let $var=in('SourceInfo')[@class = 'Variable'] "
					+ "where @rid = @@@@@EZLEGACY@@@@ "
					+ "order by ssRid, father, ancestor, posInRecord ASC "
					+ "unwind ssRid "
					+ "limit -1";

	private PrepareReportWizard wizard;
	String description = null;
	String project = null;
	/**
	 * Set by getItems: true when variables come from an include, which changes the duplicate key
	 * used in buildItem.
	 */
	private boolean isFromCopy = false;


	public VariableDetailProvider(PrepareReportWizard wizard, String ezPrjName) {
		this.wizard = wizard;
		this.project = ezPrjName;
	}

	/**
	 * A node is one of three kinds: a variable (row set), a named heading (name set), or a
	 * placeholder with neither, used for the head and for fathers not yet seen.
	 */
	class Node {
		String name = null;

		String [] row = null;
		List<Node>children = new LinkedList<Node>();

		Node() {
		};

		Node(String name) {
			this.name = name;
		}

		String getName() {
			return (name!=null)?name:row[1];
		}

		String getLevel() {
			// Zero-pads the level column to two digits, e.g. "5" becomes "05 ". Headings get no
			// level, and a non-numeric value makes parseInt throw.
			return (name!=null)?"":String.format("%02d", Integer.parseInt(row[7]))+" ";
		}

		boolean isFiller() {
			return (row==null)?false: // it is the head element
				row[9].equals("true");
		}

		/**
		 * False for the head and for any placeholder father whose own row never arrived. Such
		 * nodes are not listed, but their children still are.
		 */
		public boolean isDrawable() {
			if (row==null && name==null) // it is a head element 
				return false;
			else					
				return true;
		}
	}

	/**
	 * Rows arrive ordered by record id rather than by hierarchy, so a child can precede its
	 * father. The nodes map, keyed by sid with "0" as the head, links each row to its father; a
	 * father not yet seen gets a placeholder, which is filled in when its own row arrives.
	 */
	private Node buildTree(Iterable<OrientVertex> results ,OrientBaseGraph dbg) {
		// build a simple tree structure to memorize var hierarchy
		Node head = new Node();
		Map<String,Node>nodes = new HashMap<String,Node>();
		String headFather="0";
		Node dsect = null;
		Node local = null;
		List<String> fakeFathers = new ArrayList<String>();
		nodes.put(headFather,head); // head element
		
		for (OrientVertex vertex : results) {
			Vertex record = vertex.getProperty("ssRid");
			// A result without a variable vertex ends the whole loop, dropping any rows after it.
			if (record ==null)
				break;
			// toString here and in the row below throws if the property is absent.
			String varId =  record.getProperty("sid").toString();
			String varType = ((record.getProperty("type")!=null)?record.getProperty("type").toString():null);
			String fatherId = record.getProperty("father").toString();
			String rid = record.getId().toString();
			
			// Only the first linked procedure, source edge and owning program are used; each stays
			// null when no edge exists.
			Iterator<Vertex> procIt = record.getVertices(Direction.OUT, "VinCB").iterator();
			String proc = null; 
			if (procIt.hasNext()) {
				proc = procIt.next().getProperty("name");
			}
			Iterator<Edge> lineIt = record.getEdges(Direction.OUT, "SourceInfo").iterator();
			String sLine = null; 
			if (lineIt.hasNext()) {
				sLine = lineIt.next().getProperty("sLine").toString();
			}
			
			Iterator<Vertex> programIt = record.getVertices(Direction.IN, "HasV").iterator();
			String program = null; 
			if (programIt.hasNext()) {
				program = programIt.next().getProperty("name");
			}
			
			// Column layout read elsewhere: 4 is the father id used in duplicate keys, 7 the
			// level, and 11 to 13 the line, procedure and program shown beside duplicates.
			String [] row= {
					rid, // 0
					record.getProperty("name"), // 1
					varId, // 2
					varType,  // 3
					fatherId,  // 4
					record.getProperty("ancestor").toString(), // 5
					record.getProperty("pic"), // 6	
					record.getProperty("level").toString(),    // 7
					record.getProperty("isFiller").toString(), //8
					record.getProperty("isField").toString(),  //9
					record.getProperty("posInRecord").toString(), //10
					sLine, //11 line
					proc,  //12 procName
					program //13 Program Name
			};

			Node father = nodes.get(fatherId);
			if (father==null) {
				LOG.debug("unordered list, created fake node with id"+fatherId); 
				father = new Node();
				nodes.put(fatherId,father);
				fakeFathers.add(fatherId);
			}

			// check to put dsect declaration at the right place
			if ("20".equals(varType) && fatherId.equals(headFather)) { 
				//DSECT, has to be added to an artificial father
				if (dsect==null) {
					dsect = new Node("DSECT");
					head.children.add(dsect);
				}
				father = dsect; // DSECT node is father of current var
			}
			else if ( ("21".equals(varType) || "22".equals(varType) || "23".equals(varType) || "24".equals(varType)) && fatherId.equals(headFather)) { 
				// local storage var, has to be added to an artificial father
				if (local==null) {
					local = new Node("Local");
					head.children.add(local);
				}
				father = local; 
			}

			// the remaining part of real var
			Node cNode = nodes.get(varId);
			// A placeholder created earlier for this sid receives the row here, so children
			// already attached to it stay in place.
			if (cNode!=null) {
				cNode.row = row;
			}
			else {
				cNode = new Node();
				cNode.row = row;
				nodes.put(varId,cNode);
			}

			// Once the variable has its own row, it no longer needs reattaching to the head at the
			// end.
			fakeFathers.remove(varId); // maybe the father is a fake node

			father.children.add(cNode);
		}

		// attach all fake nodes
		for (String id:fakeFathers)
			head.children.add(nodes.get(id));

		return head;
	}

	/*
	 * Builds the list of variables declared in the selected program or include,
	 * keeping the hierarchy of the variables.
	 */
	public List<ListItem> getItems(EZSourceConnection bridge, IProgressMonitor monitor) {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		SubMonitor.convert(monitor, Messages.getString(VariableDetailProvider.class,"get.var.task.name"), IProgressMonitor.UNKNOWN);
		
		List<ListItem> items = null;
		String query = null;
		PrgOrIncludeWithPathInput prgInput = null;
		String rid = null;
		Integer prgSid = null;
		String includeName = null;
		boolean forPrograms = false;
		// input_type 0 takes the first resource selected in the wizard list and its stored record
		// id. If no target option is set, forPrograms stays false and the include query is used.
		if ((Integer)wizard.getValue("input_type") == 0) {
		if (wizard.getValue("targetSelectionOption")!=null) {
			if (wizard.getValue("targetSelectionOption").equals(
					"locVarInPrograms")) { // User select the Variable in Programs option 
				forPrograms = true;
			} else if (wizard.getValue("targetSelectionOption").equals(
					"locVarInIncludes")) { // User select the Variable in Includes option 
				forPrograms = false;
			}
		}
		
		Object selectedIds = wizard.getValue("selected id");
		if (selectedIds instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				List<BaseMainframeResource4GUI> lst4GUI = (List<BaseMainframeResource4GUI> )selectedIds;
				BaseMainframeResource4GUI selectedResource = lst4GUI.get(0);
				prgInput = 	(PrgOrIncludeWithPathInput) selectedResource.getObject();
			}
		rid = prgInput.getOdbRID();
		} 
		else if ((Integer)wizard.getValue("input_type") == 1) {
			// input_type 1 uses only the first entity id, takes a program sid or an include name
			// from it, and records the choice in the wizard under locVarInPrograms.
			@SuppressWarnings("unchecked")
			List<EZEntityID> inputs = (List<EZEntityID>)wizard.getValue("cobolprg=true or include=false");
			if (inputs !=null && inputs.get(0).getSegment(EZSourceProgramIDSg.class) != null) {
				forPrograms = true;	
				prgSid = ((EZSourceProgramIDSg)inputs.get(0).getSegment(EZSourceProgramIDSg.class)).getProgramId();
				wizard.set("locVarInPrograms", true);
			}
			else if (inputs !=null && inputs.get(0).getSegment(EZSourceIncludeIDSg.class) != null) {
				forPrograms = false;	
				includeName = ((EZSourceIncludeIDSg)inputs.get(0).getSegment(EZSourceIncludeIDSg.class)).getIncludeName();
				wizard.set("locVarInPrograms", false);
			}
		}
		// The chosen query and isFromCopy must agree, because buildItem keys duplicates
		// differently for includes.
		if (forPrograms) {
			query = ALL_VARS_FROM_PRG_QUERY;
			isFromCopy = false;
		} else {
			query = VARS_FROM_INCLUDE_QUERY;
			isFromCopy = true;
		}
		
		// get the tree structure "Father_Son" from the Graph 
		Properties env = ConnectionUtils.getODBSettings(project);
		// The graph is released in the finally block whether or not the queries succeed.
		OrientBaseGraph dbg = ConnectionUtils.getNoTxGraph(env);
        try {
        	// When several records match, the loop keeps the last rid. Include names are compared
        	// upper-cased on both sides.
        	if (prgSid != null) {
        		String getRIDQuery = "select @RID.asString() as prgOrIncRID from Program where sid = ?";
        		Iterable<OrientVertex> results = null;
        		results = dbg.command(new OCommandSQL(getRIDQuery)).execute(prgSid);
        		for (OrientVertex ov : results) {
					rid = ov.getProperty("prgOrIncRID");
        		}
        		
        	}
        	else if (includeName != null) {
        		String getRIDQuery = "select @RID.asString() as prgOrIncRID from Path where name.toUpperCase() = ?";
        		Iterable<OrientVertex> results = null;
        		results = dbg.command(new OCommandSQL(getRIDQuery)).execute(includeName.toUpperCase());
        		for (OrientVertex ov : results) {
					rid = ov.getProperty("prgOrIncRID");
        		}
        	}
			Iterable<OrientVertex> results = dbg.command(new OCommandSQL(query.replace("@@@@@EZLEGACY@@@@", rid))).execute();
    		Node head = buildTree(results, dbg);

			// One map is shared by the whole traversal, so duplicates are found across all
			// branches of the tree.
			Map<String, ArrayListItem> usedNames = new HashMap<>();
    		// project the tree structure in an order list
        	items = buildListItems(head, 0, usedNames);
		} catch (EZSourceNativeException e) {
			LOG.error("getItems()", e);
			items = null;
		} finally {
			ConnectionUtils.releaseGraph(dbg, env);
		}

        if (items == null || items.size() == 0) {
        	description = Messages.getString(VariableDetailProvider.class, "noVariable.message");
		} else {
			description = Messages.getString(VariableDetailProvider.class, "default.description");
		}
		return items;
	}

	// recursive model
	private List<ListItem> buildListItems(Node cNode, int level, Map<String, ArrayListItem> usedNames) {
		List<ListItem> items = new ArrayList<ListItem>();
		ListItem cItem = buildItem(cNode, level, usedNames);
		if (cItem != null) {
			items.add(cItem);
			level++;
		}

		for (Node child:cNode.children) {
			List<ListItem> cItems = buildListItems(child, level,usedNames);
			items.addAll(cItems);
		}
		return items;
	}

	/**
	 * Returns null for undrawable nodes and for discarded duplicates. The text is six spaces per
	 * level, then the padded level, then the name, e.g. level 2 and level "5" gives twelve spaces,
	 * "05 " and the name.
	 */
	private ListItem buildItem(Node cNode, int level, Map<String, ArrayListItem> usedNames) {
		if (!cNode.isDrawable())
			return null;
		StringBuilder textBuf = new StringBuilder();
		ArrayListItem item = new ArrayListItem(); 
		String varName = cNode.getName();
		if (cNode.row !=null)
			item.setStringArray(cNode.row);
		ident(textBuf,level);
		textBuf.append(cNode.getLevel());
		if (cNode.row == null) { // the artificial DSECT or Local node: a heading without row
			item.setListText(textBuf.append(varName).toString());
			return item;
		}
		String varLine = (cNode.row[11]!=null)? cNode.row[11]:null;
		String varFather = item.getStringArray()[4];
		// For includes the key is the variable name alone; for programs the name is qualified with its father id.
		String varKey = isFromCopy ? varName.toUpperCase() : varName.toUpperCase() + varFather;
        String procName = (cNode.row[12]!=null)? cNode.row[12]:""; //12 procName
        String program = (cNode.row[13]!=null)? cNode.row[13]:""; //13 Program Name
        
		if (usedNames.containsKey(varKey)) {   
			ArrayListItem it = usedNames.get(varKey);
			if (it != null) {	
				String[] array = it.getStringArray();
				// A marker only matches an exact repeat of the first occurrence's line, procedure
				// and program, so later duplicates are compared with that first one alone.
				if (array.length == 3) {
					if ((array[0] != null && array[0].equals(varLine))
							&& (array[1] != null && array[1].equals(procName))
							&& (array[2] != null && array[2].equals(program)))
						return null;				
				} else {
					if (it.getStringArray()[11] != null
							&& it.getStringArray()[11].equals(varLine)) {
						// Discard declarations already listed at the same source line
						if (!isFromCopy) return null;				
						if ((it.getStringArray()[12] != null && it.getStringArray()[12].equals(procName))
								&& (it.getStringArray()[13] != null && it.getStringArray()[13].equals(program)))
							return null;
					}
					// For programs this equals varKey, because the key already contains the shared
					// father id.
					String internalvarKey = isFromCopy ? varName.toUpperCase() : varName.toUpperCase() + it.getStringArray()[4];
					// More than one declaration done

					//first occurrence
					usedNames.remove(internalvarKey);
					// The first occurrence is relabelled in place, after its text was built, and
					// includes prefix the program name and a bar.
					String newText = it.getListText() + " (" + (isFromCopy ? it.getStringArray()[13] + "|":"") +  it.getStringArray()[12] + " line:" + it.getStringArray()[11] + ")";						
					it.setListText(newText);
					it.setDuplicateName(true);

					ArrayListItem ait = new ArrayListItem();
					String [] s = new String[3];
	        		s[0] = it.getStringArray()[11];
	        		s[1] = it.getStringArray()[12];
	        		s[2] = it.getStringArray()[13];
					ait.setStringArray(s);
					usedNames.put(internalvarKey, ait);
				}
			}	
			// including previous
			if (item.hasDuplicateName())
				return null;
			textBuf.append(varName).append(" (" + (isFromCopy ? cNode.row[13] + "|":"") + cNode.row[12] + " line:" + cNode.row[11] + ")");
        	item.setDuplicateName(true);
		}
		else {
			usedNames.put(varKey, item);
			textBuf.append(varName);
		}
		
		item.setListText(textBuf.toString());
		return item;
	}
	
	/**
	 * Appends six spaces for each level; zero or less appends nothing.
	 */
	private void ident(StringBuilder textBuf, int ident) {
		for(int j = 0;j<ident;j++){
			 textBuf.append("      ");
			}
		
	}

	/**
	 * Null until getItems has run.
	 */
	public String getDescription() {
		return description;
	}

	public String getEntityType() {
		return ENTITY_TYPE;
	}

	
	public String getTitle() {
		return Messages.getString(VariableDetailProvider.class, "title.4multipleVarSelection");
	}

	/*
	 * Our page is not supporting check boxes 
	 */
	public boolean isCheckBox() {
		return false;
	}

	public boolean hasFilters() {
		return true;
	}
}
