/*
 * Turns OrientDB graph vertices for analyzed mainframe resources into what the graph viewer and
 * impact analysis show and pass around: display names, legend styles with SVG images and colors,
 * node labels, source selections and EZObjectType inputs that carry an EZEntityID. Several methods
 * dispatch on the vertex's @class value and follow fixed edges (ProxyFor, Ancestor, FileOf, HasV,
 * SourceInfo, inDB, MappedTo) to reach related vertices. Where the code calls next() without
 * checking, those edges must exist. The class also holds shared TS attribute keys and query
 * templates whose marker strings callers replace before running them, as fillExpandablePrograms
 * does with RID_MARKER and WHILE_MARKER. Name filters are built twice with matching wildcard
 * rules: as a SQL condition by getWhileRestrictions and as an in-memory test by isValidName.
 */
package com.ez.graphs.viewer.odb.utils;

import com.ez.cobol.callgraph.CallgraphNodeLegendInfo;
import com.ez.cobol.callgraph.nodes.MainframeSourceNode;
import com.ez.cobol.callgraph.utils.TSGraphUtils;
import com.ez.graphs.sharedresources.SharedResourcesNodeLegendInfo;
import com.ez.graphs.viewer.odb.impact.model.ResourceTypes;
import com.ez.graphs.viewer.odb.impact.model.Value;
import com.ez.graphs.viewer.odb.impact.model.VertexValue;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceDDName;
import com.ez.internal.analysis.config.inputs.EZSourceDataset;
import com.ez.internal.analysis.config.inputs.EZSourceVariable;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.id.EZSegment;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.data.utils.AdabasUtils;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.generator.EZObjectTypeGeneratorForMainframe;
import com.ez.mainframe.gui.properties.DatasetNode;
import com.ez.mainframe.gui.properties.GenericProgramRelatedNode;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.graph.LoadTSESVGImage;
import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.ez.workspace.model.segments.EZSourceAAUTOJobIDSg;
import com.ez.workspace.model.segments.EZSourceAdabasIDSg;
import com.ez.workspace.model.segments.EZSourceDALIDSg;
import com.ez.workspace.model.segments.EZSourceDBIIDSg;
import com.ez.workspace.model.segments.EZSourceDDNameIDSg;
import com.ez.workspace.model.segments.EZSourceDatacomTableIDSg;
import com.ez.workspace.model.segments.EZSourceDatasetIDSg;
import com.ez.workspace.model.segments.EZSourceFileIDSg;
import com.ez.workspace.model.segments.EZSourceIDMSRecordIDSg;
import com.ez.workspace.model.segments.EZSourceIDMSSetIDSg;
import com.ez.workspace.model.segments.EZSourceIMSDBSegmentIDSg;
import com.ez.workspace.model.segments.EZSourceJobIDSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProgramTypeIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ez.workspace.model.segments.EZSourceQueueIDSg;
import com.ez.workspace.model.segments.EZSourceQueueManagerIDSg;
import com.ez.workspace.model.segments.EZSourceSQLFieldTableIDSg;
import com.ez.workspace.model.segments.EZSourceSQLTableIDSg;
import com.ez.workspace.model.segments.EZSourceScreenIDSg;
import com.ez.workspace.model.segments.EZSourceTransactionIDSg;
import com.ez.workspace.model.segments.EZSourceVariableIDSg;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.CloseableIterable;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientElement;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

import images.LoadSVGImages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class mainly used for showing in the UI different strings of nodes
 */
public class Utils {

    public static final String COPYRIGHT = "\n\n"
            + "Licensed Materials - Property of Example Vendor\n"
            + "0000-X00\n"
            + "\u00A9 Copyright Example Vendor Corp. 2003, 2020.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";

    /**
     * Logs a warning for program nodes without a type and debug output when a program proxy's type
     * cannot be turned into an object type.
     */
    private static final Logger L = LoggerFactory.getLogger(Utils.class);
    public static final String IMPACT_GRAPH_KEY = "impact graph";
    public static final String IMPACT_GRAPH_FOLDER = "ig folder";
    /**
     * attribute used for IMS statements
     */
    public static final String STATEMENT_TYPE_ATTRIBUTTE = "STMT_TYPE";
    /**
     * attribute for name of the vertex for which the node is structured on
     */
    public static final String VERTEX_ID = "VERTEX_ID";
    /**
     * vertex class for vertex_id
     */
    public static final String VERTEX_CLASS = "VERTEX_CLASS";
    /**
     * attribute for vertex_id attribute, if the TS node corresponds to more than one ODB vertex (for e.g. if edges are merged into the current one)
     */
    public static final String VERTEX_ID_LIST = "VERTEX_ID_LIST";
    /**
     * program type id attribute key for the cobol programs map
     */
    public static final String PROGRAM_TYPE_ID = "prg type id";

    /**
     * attribute for type of TSMember
     */
    public static final String TSMEMBER_TYPE = "TS MEMBER TYPE";

    /**
     * proxy for natural map (proxy for BMS )
     */
    public static final String VERTEX_NATURAL_MAP_PROXY = "NaturalMapProxy";

    /**
     * proxy for ADS map
     */
    public static final String VERTEX_ADS_MAP_PROXY = "ADSMapProxy";
    
    /**
     * proxy for Datacom table
     */
    public static final String VERTEX_DATACOM_PROXY = "DatacomProxy";
    
    
    /**
     * proxy for IMS segment 
     */
    public static final String VERTEX_IMS_SEGMENT_PROXY = "IMSSegmentProxy";
    /**
     * segment vertext class
     */
    public static final String VERTEX_IMS_SEGMENT_CLASS = "IMSSegment";
    /**
     * proxy for IMS transaction
     */
    public static final String IMS_TRANSACTION_PROXY = "IMSTransactionProxy";
    
    /**
     * proxy for IMS terminal
     */
    public static final String IMS_TERMINAL_PROXY = "IMSTerminalProxy";


    /*
     * hybrid terminal/transaction used to decode IMS programs
     */
    public static final String IMS_MQ_USAGE_PROXY = "IMSMQProxy";
    
    /*
     * proxy for IMS Screen
     */
    public static final String IMS_MOD_USAGE_PROXY = "IMSMODProxy";
    /**
     * Class names for API vertices; setResourceUIStyle maps them to their own legend entries.
     */
    public static final String API = "api";
    public static final String API_SERVICE = "api_service";
    /**
     * Generic transaction and generic map proxy class names. The map one is handled together with
     * BMS maps in naming, styling and resource types, and the transaction one in styling and
     * resource types.
     */
    public static final String VERTEX_GENERIC_TRANSACTION_PROXY = "GenericTranProxy";
    public static final String VERTEX_GENERIC_MAP_PROXY = "GenericScreenProxy";
    /*
     * Java program type
     */
    public static final String JAVA_PROGRAM_TYPE = "Java Program";

    /**
     * ODB type for java programs
     */
    public static final String JAVA_PROGRAM_ID = "java_program";

    /**
     * replacement tag for where clauses
     */
    public static final String RID_MARKER = "@@@@@EZLEGACY@@@@";

    /*
     * while replacement marker for traverses done with queries after traverse
     */
    public static final String WHILE_MARKER = "@@@@@WHILE@EZLEGACY@@@@";
    
    /**
     * marker for select clauses
     */
    public static final String SELECT_MARKER = "@@@@@SEL@EZLEGACY@@@@";
    
    /**
     * query for finding relations (by default redefines)
     */
    public static final String REDEFINES_QUERY = "select 'Redefines' as relation from "
            + "( traverse both('Redefines') from  "
            + RID_MARKER
            + ") where @rid = ";

    /**
     * query for finding relations (by default parent of relation)
     */
    public static final String PARENT_CHILD_QUERY = "select 'ChildOf' as relation from "
            + "(traverse out('ChildOf') from  "
            + RID_MARKER
            + " ) where @rid = ";

    /**
     * query for finding call info for a program
     */
    public static final String PROGRAM_CALL_INFO = "select $scall.sid as fromId, $scall.name as fromName, $pCalled.sid as toId,  $pCalled.name as toName, 1 as dir,  "
            + "out('APDefinedBy')[0].sid as fromVId, out('APDefinedBy')[0].name as fromVName,  $param.out('ProxyFor')[0].sid as toVId, $param.name as toVName  "
            + "from ?  "
            + "let $scall = in('UsesAP')[0].in('HasS')[0],  $param = out('ActualParameter')[0],  "
            + "$pCalled = out('ActualParameter')[0].out('ParameterOf')[0]";

    
    /**
     * the query used for builing call info
     */
    public static final String PROGRAM_CALL_INFO2 = "select $scall.@rid.asString() as fromId, $scall.name as fromName, $param.out('VinCB')[0].@rid.asString() as toId,  $pCalled.name as toName,  "
            + "out('APDefinedBy')[0].@rid.asString() as fromVId, out('APDefinedBy')[0].name as fromVName,  $param.@rid.asString() as toVId, $param.name as toVName  "
            + "from "
            + RID_MARKER
            +" let $scall = in('UsesAP')[0].out('SinCB')[0].in('HasCB')[0].out('HasCB')[ordinalNumber = 1],  $param = out('ActualParameter')[0].out('ProxyFor')[0],  "
            + "$pCalled = out('ActualParameter')[0].out('ParameterOf')[0]";
    
    /**
     * Query template run with a positional parameter (the ?). For each source vertex it follows
     * mapsFormalParam to the formal parameter and BCDefinedBy to the argument. It then reports the
     * containers reached through incoming HasV and formalParamDef edges, plus the argument and
     * parameter themselves, as string rids and names under the same column aliases as
     * PROGRAM_CALL_INFO2.
     */
    public static final String PROGRAM_CALL_INFO3 = "select $arg.in('HasV')[0].@rid.asString() as fromId, "
			+ "$arg.in('HasV')[0].name as fromName, "
			+ "$param.in('formalParamDef')[0].@rid.asString() as toId, "
			+ "$param.in('formalParamDef')[0].name as toName, "
			+ "$arg.@rid.asString() as fromVId,"
			+ "$arg.name as fromVName, "
			+ "$param.@rid.asString() as toVId, "
			+ "$param.name as toVName "
			+ " from ? let $param = out('mapsFormalParam')[0],"
			+ "$arg = out('BCDefinedBy')[0]";
    
    
    /**
     * query for resource related dataset details
     */
    public static final String RESOURCE_SQL_FIELD_DETAILS = "select @rid as resRid, name, @class as resClass, $si[0].sLine as sLine, $si[0].in.full as full, "+
    		"$si[0].in.type.asString() from " 
    		+ RID_MARKER
            +" let $si = out('FieldOf')[0].in('SIResourceLink')[0].outE('SourceInfo')  where $si.size() > 0 ";
    
    
    /**
     * query for the statement related to a variable param (used for call)
     */
    public static final String VAR_PARAM_TO_STMT = "select @rid as stmt from (traverse in() from "	
    		+ RID_MARKER
            +" ) where @class = 'Statement'";

    /**
     *  attribute for vertices which specifies if the current vertex is from a program source
     */
    public static final String IS_PROGRAM_SOURCE_PROPERTY = "isProgramSource";

    /**
     * RID_MARKER is replaced with the rid or rids to start from. For each one the query takes the
     * first step reached through an incoming UsesDD edge, then that step's job through an incoming
     * Steps edge, and returns the step name, job name and job member.
     */
    public static final String JOB_INFO_QUERY = "select $s.name as step, $s.in('Steps')[0].name as jobName, $s.in('Steps')[0].member as jobMember "
    		+ "from " + 
    				RID_MARKER + 
    				" \nlet $s = in('UsesDD')[0]";
    
    /**
     * attribute for reload 
     */
    public static final String TARGET_SELECTION = "targetSelectionOption";
    
    /**
     * attribute for specifying if a var is searched in the include files and first parents
     */
    public static final String LOCATE_VAR_IN_INCLUDES = "locVarInIncludes";
    
    /**
     * attribute for specifying if a var is searched in the programs containing the includes
     */
    public static final String LOCATE_VAR_IN_PROGRAMS = "locVarInPrograms";
    
	/**
	 * returns the name of the node, displaying the variable offsets relative to the first parent
	 * 
	 * @param graph
	 * @param value
	 * @param cls
	 * @param displayVarOff
	 * @return
	 */
	public static String getTSNodeName(OrientExtendedGraph graph, Value value, String cls, boolean displayVarOff) {
        // Delegates with offsetRelToFirstParent set to true, so the variable offsets shown are
        // based on the memOffset context value.
        return getTSNodeName(graph, value, cls, displayVarOff, true);
    }

    /**
     * get the node name used in GUI (for new impact analysis)
     * @param displayVarOff true if the variable shall display its offsets (applicable for variables only)
     * @param offsetRelToFirstParent true is the offeset of variable is relative to the first parent, or to the root parent (only for variables); ignored if displayVarOff is false
     */
    public static String getTSNodeName(OrientExtendedGraph graph, Value value, String cls, boolean displayVarOff,
            boolean offsetRelToFirstParent) {
        // Starts from the Value's own string form; only VertexValue instances get a suffix or
        // reformatting below, and any other Value is shown as is.
        String name = value.toString();
        if (value instanceof VertexValue) {
            if ("SQLFieldProxy".equals(cls)) {
                // For SQL fields the table name is read from the vertex, e.g. field CUSTNO on
                // table CUST becomes CUSTNO-CUST.
                String tn = (String) ((VertexValue) value).asVertex(graph).getProperty("tableName");
                name += "-" + tn;
            } else if ("Variable".equals(cls)) {
                // The first parent name comes from the value's context, not from the graph; when
                // it is absent the name has no parent part.
                String pn = (String) ((VertexValue) value).getContext("variable first parent");
                if (pn != null) {
                    name += "/" + pn;
                }
                if (displayVarOff) {
                    // The base offset is 1 unless the offset is relative to the first parent, in
                    // which case the variable's memOffset is used; the impacted offset is added to
                    // it.
                    int voff = 1;
                    if (offsetRelToFirstParent) {
                        voff = (int) value.getContext("memOffset");
                    }
                    // These context entries must hold Integer values whenever displayVarOff is
                    // true, because the casts unbox them and an absent entry throws
                    // NullPointerException.
                    int varIOff = (int) value.getContext("impactedOffset");
                    int varISize = (int) value.getContext("impactedSize");
                    // Example: name AMT, parent REC, memOffset 5, impactedOffset 2, impactedSize 3
                    // gives AMT/REC[7:3]; with offsetRelToFirstParent false the base is 1 and the
                    // result is AMT/REC[3:3].
                    name = String.format("%s[%d:%d]", name, voff + varIOff, varISize);
                }
            } else if ("AdabasFileProxy".equals(cls)) {
                // vertex class
                Vertex adFileV = ((VertexValue)value).asVertex(graph);
                // returns the vertex of class AdabasDBProxy where adFileV connects via FileOf edge
                Iterator<Vertex> dbs = adFileV.getVertices(Direction.OUT, "FileOf").iterator();
                // Only the first FileOf target is used; with none, dbName stays null and
                // AdabasUtils.getListableName receives null for it.
                Vertex adDBV = dbs.hasNext() ? dbs.next() : null;
                String dbName = null;
                if (adDBV != null) {
                    dbName = (String) adDBV.getProperty("dbNumber");
                }
                name = AdabasUtils.getListableName(name, dbName);
            }
        }
        
        return name;
    }

    /**
     * Builds the same bracketed form as getTSNodeName: the name, an optional /firstParent, then
     * [voff+vIOff:vISize]. For example, (FLD, null, 1, 2, 4) gives FLD[3:4] and (FLD, REC, 5, 0,
     * 2) gives FLD/REC[5:2].
     */
    public static String getDisplayNameForVariable(String varName, String firstParent, int voff, int vIOff, int vISize) {

        if (firstParent != null) {
            varName += "/" + firstParent;
        }

        varName = String.format("%s[%d:%d]", varName, voff + vIOff, vISize);

        return varName;
    }

	/**
	 * returns the name of the vertex
	 * 
	 * @param v
	 * @return
	 */
	public static String getTSNodeName(Vertex v) {
		// Dispatches on the vertex's @class; classes not listed fall through to the plain name
		// property in the final branch.
		String name = null;
		String cls = (String) v.getProperty("@class");
		if ("DSName".equals(cls)) {
			// Datasets are named by their dsid property rather than by name.
			name = (String) v.getProperty("dsid");
		} else if ("SQLFieldProxy".equals(cls)) {
			String tableName = (String) v.getProperty("tableName");
			name = (String) v.getProperty("name");
			name += "-" + tableName;
		} else if ("AdabasFileProxy".equals(cls)) {
			name = (String) v.getProperty("name");
			Iterator<Vertex> dbs = v.getVertices(Direction.OUT, "FileOf").iterator();
			Vertex adDBV = dbs.hasNext() ? dbs.next() : null;
			String dbName = null;
			if (adDBV != null) {
				dbName = (String) adDBV.getProperty("dbNumber");
			}
			name = AdabasUtils.getListableName(name, dbName);
		} else if ("FileUsageInfo".equals(cls)) {
			String localName = (String)v.getProperty("localName");
			// File usages show only their local name in parentheses, e.g. (INFILE).
			name = "(" + localName + ")";
        } else if (VERTEX_NATURAL_MAP_PROXY.equals(cls) || "BMSProxy".equals(cls) || VERTEX_GENERIC_MAP_PROXY.equals(cls)) {
      
        	name = (String) v.getProperty("name");
            // Map proxies are prefixed with their map set when one is present, e.g. map M1 in set
            // S1 becomes S1-M1; without a set the bare map name is kept.
            String mapSet = (String) v.getProperty("mapSet");
            if (mapSet != null) 
            	name = mapSet + "-" +name;
            
        } else if ("JCLJob".equals(cls)) {
			name = (String) v.getProperty("name");
			String memberName = (String) v.getProperty("member");
			if (memberName != null && !memberName.isEmpty()) {
				// The member is appended only when it differs from the job name. JOB1 with member
				// MEM1 gives JOB1(MEM1); JOB1 with member JOB1, or with no member, stays JOB1.
				name = memberName.equals(name) ? name : name + "(" + memberName + ")";
			}

		} else if ("ProgramProxy".equals(cls)) 
		{
			// A proxy uses the program it stands for (its first ProxyFor target) when there is
			// one, taking that program's ancestor prefix and name. Without one, the proxy's own
			// Ancestor edge and name property are used.
			Vertex progV=(v.getVertices(Direction.OUT, "ProxyFor").iterator().hasNext())
			? v.getVertices(Direction.OUT, "ProxyFor").iterator().next() : null;
			String ancestorPrefix = progV!=null? getAncestorName4Program(progV): getAncestorName4ProgramProxy(v);
			if (ancestorPrefix != null)
			{
				// The colon separates the ancestor from the name, e.g. ancestor IFACE and program
				// PGM give IFACE:PGM. An ancestor that is itself a program or proxy with an
				// ancestor is named recursively, giving nested forms such as A:B:PGM.
				ancestorPrefix += ":";
			}
			
			name = progV!=null? (String) progV.getProperty("name"): (String) v.getProperty("name");
			name = ancestorPrefix != null? ancestorPrefix + name : name;
			
		} else if ("Program".equals(cls)) //entries
			{
			// Programs get their prefix through the proxy pointing at them via ProxyFor, and then
			// through that proxy's Ancestor edge.
			String ancestorPrefix = getAncestorName4Program(v);
			if (ancestorPrefix != null)
			{
				ancestorPrefix += ":";
			}
			
			name = (String) v.getProperty("name");
			name = ancestorPrefix != null? ancestorPrefix + name : name;
			
		} else if (VERTEX_IMS_SEGMENT_PROXY.equals(cls)) {
			// dbd-logic
			String segmentName = (String) v.getProperty("name");
			// Segment proxies are marked with a leading asterisk and qualified with dbName when it
			// is set, e.g. *DB1.SEG1, or *SEG1 without a database name.
			String dbName = (String) v.getProperty("dbName");
			name = dbName != null ? dbName.concat(".").concat(segmentName) : segmentName;
			name = "*".concat(name);

		} else if (VERTEX_IMS_SEGMENT_CLASS.equals(cls)) {
			String segmentName = (String) v.getProperty("name");
			// An IMSSegment vertex must have an outgoing inDB edge, or next() throws
			// NoSuchElementException. The result, e.g. DB1.SEG1, has no asterisk, which keeps it
			// apart from proxies.
			Vertex dbV = v.getVertices(Direction.OUT, "inDB").iterator().next();
			String dbName = (String) dbV.getProperty("name");
			name = dbName.concat(".").concat(segmentName);

		} else {
			name = (String) v.getProperty("name"); // name
		}
		return name;
	}
     

    /**
     * extract name of immediate parent for a program proxy (the parent is maybe an interface...)
     * @param v
     * @return 
     */
    private static String getAncestorName4ProgramProxy(Vertex v) {

        // Returns null when the vertex has no outgoing Ancestor edge. Otherwise it returns the
        // full display name of the first Ancestor target, which recurses through getTSNodeName
        // when that target is itself a program or proxy.
        String ancestorPrefix = null;
        Iterator<Vertex> ancestorIt = v.getVertices(Direction.OUT, "Ancestor").iterator();
        if (ancestorIt.hasNext())
        {
        	Vertex ancestorV = ancestorIt.next();
        	ancestorPrefix = getTSNodeName(ancestorV);
        }
        return ancestorPrefix;
    }

    /**
     * extract name of immediate parent for a program (should be a proxy, the parent is maybe an interface...)
     * @param v
     * @return 
     */
    private static String getAncestorName4Program(Vertex v) {

        String ancestor = null;
        // Goes from a program to the first proxy that points at it via ProxyFor and returns that
        // proxy's ancestor name; returns null when no such proxy exists.
        Iterator<Vertex> ancestorIt = v.getVertices(Direction.IN, "ProxyFor").iterator();
        if (ancestorIt.hasNext())
        {
        	Vertex proxyV  = ancestorIt.next();
        	ancestor = getAncestorName4ProgramProxy(proxyV);
        }

        return ancestor;
    }

	public static IGraphNodeLegendInfo setResourceUIStyle(TSNode tsNode, String cls,
			Set<IGraphNodeLegendInfo> nodeTypesSetForLegend, boolean isImpact, ProjectInfo ezsourcePrj) {
		// Picks a legend entry in two passes. The first chain covers variables, programs (by the
		// PROGRAM_TYPE_ID node attribute) and a set of resource proxies; the second chain below
		// sets the entry for further classes. If neither pass matches, o stays null and the node
		// is left unstyled.
		Object o = null;
		// Text stays black unless a branch switches it to white for the chosen legend entry.
		TSEColor textColor = TSEColor.black; // default color for node's text
		
		if ("Variable".equals(cls)) {
			o = CallgraphNodeLegendInfo.COBOL_VARIABLE;
		} else if (!"Program".equals(cls) && !"ProgramProxy".equals(cls)) {
			if (IMS_TERMINAL_PROXY.equals(cls))
			{
				o = CallgraphNodeLegendInfo.TERMINAL;
				textColor = TSEColor.white;
			}
			else if (IMS_TRANSACTION_PROXY.equals(cls) )
			{
				o = CallgraphNodeLegendInfo.IMS_TRANSACTION;
				textColor = TSEColor.white;
			}
			else if (VERTEX_GENERIC_TRANSACTION_PROXY.equals(cls) )
			{
				o = CallgraphNodeLegendInfo.GENERIC_TRANSACTION;
				textColor = TSEColor.white;
			}
			else if (IMS_MQ_USAGE_PROXY.equals(cls))
			{
				o = CallgraphNodeLegendInfo.TERMINAL_OR_TRANSACTION;
				textColor = TSEColor.white;
			}
			else if (IMS_MOD_USAGE_PROXY.equals(cls) || "IMSModProxy".equals(cls))
			{
				o = CallgraphNodeLegendInfo.IMS_SCREEN;
				textColor = TSEColor.white;
			}
			else if ("JCLJob".equals(cls) )
			{
				o = CallgraphNodeLegendInfo.JCL_JOB;
				textColor = TSEColor.white;
			}
			else if ("InvokedJob".equals(cls) )
			{
				o = CallgraphNodeLegendInfo.JCL_JOB;
				textColor = TSEColor.white;
			}
			else if ("SQLTableProxy".equals(cls)) {
				o = CallgraphNodeLegendInfo.SQL_TABLE;
				textColor = TSEColor.white;
			} else if ("SQLFieldProxy".equals(cls)) {
				o = CallgraphNodeLegendInfo.SQL_FIELD_TABLE;
				textColor = TSEColor.white;
			} else if ("DDNameProxy".equals(cls)) {
				if (isImpact) {
					// In impact graphs a DD name gets its own DDNAME legend entry with black text;
					// otherwise it is drawn as a file with white text.
					o = SharedResourcesNodeLegendInfo.DDNAME;
				} else {
					o = CallgraphNodeLegendInfo.FILE;
					textColor = TSEColor.white;
				}
			} else if ("AdabasFileProxy".equals(cls)) {
				o = CallgraphNodeLegendInfo.ADABAS;
				textColor = TSEColor.white;
			} else if ("DALProxy".equals(cls)) {
				o = CallgraphNodeLegendInfo.DAL_FILE;
				textColor = TSEColor.white;
			} else if ("DBIProxy".equals(cls)) {
				o = CallgraphNodeLegendInfo.DBI_TABLE;
				textColor = TSEColor.white;
			} else if ("DSName".equals(cls) || "FileUsageInfo".equals(cls)) // dataset of file
			{
				o = CallgraphNodeLegendInfo.FILE;
				textColor = TSEColor.white;
			}
		
		} 
		// cobol and other programs
		else {
			// Program and ProgramProxy nodes are styled by the integer program type stored on the
			// TS node under PROGRAM_TYPE_ID, not by a vertex property, so that attribute must hold
			// an Integer.
			Integer type = (Integer) tsNode.getAttributeValue(PROGRAM_TYPE_ID);
			if (type == null)
			{
				L.warn("program without type ");
				// A missing type is logged and treated as 0, which maps to UNKNOWN.
				type = 0;
			}
			// Preset so that a type not listed in the switch, such as 12, goes through the default
			// branch and stays UNKNOWN.
			o = CallgraphNodeLegendInfo.UNKNOWN;
			switch(type)
			{
			case -1:
				o = CallgraphNodeLegendInfo.UNKNOWN;
				break;
			case 0:
				o = CallgraphNodeLegendInfo.UNKNOWN;
				break;
			case 1:
				o = CallgraphNodeLegendInfo.COBOL;
				textColor = TSEColor.white;
				break;
			case 2:
				o = CallgraphNodeLegendInfo.PL1;
				textColor = TSEColor.white;
				break;
			case 3:
				o = CallgraphNodeLegendInfo.NATURAL;
				break;
			// Types 4 and 5 share one legend entry.
			case 4:
				o = CallgraphNodeLegendInfo.SMART_DB_MODULE;
				textColor = TSEColor.white;
				break;
			case 5:
				o = CallgraphNodeLegendInfo.SMART_DB_MODULE;
				textColor = TSEColor.white;
				break;
			case 6:
				o = CallgraphNodeLegendInfo.SMART_SUBROUTINE;
				textColor = TSEColor.white;
				break;
			case 7:
				o = CallgraphNodeLegendInfo.CL;
				textColor = TSEColor.white;
				break;
			case 8:
				o = CallgraphNodeLegendInfo.ASSEMBLER;
				break;
			case 9:
				o = CallgraphNodeLegendInfo.REXX;
				textColor = TSEColor.white;
				break;
			case 10:
				o = CallgraphNodeLegendInfo.ADS_PROCESS;
				break;
			case 11:
				o = CallgraphNodeLegendInfo.ADS_DIALOG;
				break;
			case 15:
				o = CallgraphNodeLegendInfo.ASSEMBLER_CSECT;
				break;
			case 16:
				o = CallgraphNodeLegendInfo.ASSEMBLER_ENTRY_POINT;
				break;
			case 19:
				o = CallgraphNodeLegendInfo.SCL;
				break;
			case 22:
				o = CallgraphNodeLegendInfo.JAVA_PROGRAM;
				textColor = TSEColor.white;
				break;
			default:
				break;
			}
		}
		

		// This second chain runs for every class and sets o only for the classes it lists. These
		// classes keep black text except JCLPGM. For IDMS records and sets the project chooses
		// between the IDMSX and IDMS entries, and IDMS is used when no project is given.
		if ("IDMSRecordProxy".equals(cls)) {
			if (ezsourcePrj != null && ezsourcePrj.isIDMSXDbVMEProject())
				o = CallgraphNodeLegendInfo.IDMSX_RECORD;
			else
				o = CallgraphNodeLegendInfo.IDMS_RECORD;
		} else if ("IDMSSetProxy".equals(cls)) {
			if (ezsourcePrj != null && ezsourcePrj.isIDMSXDbVMEProject())
				o = CallgraphNodeLegendInfo.IDMSX_SET;
			else
				o = CallgraphNodeLegendInfo.IDMS_SET;
		} else if ("TranProxy".equals(cls))
			o = CallgraphNodeLegendInfo.TRANSACTION;
		else if ("JCLPGM".equals(cls)) {
			o = CallgraphNodeLegendInfo.JCL_PGM;
			textColor = TSEColor.white;
		} else if ("BMSProxy".equals(cls))
			o = CallgraphNodeLegendInfo.MAP;
		else if (VERTEX_GENERIC_MAP_PROXY.equals(cls))
			o = CallgraphNodeLegendInfo.MAP_GENERIC;
		else if("MQQueueProxy".equals(cls))
			o = CallgraphNodeLegendInfo.QUEUE;
	    else if("MQManagerProxy".equals(cls))
	    	o = CallgraphNodeLegendInfo.QUEUE_MANAGER;
	    else if(VERTEX_NATURAL_MAP_PROXY.equals(cls))
	    	o = CallgraphNodeLegendInfo.MAP;
	    else if(VERTEX_ADS_MAP_PROXY.equals(cls))
	    	o = CallgraphNodeLegendInfo.ADS_MAP;
	    else if(VERTEX_DATACOM_PROXY.equals(cls))
	    	o = CallgraphNodeLegendInfo.DATACOM_TABLE;
	    else if(VERTEX_IMS_SEGMENT_PROXY.equals(cls) || VERTEX_IMS_SEGMENT_CLASS.equals(cls) )
	    {
	    	// A segment is drawn as logical only when the TS node carries the imsdb logical
	    	// segment attribute set to true; checking hasAttribute first avoids unboxing a missing
	    	// value.
	    	if (tsNode.hasAttribute("imsdb logical segment") && ((Boolean)tsNode.getAttributeValue("imsdb logical segment")).booleanValue())
	    		o = CallgraphNodeLegendInfo.IMS_DB_LOGIC_SEGMENT;
	    	else
	    		o = CallgraphNodeLegendInfo.IMS_DB_SEGMENT;
	    }
	    else if(API.equals(cls))
	    	o = CallgraphNodeLegendInfo.API;
	    else if(API_SERVICE.equals(cls))
	    	o = CallgraphNodeLegendInfo.API_SERVICE;

		
	    
	    if (o != null) {
			// Stores the legend's node type class under class_name, applies its SVG image and
			// colors through setNodeUI, and adds the entry to the caller's set when one is given,
			// so the set gathers the legend entries used in the graph.
			tsNode.setAttribute("class_name", ((IGraphNodeLegendInfo)o).getNodeTypeClass());
			String imgPath = ((IGraphNodeLegendInfo)o).getGraphImagePath();
			setNodeUI(tsNode, imgPath, ((IGraphNodeLegendInfo)o).getTSEColor(), textColor);
			if (nodeTypesSetForLegend != null)
				nodeTypesSetForLegend.add((IGraphNodeLegendInfo)o);
		}
	    
	    // Returns the chosen legend entry, or null when the class matched nothing.
	    return (IGraphNodeLegendInfo)o;
	}

	/**
	 * set the image and color for a graph node
	 * 
	 * @param tsNode
	 * @param cls
	 */
	public static void setResourceUIStyle(TSNode tsNode, String cls,
			Set<IGraphNodeLegendInfo> nodeTypesSetForLegend) {
		// Uses impact mode without a project, so DD names get the DDNAME legend and IDMS records
		// and sets get the plain IDMS entries.
		setResourceUIStyle(tsNode, cls, nodeTypesSetForLegend, true, null);
	}

    private static void setNodeUI(TSNode node, String svgImagePath, TSEColor fillColor, TSEColor textColor) {
        // Loads the SVG at the legend's path relative to LoadSVGImages, then stores it with the
        // fill and text colors as the node attributes uiImage, Fill_Color and Color.
        TSESVGImage svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, svgImagePath);
        node.setAttribute("uiImage", svgimage);
        node.setAttribute("Fill_Color", fillColor);
        node.setAttribute("Color", textColor);
    }

	/**
	 * create the (somewhat) complete ressource type for graph and CLI Impact 
	 * 
	 * 
	 * 
	 * @param v
	 * @param ezsourcePrj
	 * @param isImpact
	 * @return
	 */
    public static EZObjectType getResourceType(Vertex v, ProjectInfo ezsourcePrj, boolean isImpact) {
        // default object type
        Object o = null;
        // segment containing info used for id's (inside EZEntityID)
        Object o1 = null;
        // cls is the corresponding vertex name (like Program, ProgramProxy, etc. )

        String cls = (String) v.getProperty("@class");
        // the id used as part of the resource type
        EZEntityID temporarEntity = null;
        // Each branch below fills o with an EZObjectType for the vertex's @class and usually fills
        // o1 with the resource segment used in its id; some branches add extra segments through
        // temporarEntity. Classes with no branch leave o null, and the method then returns null.
        if ("Program".equals(cls)) {// gets the EZObjectType depending on cls
        	
        	
            // The program type from the vertex selects the object type through the mainframe
            // generator.
            Integer type = (Integer) v.getProperty("type");
            
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(type);

            Integer programId = (Integer) v.getProperty("sid");
            String prgName = (String) v.getProperty("name");
            String ancestorName = getAncestorName4Program(v);
            Integer ancestorId = (Integer) v.getProperty("ancestorid");
            // The first proxy pointing at this program via ProxyFor, if any, supplies the ODB rid
            // stored on the program segment below.
            OrientVertex vv = (v.getVertices(Direction.IN, "ProxyFor").iterator().hasNext())
            		? (OrientVertex) v.getVertices(Direction.IN, "ProxyFor").iterator().next() : null;
            	
            ((EZObjectType)o).addProperty("program occur", Boolean.TRUE);
            // program occur is TRUE for programs and FALSE for proxies below. The segment carries
            // the id, type, name and the ancestor found through the proxy.
            o1 = TSGraphUtils.makeProgramSegment((EZObjectType)o, programId, type, prgName, ancestorName, ancestorId);
            if (vv != null)
            ((EZSourceProgramIDSg)o1).setOdbRID(vv.getId().toString());
        } else if ("ProgramProxy".equals(cls)) {
            Integer type = (Integer) v.getProperty("type");
            // Proxies with a type of 0 or less get no object type, so the method returns null for
            // them; the type property must be present for intValue to work.
            if (type.intValue() > 0) {
                try {
                    // Type 22 is built with JAVA_PROGRAM_ID as a second argument; other types use
                    // the one-argument form.
                    if (type.intValue() == 22) {// Java
                        o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(type,
                                Utils.JAVA_PROGRAM_ID);
                    } else {
                        o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                                .createInstance(type);
                    }
                } catch (IllegalStateException ex) {
                    // A type that the generator rejects with IllegalStateException is only logged
                    // at debug level; o stays null and no segment is built.
                    L.debug("unknown type of program; cannot build the input type", ex);
                }

                if (o != null) {
                    Integer programId = (Integer) v.getProperty("sid");
                    String prgName = (String) v.getProperty("name");
                    // Builds the same segment as for programs, but the ancestor name comes from
                    // the proxy's own Ancestor edge.
                    String ancestorName = getAncestorName4ProgramProxy(v);
                    Integer ancestorId = (Integer) v.getProperty("ancestorid");
                    ((EZObjectType) o).addProperty("program occur", Boolean.FALSE);
                    o1 = TSGraphUtils.makeProgramSegment((EZObjectType) o, programId, type, prgName, ancestorName,
                            ancestorId);
                }
            }
        } else if ("SQLFieldProxy".equals(cls)) {
            // SQLFieldProxy is a vertex class (contains stuff like name, sid, etc)
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(
                    187, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            // The table is the first outgoing FieldOf target, and a field without one throws
            // NoSuchElementException. The segment is also stored under mainframe resource id sg,
            // and the object is named after the field.
            String fieldName = (String) v.getProperty("name");
            Integer fId = (Integer) v.getProperty("sid");
            // the table is the first out vertex of the SQLFieldProxy vertex
            Vertex tVertex = v.getVertices(Direction.OUT, "FieldOf").iterator().next();
            String tableName = (String) tVertex.getProperty("name");
            // EZSegment contains ids, names, etc 
            o1 = new EZSourceSQLFieldTableIDSg(fieldName, fId, tableName);
            ((EZObjectType) o).addProperty("mainframe resource id sg", o1);
            ((EZObjectType) o).setName(fieldName);
        }
        // SQLtableproxy is the vertex from graph
        else if ("SQLTableProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(
                    1, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            String tableName = (String) v.getProperty("name");
            o1 = new EZSourceSQLTableIDSg(tableName);
            ((EZObjectType) o).addProperty("mainframe resource id sg", o1);
            ((EZObjectType) o).setName(tableName);
        }
        // jobs - for now procedures
        else if ("JCLJob".equals(cls)) {
            
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(
                    22);
            String jobName = (String) v.getProperty("name");
            Integer jobId = (Integer) v.getProperty("sid");
            String memberName = (String) v.getProperty("member");
            String ca7JobName = null;
            Integer ca7jobId = null;
            // The job segment gets type 22 and null values for its last two fields. An extra
            // EZSourceAAUTOJobIDSg with the job name is queued in temporarEntity and is appended
            // after the job segment in the final id.
            o1 = new EZSourceJobIDSg(jobName, jobId, 22, memberName, ca7JobName,ca7jobId);
            temporarEntity = new EZEntityID();
            temporarEntity.addSegment(new EZSourceAAUTOJobIDSg(jobName, null));
        } else if ("DSName".equals(cls)) // finds the candidates for DDNAME
        {
            // A dataset must be reached from a DD name through an incoming MappedTo edge; the
            // first one's name is used, and next() throws NoSuchElementException when there is
            // none.
            Vertex ddNameV = v.getVertices(Direction.IN, "MappedTo").iterator()
                    .next();
            String ddName = (String) ddNameV.getProperty("name");
            // Impact mode builds a dataset input from dsid, generation and sid. Otherwise the
            // dataset is represented as a file of type 9 named after the DD name.
            if (isImpact) {
                String datasetid = (String) v.getProperty("dsid");
                String generation = (String) v.getProperty("generation");
                Integer dsid = (Integer) v.getProperty("sid");
                Pair<EZObjectType, EZSegment> pair = makeDatasetInput(datasetid, dsid, generation, ddName);
                o =  pair.getFirst();
                o1 = pair.getSecond();
            } else {
                o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                        .createInstance(9, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
                o1 = new EZSourceFileIDSg(ddName, 9);
                ((EZObjectType) o).addProperty("mainframe resource id sg", o1);
            }
        } else if ("DDNameProxy".equals(cls) && !isImpact) {
            // Non-impact DD names are handled here, ahead of the general DDNameProxy branch
            // further down. Each becomes a file of type 9 that also records its name as the
            // logical file attribute.
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(9, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            String name = (String) v.getProperty("name");
            o1 = new EZSourceFileIDSg(name, 9);
            ((EZObjectType) o).addProperty("mainframe resource id sg", o1);
            ((EZObjectType) o).addProperty("logical file attribute", name);
        } else if ("FileUsageInfo".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(9, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            String localname = (String) v.getProperty("localName");
            String physicalName = (String) v.getProperty("physicalName");
            o1 = new EZSourceFileIDSg(localname, 9);
            ((EZObjectType) o).addProperty("mainframe resource id sg", o1);
            ((EZObjectType) o).addProperty("logical file attribute", localname);
            // The physical name is recorded only when it is non-empty.
            if (physicalName != null && !physicalName.isEmpty()) {
                ((EZObjectType) o).addProperty("isPhysicalFile attribute", physicalName);
            }
        } else if ("Variable".equals(cls)) {
            // Variables are tied to program type 1 for both the program segment and the extra
            // program-type segment.
            int programTypeId = 1;
            o = new EZSourceVariable();
            // The owning program is the first vertex with an outgoing HasV edge into this
            // variable, and it must exist.
            Vertex prgV = v.getVertices(Direction.IN, "HasV").iterator().next();
            Integer programId = (Integer) prgV.getProperty("sid");
            String prgName = (String) prgV.getProperty("name");
            String ancestorName = getAncestorName4Program(prgV);
            Integer ancestorId = (Integer) prgV.getProperty("ancestorid");
            ((EZObjectType) o).addProperty("program occur", Boolean.TRUE);
            o1 = TSGraphUtils.makeProgramSegment((EZObjectType) o, programId, programTypeId, prgName, ancestorName,
                    ancestorId);

            String varName = (String) v.getProperty("name");
            Integer level = (Integer) v.getProperty("level");
            Integer varID = (Integer) v.getProperty("sid");
            // isField and isFiller are unboxed below, so both properties must be set. ancestor,
            // father and the program id may be null and are then passed on as null.
            Boolean isField = (Boolean) v.getProperty("isField");
            Boolean isFiller = (Boolean) v.getProperty("isFiller");
            String pic = (String) v.getProperty("pic");
            String type = (String) v.getProperty("type");
            Integer father = (Integer) v.getProperty("father");
            Integer ancestor = (Integer) v.getProperty("ancestor");
            Integer prgRefId = programId;
            // The start row comes from the first outgoing SourceInfo edge, which must exist.
            Edge edge = v.getEdges(Direction.OUT, "SourceInfo").iterator().next();
            Integer varStartRow = (Integer) edge.getProperty("sLine");

            EZSourceVariableIDSg varSeg = new EZSourceVariableIDSg(varName, varID.toString(), String.valueOf(level),
                    isField.booleanValue(), isFiller.booleanValue(), String.valueOf(varStartRow), pic, type,
                    ancestor != null ? ancestor.toString() : null,
                    prgRefId != null ? prgRefId.toString() : null, father != null ? father.toString() : null);
            ((EZObjectType) o).addProperty("mainframe resource id sg", varSeg);
            // The variable and program-type segments go into temporarEntity so that they follow
            // the program segment in the final id.
            temporarEntity = new EZEntityID();
            temporarEntity.addSegment(varSeg);
            temporarEntity.addSegment(new EZSourceProgramTypeIDSg(programTypeId));

        } else if ("AdabasFileProxy".equals(cls)) // finds the candidates for Adabas File
        {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(56, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String dbName = (String) v.getProperty("dbName"); // AD DB
            String name = (String) v.getProperty("name"); // AD FILE

            // The segment is named by AdabasUtils.getListableName from the file and database
            // names, and it also keeps those names separately together with the fid number.
            o1 = new EZSourceAdabasIDSg(AdabasUtils.getListableName(name, dbName));
            ((EZSegment) o1).setNumber((Integer) v.getProperty("fid"));
            ((EZSourceAdabasIDSg) o1).setFileName(name);
            ((EZSourceAdabasIDSg) o1).setDbName(dbName);

        } else if ("DALProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(189, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            String name = (String) v.getProperty("name");
            ((EZObjectType) o).setName(name);
            o1 = new EZSourceDALIDSg(name);
            // The occurrence id is stored as the segment's virtual value via String.valueOf, so a
            // missing occurId becomes the text null.
            Integer occID = (Integer) v.getProperty("occurId");
            ((EZSourceDALIDSg) o1).setVirtual(String.valueOf(occID));
        } else if ("DDNameProxy".equals(cls)) {
            String name = (String) v.getProperty("name");
            // In impact mode a plain DD name input and its segment are built.
            if (isImpact) {
                o = new EZSourceDDName();
                o1 = new EZSourceDDNameIDSg(name);
            } else {
                o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                        .createInstance(9, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
                o1 = new EZSourceFileIDSg(name, 9);
                ((EZObjectType) o).addProperty("mainframe resource id sg", o1);
                ((EZObjectType) o).addProperty("logical file attribute", name);
            }

        } else if ("DBIProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(190, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            Integer dbiID = (Integer) v.getProperty("sid");
            String name = (String) v.getProperty("name");
            o1 = new EZSourceDBIIDSg(dbiID, name);
        } else if ("MQQueueProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(81, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            String name = (String) v.getProperty("name");
            o1 = new EZSourceQueueIDSg(name);
        } else if ("MQManagerProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(79, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            String name = (String) v.getProperty("name");
            o1 = new EZSourceQueueManagerIDSg(name);
        } else if ("IDMSRecordProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(75, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String name = (String) v.getProperty("name");
            o1 = new EZSourceIDMSRecordIDSg(name);
        } else if ("IDMSSetProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(76, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String name = (String) v.getProperty("name");
            o1 = new EZSourceIDMSSetIDSg(name);
        } else if ("TranProxy".equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(14, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String name = (String) v.getProperty("name");
            o1 = new EZSourceTransactionIDSg(name);
        }
        // for maps
        else if ("BMSProxy".equals(cls) || VERTEX_GENERIC_MAP_PROXY.equals(cls)) {
            // BMS maps use resource type 6 and generic maps use 220. Both build a screen segment
            // with type 119, while Natural maps use 120, ADS maps 118 and IMS screens 65.
            Integer resType = null;
            if ("BMSProxy".equals(cls)) {
                resType = 6;
            } else {
                resType = 220;
            }
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(resType, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String name = (String) v.getProperty("name");
            String mapSet = (String) v.getProperty("mapSet");
            // A missing hasLayout property marks the segment as incomplete; only when the property
            // is present is its value read and copied.
            boolean isIncompleteSg = v.getProperty("hasLayout") == null;
            o1 = new EZSourceScreenIDSg(null, name, 119, null);
            ((EZSourceScreenIDSg) o1).setMapSet(mapSet);
            if (isIncompleteSg) {
                ((EZSourceScreenIDSg) o1).setIncompleteSegment(isIncompleteSg);
            } else {
                boolean hasLayout = (boolean) v.getProperty("hasLayout");
                ((EZSourceScreenIDSg) o1).setHasLayout(hasLayout);
            }
        } else if (VERTEX_NATURAL_MAP_PROXY.equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(61, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String name = (String) v.getProperty("name");
            String mapSet = (String) v.getProperty("mapSet");
            // Natural and ADS maps read hasLayout unconditionally, so the property must be set on
            // those vertices.
            boolean hasLayout = (boolean) v.getProperty("hasLayout");
            o1 = new EZSourceScreenIDSg(null, name, 120, null);
            ((EZSourceScreenIDSg) o1).setMapSet(mapSet);
            ((EZSourceScreenIDSg) o1).setHasLayout(hasLayout);
        } else if (VERTEX_ADS_MAP_PROXY.equals(cls)) {
            o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(95, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String name = (String) v.getProperty("name");
            boolean hasLayout = (boolean) v.getProperty("hasLayout");
            o1 = new EZSourceScreenIDSg(null, name, 118, null);
            ((EZSourceScreenIDSg) o1).setHasLayout(hasLayout);
        } else if (IMS_MOD_USAGE_PROXY.equals(cls) ) {
             o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
                    .createInstance(65, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

            String name = (String) v.getProperty("name");
            Integer screenType = (Integer) v.getProperty("type");
            // Type 0 selects the dif property of the linked screen vertex; any other type selects
            // the dof property.
            boolean isMID = screenType == 0; //MFS
			// MFS screen (internal) or DIF (external)
            o1 = new EZSourceScreenIDSg(null, name, 65, null);
			// find MFS or DIF
			if (v.getVertices(Direction.OUT, "IMSModProxyOf").iterator().hasNext()) {
				Vertex mflVertex = v.getVertices(Direction.OUT, "IMSModProxyOf")
						.iterator().next();
				
				// Only the first IMSModProxyOf target is read. When the chosen property is null,
				// the segment keeps no map set and no layout flag.
				String difDof = (String) (isMID ? mflVertex.getProperty("dif") : mflVertex.getProperty("dof"));
				if (difDof != null)
				{
					((EZSourceScreenIDSg) o1).setMapSet(difDof);
					((EZSourceScreenIDSg) o1).setHasLayout(Boolean.TRUE);
				}
			}
		} else if (IMS_TRANSACTION_PROXY.equals(cls)) {
		
			o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
					.createInstance(20, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

			String name = (String) v.getProperty("name");
			o1 = new EZSourceTransactionIDSg(name);
		}
		// IMS DB providing segment
		else if (VERTEX_IMS_SEGMENT_CLASS.equals(cls)) {
			o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(
					209, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

			String segmentName = (String) v.getProperty("name");
			// find the vertex for database corresponding to the segment
			Vertex tVertex = v.getVertices(Direction.OUT, "inDB").iterator().next();
			// The database is the first inDB target, which must exist.
			String dbdName = (String) tVertex.getProperty("name");

			// A segment counts as logical when it has any outgoing IMSSSource edge; only then is
			// LOGICAL_SEGMENT_TYPE set.
			boolean isLogic = v.getVertices(Direction.OUT, "IMSSSource").iterator().hasNext();
			if (isLogic) {
				((EZObjectType) o).addProperty("LOGICAL_SEGMENT_TYPE", true);
			}

			o1 = new EZSourceIMSDBSegmentIDSg(segmentName, dbdName);
			// The segment id is optional and is set only when sid is present.
			if (v.getProperty("sid") != null) {
				Integer sid = (Integer) v.getProperty("sid");
				((EZSourceIMSDBSegmentIDSg) o1).setSegmentID(sid);
			}

			((EZObjectType) o).addProperty("mainframe resource id sg", o1);
			((EZObjectType) o).setName(segmentName);
		}
		// IMS DB segment triggering the search
		else if (VERTEX_IMS_SEGMENT_PROXY.equals(cls)) {
			o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(
					209, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

			String segmentName = (String) v.getProperty("name");
			// Unlike IMSSegment vertices, proxies carry the database name in their own dbName
			// property instead of behind an inDB edge.
			String dbdName = (String) v.getProperty("dbName");

			o1 = new EZSourceIMSDBSegmentIDSg(segmentName, dbdName);
			if (v.getProperty("sid") != null) {
				Integer sid = (Integer) v.getProperty("sid");
				((EZSourceIMSDBSegmentIDSg) o1).setSegmentID(sid);
			}

			((EZObjectType) o).addProperty("mainframe resource id sg", o1);
			((EZObjectType) o).setName(segmentName);
		} else if (VERTEX_DATACOM_PROXY.equals(cls)) {
			o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
					.createInstance(182, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

			String name = (String) v.getProperty("name");
			o1 = new EZSourceDatacomTableIDSg(name);
			((EZObjectType) o).setName(name);
		} else if (VERTEX_GENERIC_TRANSACTION_PROXY.equals(cls)) {
			o = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator()
					.createInstance(219, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");

			String name = (String) v.getProperty("name");
			o1 = new EZSourceTransactionIDSg(name);
		}
           
        // The final id starts with the project segment, followed by the resource segment, followed
        // by any extra segments. The extras are added only when a resource segment exists.
        if (o != null) {
            EZEntityID entity = new EZEntityID();
            entity.addSegment(new EZSourceProjectIDSg(ezsourcePrj));
            if (o1 != null) {
                entity.addSegment((EZSegment) o1);
                if (temporarEntity != null)
                    entity.addEntitySegments(temporarEntity);
            }
            ((EZObjectType) o).setEntID(entity);
        }

        // Returns null for unhandled classes and for proxies whose type yields no object.
        return (EZObjectType) o;

    }

    public static Pair<EZObjectType, EZSegment> makeDatasetInput(String datasetid, Integer sid,
            String generation, String ddName) {
        EZObjectType inputType = null;
        EZSegment resourceSg = null;
        // Builds a type-30 dataset input whose LIB property is set from the DD name.
        inputType = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(
                30, "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
        EZSourceDataset.setLIBProperty(inputType, ddName);

        // The first element of splitDSid's result is used as the dataset name and the second as
        // the member; a null member becomes an empty string.
        Pair<String, String> pair = com.ez.gdb.core.utils.Utils.splitDSid(datasetid);


        String member = (pair.getSecond() == null) ? "" : pair.getSecond();
        String datasetName = pair.getFirst();
        // A non-empty generation must be numeric, because Integer.valueOf throws
        // NumberFormatException otherwise. Such segments are flagged as incomplete; without a
        // generation, null is passed and the flag is not set.
        if (generation != null && !generation.isEmpty()) {
            Integer generationNumber = Integer.valueOf(generation);
            resourceSg = new EZSourceDatasetIDSg(datasetName, sid, member, generationNumber);
            ((EZSourceDatasetIDSg) resourceSg).setIncompleteSegment(true);
        } else {
            resourceSg = new EZSourceDatasetIDSg(datasetName, sid, member, null);
        }
        inputType.addProperty("mainframe resource id sg", resourceSg);
        inputType.setName(datasetName);

        // The segment returned is the same one stored under mainframe resource id sg on the input.
        return new Pair<>(inputType, resourceSg);
    }
    
    /** 
     * returns the text source location corresponding to the vertex
     * @param v the resource vertex based on 
     *  
     * @return
     */
    public static TextSelectionInFile computeSourceInfoForVertex(Vertex v){
    	// Leaves out the isProgramSource property.
    	return computeSourceInfoForVertex( v, false);// default: do not search for the edge
    }

	/**
	 * returns the textselection corresponding to the vertex
	 * @param v the vertex
	 * @param findIfSourceIsPrg true if the ProgramSourceInfo edge shall be traversed
	 * @return
	 */
    @SuppressWarnings("deprecation")
    public static TextSelectionInFile computeSourceInfoForVertex(Vertex v ,
            boolean findIfSourceIsPrg) {
        // Returns null for a null vertex, for a vertex without SourceInfo edges, and for a source
        // vertex with no full path.
        if (v == null)
            return null;
        Iterator<Edge> sourceInfoEdgeIter = v.getEdges(Direction.OUT, "SourceInfo")
                .iterator();
        TextSelectionInFile tsf = null;
        if (sourceInfoEdgeIter.hasNext()) {
            // uses the first source info - the original edge
            Edge sourceInfoEdge = sourceInfoEdgeIter.next();
            // The first SourceInfo edge's IN vertex is the source file vertex: its full property
            // gives the path, and ResourceTypes.getEditorId gives the editor id.
            OrientVertex pathV = (OrientVertex) sourceInfoEdge.getVertex(Direction.IN);
            // start line, column, end line, end column
            Integer sLine = (Integer) sourceInfoEdge.getProperty("sLine");
            Integer sCol = (Integer) sourceInfoEdge.getProperty("sCol");
            Integer eLine = (Integer) sourceInfoEdge.getProperty("eLine");
            Integer eCol = (Integer) sourceInfoEdge.getProperty("eCol");
            // full path
            String fileName = (String) pathV.getProperty("full");
            if (fileName != null) {
                fileName = com.ez.gdb.core.utils.Utils.replaceCharacters(fileName);
                // Without a start line or column the selection covers only the file. Otherwise all
                // four values are passed, and the end line and column may still be null.
                if (sLine == null || sCol == null)
                    // no selection info
                    tsf = new TextSelectionInFile(fileName,
                            ResourceTypes.getEditorId(pathV));
                else
                    tsf = new TextSelectionInFile(fileName,
                            ResourceTypes.getEditorId(pathV), new Integer[] {
                                    sLine, sCol, eLine, eCol });
                tsf.addProperty("vertexID", v.getId().toString());
                if (findIfSourceIsPrg) {
                    // isProgramSource is true when the file vertex has at least one incoming
                    // ProgramSourceInfo edge.
                    tsf.addProperty(IS_PROGRAM_SOURCE_PROPERTY, pathV.countEdges(Direction.IN, "ProgramSourceInfo") > 0);
                }
            }
        }
        return tsf;
    }

    public static String getDSListableName(String dsid) {
        // Formats a dataset id as NAME(MEMBER) when splitDSid yields a member, e.g. A.B with
        // member M gives A.B(M), and as plain NAME otherwise.
        Pair<String, String> pair = com.ez.gdb.core.utils.Utils.splitDSid(dsid);
        // builds the listable name
        return (pair.getSecond() != null)
                ? new StringBuilder().append(pair.getFirst()).append("(")
                        .append(pair.getSecond()).append(")").toString()
                : pair.getFirst();
    }

    /**
     * solves a list of rules used in "While"/"expandable" queries to deduce a list of patterns for restricted set of candidates
     * 
     * @param cgRestrictions
     * @return
     */
    public static StringBuilder getWhileRestrictions(String[] cgRestrictions) {
        // Returns null for a null or empty array, and an empty builder when every entry is blank,
        // so callers must handle both cases.
        StringBuilder sb = null;
        if (cgRestrictions != null && cgRestrictions.length > 0) {
            sb = new StringBuilder();
            Set<String> containSet = new HashSet<String>();
            Set<String> notLikeSet = new HashSet<>();
            for (String patternEntry : cgRestrictions) {
                if (patternEntry.trim().isEmpty()) {
                    continue;
                }

                // Quotes and backslashes are escaped before the wildcard checks, which look only
                // at the first and last character. For example, O'K* becomes the prefix pattern
                // O\'K.
                String pattern = escapeSqlLiteral(patternEntry.trim());
                // matches any name containing the pattern
                if (pattern.length() > 1 && pattern.startsWith("*") && pattern.endsWith("*")) {
                    String patternProcessed = pattern.substring(1,
                            pattern.length() - 1);
                    notLikeSet.add(new StringBuilder().append(" not (name like '%")
                            .append(patternProcessed).append("%')").toString());
                }
                // matches any name which ends in the pattern
                else if (pattern.startsWith("*")) {
                    String patternProcessed = pattern.substring(1);
                    notLikeSet.add(new StringBuilder().append(" not (name like '%")
                            .append(patternProcessed).append("')").toString());
                } else if (pattern.endsWith("*")) {
                    String patternProcessed = pattern.substring(0,
                            pattern.length() - 1);
                    notLikeSet.add(
                            new StringBuilder().append(" not (name like '").append(patternProcessed)
                                    .append("%')").toString());
                } else {
                    // Entries without * are exact names, collected as quoted literals for a single
                    // not in clause.
                    containSet.add(new StringBuilder().append("'").append(pattern).append("'")
                            .toString());
                }
            }
            if (!containSet.isEmpty()) {
                sb.append(" name not in ");
                // The set's toString yields a bracketed, comma-separated list such as ['PGM1',
                // 'PGM2'], in no fixed order.
                sb.append(containSet.toString());
            }
            if (!notLikeSet.isEmpty()) {
                for (String nl : notLikeSet) {
                    // Conditions are joined with and. Example: {PGM1, ABC*} gives  name not in
                    // ['PGM1'] and  not (name like 'ABC%'), where the order of the like conditions
                    // follows the HashSet.
                    if (sb.length() > 0) {
                        sb.append(" and ");
                    }
                    sb.append(nl);
                }
            }

        }
        return sb;
    }

    /**
     * escapes backslashes and single quotes so that the value can be placed inside a quoted SQL string literal
     * @param value
     * @return
     */
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled first so that the backslashes added for quotes are not doubled
        // again; e.g. a'b becomes a\'b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
	/**
	 * validate if a name pass "while-like" filters
	 * @param name
	 * @param restrictions
	 * @return
	 */
	public static boolean isValidName(String name, String[] restrictions) {

		// restrictions must be non-null. The method returns false on the first pattern the name
		// matches, using the same wildcard rules as getWhileRestrictions but on unescaped text.
		// For example, ABCDEF is rejected by ABC* and XYZ passes.
		for (String patternEntry : restrictions) {

			// Blank entries are not skipped here: an empty pattern reaches the exact-match branch
			// and rejects only an empty name.
			String pattern = patternEntry.trim();
			// matches all
			if (pattern.length() > 1 && pattern.startsWith("*") && pattern.endsWith("*")) {
				String patternProcessed = pattern.substring(1, pattern.length() - 1);
				if (name.contains(patternProcessed))
					return false;
			}
			// matches all
			else if (pattern.startsWith("*")) {
				// A lone * yields an empty suffix, which every name ends with, so it rejects every
				// name.
				String patternProcessed = pattern.substring(1);
				if (name.endsWith(patternProcessed))
					return false;
			} else if (pattern.endsWith("*")) {
				String patternProcessed = pattern.substring(0, pattern.length() - 1);
				if (name.startsWith(patternProcessed))
					return false;
			} else {
				if (name.equals(pattern))
					return false;
			}

		}
		return true;
	}


    /** 
     * supposes that toCheck contains only program proxies
     * @param isForward
     * @return
     */
    public static void fillExpandablePrograms(OrientBaseGraph dbg, boolean isForward, Set<String> toCheck,
            StringBuilder nameRestrictions, Set<String> toFill) {

        // Forward keeps proxies whose program has at least one outgoing ProgramCall edge. Backward
        // keeps proxies called through ProgramCall by a vertex that itself has an incoming
        // ProxyFor edge.
        String queryFW = "select @rid.asString() as proxyRid from ProgramProxy where "
                + "out('ProxyFor').outE('ProgramCall').size()>0 and "
                + Utils.RID_MARKER + Utils.WHILE_MARKER;
        String queryBW = "select @rid.asString() as proxyRid from ProgramProxy where "
                + "in('ProgramCall').inE('ProxyFor').size()>0 and "
                + Utils.RID_MARKER + Utils.WHILE_MARKER;
        String qry = null;
        if (isForward) {
            // RID_MARKER becomes @rid in followed by toCheck's toString, a bracketed list such as
            // [#12:3, #12:4], so toCheck must hold rid strings.
            qry = queryFW.replace(Utils.RID_MARKER,
                    new StringBuilder().append(" @rid in ").append(toCheck).toString());
        } else if (!isForward) {
            qry = queryBW.replace(Utils.RID_MARKER,
                    new StringBuilder().append(" @rid in ").append(toCheck).toString());
        }
        if (qry != null) {
            // With non-empty restrictions, WHILE_MARKER becomes and ( ... ) around them; otherwise
            // the marker is removed, leaving only the rid condition.
            if (nameRestrictions != null && !nameRestrictions.toString().isEmpty()) {
                // by setting the restrictions ...
                qry = qry.replace(Utils.WHILE_MARKER,
                        new StringBuilder().append(" and (").append(nameRestrictions.toString())
                                .append(")").toString());

            } else
                qry = qry.replace(Utils.WHILE_MARKER, "");

            @SuppressWarnings("deprecation")
            CloseableIterable<OrientElement> childrenPrg = dbg.command(new OCommandSQL(qry))
                    .execute(new Object[0]);
            // Each returned proxyRid is added to toFill, which may already hold entries from
            // earlier calls; the set ignores duplicates.
            for (OrientElement elem : childrenPrg) {
                String rid = elem.<String>getProperty("proxyRid");
                toFill.add(rid);
            }
        }
    	else 
    		L.warn("query is null; nothing done!");
    }

	/**
	 * get the label of vertex to be shown in impact graph
	 * 
	 * @param cls
	 * @return
	 */
	public static String getImpactLabel(String cls) 
	{
		// Gives the same labels as getNodeLabel in impact mode, where datasets read Dataset and DD
		// names read DDCard.
		return getNodeLabel(cls, true);
	}

	/**
	 * get the label of a node
	 * 
	 * @param cls
	 * @param isImpact 
	 * @return
	 */
	public static String getNodeLabel(String cls, boolean isImpact) {
		// Labels depend only on the class and the impact flag. Every program or proxy is labelled
		// Cobol Program whatever its type, and unlisted classes give UNKNOWN.
		if ("DSName".equals(cls) || "FileUsageInfo".equals(cls))
			return isImpact? "Dataset" : "File";
		else if ("SQLFieldProxy".equals(cls)) {
			return "SQL Field";
		} else if ("SQLTableProxy".equals(cls)) {
			return "SQL Table";
		} else if ("Program".equals(cls) || "ProgramProxy".equals(cls)) {
			return "Cobol Program";
		} else if ("Variable".equals(cls)) {
			return "Variable";
		} else if ("JCLJob".equals(cls) || "InvokedJob".equals(cls)) {
			return "JCL Job";
		} else if ("DDNameProxy".equals(cls)) {
			return isImpact? "DDCard" : "File";
		} else if ("AdabasFileProxy".equals(cls)) {
			return "Adabas";
		} else if ("DALProxy".equals(cls)) {
			return "DAL";
		} else if ("DBIProxy".equals(cls)) {
			return "DBI Table";
		} else if ("IDMSSetProxy".equals(cls)) {
			return "IDMS Set";
		} else if ("IDMSRecordProxy".equals(cls)) {
			return "IDMS Record";
		} else if ("JCLPGM".equals(cls)) {
			return "JCL Pgm";
		} else if ("TranProxy".equals(cls)) {
			return "Transaction";
		} else if ("BMSProxy".equals(cls) || "GenericScreenProxy".equals(cls)) {
			return ("BMSProxy".equals(cls)) ? "BMS Map" : "Generic Map";
		} else if ("MQQueueProxy".equals(cls)) {
			return "Queue";
		} else if ("MQManagerProxy".equals(cls)) {
			return "Queue Manager";
		} else if (Utils.IMS_MQ_USAGE_PROXY.equals(cls)) {
			// The Java literal holds a single backslash, so the label reads IMS
			// terminal\transaction.
			return "IMS terminal\\transaction";
		} else if (Utils.IMS_TERMINAL_PROXY.equals(cls)) {
			return "IMS Terminal";
		}
		return "UNKNOWN";
	}

	/**
	 * Create or retrieve existing edge between from and to TSENodes
	 * @param graphManager
	 * @param from the starting node
	 * @param to the final node
	 * @return existing edge or created edge
	 */
	public static TSEEdge getOrCreateEdge(TSEGraphManager graphManager, TSENode from, TSENode to) {
		// Scans from's outgoing edges in list order and reuses the first one whose target equals
		// to. An edge going the other way is not matched, and a new edge is created through the
		// manager's edge builder only when none is found.
		TSEEdge edge= null;
		List<TSEEdge> outs = from.outEdges();
		for (TSEEdge ed : outs)
		{
			if (ed.getTargetNode().equals(to))
			{
				edge = ed;
				break;
			}
		}
		if (edge == null)
			edge = graphManager.getEdgeBuilder().addEdge(graphManager, from, to); 
		return edge;
	}
    
    /**
     * set properties viewer node associated with a graph node (almost all nodes should have such attribute); in order to see source
     * @param node
     * @param pathOrName mainframe source/ name source (in case of new projects)
     * @param isPath true if the param is path
     */
    public static void setPropertiesViewerForNodes(TSENode node, String pathOrName,
            boolean isPath) {
        // Nothing is set when the node has no TSMEMBER_TYPE attribute. Otherwise Node_Mainframe
        // holds a mainframe source node for a path or a program-related node for a name, both
        // built with that type.
        String type = (String) node
                .getAttributeValue(Utils.TSMEMBER_TYPE);

        if (type == null)
            return;

        if (isPath)
            node.setAttribute("Node_Mainframe", new MainframeSourceNode(type, pathOrName));
        else
            node.setAttribute("Node_Mainframe",
                    new GenericProgramRelatedNode(pathOrName, type));
    }

    /**
     * set  the properties view for a dataset Node
     * @param node the viewed node
     * @param name the name of dataset
     * @param memberName name of the member
     * @param generationNumber the generation number written as static constant of GenerationNumber of DatasetNode
     * @param type one of the static constants of DatasetNode
     */
    public static void setPropertiesViewerForDatasets(TSENode node, String name,
            String memberName, String generationNumber, String type) {
        // Replaces any existing Node_Mainframe value with a dataset node built from the given
        // arguments.
        node.setAttribute("Node_Mainframe",
                new DatasetNode(name, memberName, generationNumber, type));
    }


    /**
     * finds the corresponding var child for a var parent; deduces the var occur offset inside child
     * @param childV the child vertex
     * @param pName parent name
     * @param pmo parent memory offset
     * @param pio the offset impacted in first parent
     * @param pis the size impacted in first parent (as long as impacted offset is in this range)
     * @return the name string that should be displayed
     */
    public static String translateOffToVarChild(Vertex childV, String pName, Integer pmo, Integer pio,
            Integer pis) {
        // memOffset and size must be set on the child vertex, because both are unboxed.
        String name = (String) childV.getProperty("name");
        int voff = (int) childV.getProperty("memOffset");
        int vSize = (int) childV.getProperty("size");

        // deduced values
        int vIOff = Math.max(0, pio - (voff - pmo));
        // vIOff is how far into the child the impacted range starts, floored at 0 when the range
        // starts before the child. vISize is the overlap, bounded by the child's remaining size
        // and the range end. Example: pmo 10, pio 4, pis 8 covers 14 to 22; a child at 12 of size
        // 6 gets vIOff 2 and vISize 4, while a child at 16 of size 10 gets vIOff 0 and vISize 6.
        int vISize = Math.min(vSize - vIOff, (pmo + pio + pis) - (voff + vIOff));
        // The base offset passed is 1, so shown offsets count from the child's start; the first
        // example above is shown as [3:4].
        name = getDisplayNameForVariable(name, pName, 1, vIOff, vISize);

        return name;

    }

    public static String translateOffToVarChild(Vertex childV, Value firstParentValue, boolean displayParent) {
        // A child is a vertex whose ancestor property equals the first parent's var_sid context
        // value. equals uses the property's own type, so an Integer ancestor matches only an
        // Integer context value, and the ancestor property must be set.
        boolean isChild = childV.getProperty("ancestor").equals(firstParentValue.getContext("var_sid"));
        if (isChild) {
            Integer pmo = (Integer) firstParentValue.getContext("memOffset");
            Integer pio = (Integer) firstParentValue.getContext("impactedOffset");
            Integer pis = (Integer) firstParentValue.getContext("impactedSize");

            // The parent's name is shown only when displayParent is true; vertices that are not
            // children get null.
            return translateOffToVarChild(childV, displayParent ? firstParentValue.getVertexName() : null, pmo, pio, pis);
        }

        return null;

    };

    public static String getProgTypeDescription(String prgType) {
        // Compares against the string form of the ResourceTypes constants, so prgType must be the
        // decimal type number; anything else is described as default.
        if (String.valueOf(ResourceTypes.COBOL).equals(prgType)) {
            return "COBOL";
        } else if (String.valueOf(ResourceTypes.PL1).equals(prgType)) {
            return "PL1";
        } else if (String.valueOf(ResourceTypes.JCL).equals(prgType)) {
            return "JCL";
        }

        return "default";
    }
    
    public static String getResTypeAsInt(String vertexCls) {
        // Maps a vertex class to a resource type number written as a string, e.g. SQLTableProxy
        // gives 1, and returns -1 for classes not listed.
        if ("SQLTableProxy".equals(vertexCls)) {
            return "1";
        } else if ("BMSProxy".equals(vertexCls)) {
            return "6";
        } else if ("DDNameProxy".equals(vertexCls)) {
            return "9";
        } else if ("AdabasFileProxy".equals(vertexCls)) {
            return "56";
        } else if (VERTEX_NATURAL_MAP_PROXY.equals(vertexCls)) {
            return "61";
        } else if ("IDMSRecordProxy".equals(vertexCls)) {
            return "77";
        } else if ("IDMSSetProxy".equals(vertexCls)) {
            return "78";
        } else if ("MQQueueProxy".equals(vertexCls)) {
            return "81";
        } else if ("DALProxy".equals(vertexCls)) {
            return "189";
        } else if ("DBIProxy".equals(vertexCls)) {
            return "190";
        } else if ("SQLFieldProxy".equals(vertexCls)) {
            return "187";
        } else if ("ProgramProxy".equals(vertexCls)) {
            return "5";
        } else if (IMS_MQ_USAGE_PROXY.equals(vertexCls)) { return "21"; }
        else if (IMS_TERMINAL_PROXY.equals(vertexCls)) { return "19"; }
		else if (VERTEX_IMS_SEGMENT_PROXY.equals(vertexCls)) {
			return "209";
		} else if (VERTEX_GENERIC_MAP_PROXY.equals(vertexCls)) {
			return "220";
		}
        
        return "-1";

    }

	/**
	 * add the statement rids to the VERTEX_ID_LIST attribute of the edge
	 * @param edge
	 * @param stmtRids
	 */
    
    public static void addStmtRidsForEdge(TSEEdge edge, Set<String>stmtRids)
    {
    	// A null set is ignored. The list is created and attached on first use and then extended
    	// in place, so repeated calls accumulate rids, including duplicates.
    	if (stmtRids != null)
    	{
    		@SuppressWarnings("unchecked")
			List<String> list = (List<String>) edge.getAttributeValue(Utils.VERTEX_ID_LIST);
    		if (list == null)
    		{
    			list = new ArrayList<>();
    			edge.setAttribute(Utils.VERTEX_ID_LIST, list);
    		}
    		list.addAll(stmtRids);
    			
    	}
    }
    


}
