package com.ez.graphs.viewer.odb.impact.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ImpactGraph {
	
	/**
	 * Levels are bit flags that combine with |. ALL_LEVEL is 1|2|4 = 7 and leaves out
	 * PROGRAMDEF_LEVEL.
	 */
	public static final int VARIABLE_LEVEL = 1;
	public static final int PROGRAM_LEVEL = 2;
	public static final int DATASOURCE_LEVEL = 4;
	public static final int PROGRAMDEF_LEVEL = 8;
	
	public static final int DEFAULT_LEVEL = VARIABLE_LEVEL;
	public static final int ALL_LEVEL = VARIABLE_LEVEL | PROGRAM_LEVEL | DATASOURCE_LEVEL;
	
	/**
	 * Node type codes returned by Value.type(). PROGRAM_NODE has the same value, 2, as
	 * PROGRAM_LEVEL.
	 */
	public static final int NOTSPECIAL = -1;
	public static final int DATASOURCE_NODE = 1;
	public static final int PROGRAM_NODE = 2;
	
	
	/**
	 * These strings are the actual keys used for context and info lookups. Changing a value
	 * changes which entries are found.
	 */
	public static final String DATAFLOW_VERTEX_ORID = "nodeORID";
	public static final String LINK_LABEL = "link";
	public static final String STMT_TYPE_MAP = "stmt_type_map";
	public static final String PARENTORCHILD_RESTRICTION = "dependency_restriction";
	public static final String PROGRAM_CALL_DIRECTION = "programCallDirection";
	public static final String PROGRAM_VERTEX_ID = "prog_vertex_id";
	public static final String VARIABLE_SID = "var_sid";
	public static final String VIA_CALL_INFORMATION = "via call information";
	public static final String STEP_VERTEX_ID = "stepVertexId";
	public static final String PROGRAM_TYPE_ID = "prg type id";
	public static final String REVERSE_DIRECTION = "reverse impact direction";
	public static final String LS_VAR_NOT_FROM_CALL = "impactedInSubprogram";
	public static final String EXPAND_CALL_NODE_ID = "REQUIRED_NODE_ID_ON_PATH";
	public static final String RETURN_FROM_INTERNAL_CALL = "return stmt from internal call";
	public static final String IGNODE_LONG_ID = "ImpactGraph node id";
	public static final String CALLS_TO_MISSING_PRGS = "MISSING_PRG_CALLS";//a collection associated with a program node
	public static final String VARPARAM_FROM_LEFT_ASSIGN = "VARPARAM";//a var that was caught in a left assign not associated with a LS program
	public static final String NEED_UPDATE_IG = "node need update in impact graph";
	
	
	Node addNode(Value value, boolean checkUnicity);

	//the simplest edge type
	Link addEdge(Long from, Long to);
	//slightly more complex edge: using the info to store some additional information
	Link addEdge(Long from, Long to, Map<String, Object> info);
	//add edges specifying the level on witch they should appear
	//possible values are: <VARIABLE_LEVEL|PROGRAM_LEVEL|DATASOURCE_LEVEL|PROGRAMDEF_LEVEL>
	Link addEdge(int level, Long from, Long to);
	//edges with info and level
	Link addEdge(int level, Long from, Long to, Map<String, Object> info);

	/**
	 * identify nodes based on the info provided inside the value object
	 * the vertex value needs to know how to do it
	 * @param orid The value to search for
	 * @return the matching nodes
	 */
	List<Node> getNode(String orid);

	/**
	 * find all nodes with no incoming edges
	 */
	List<Node> getStartNodes();
	
	Node getNode(Long id);
	
	Link getLink(Long id);

	void updateNode(Node fromNode, Value fromValue);

	void close();

	String printStatistics();

	Iterable<Long> getSpecialNodes(int type);

	/**
	 * cacheValue stores a node id under a (from, to) pair; getCached returns the set of ids cached
	 * for that pair.
	 */
	void cacheValue(long from, long to, long vid);

	Set<Long> getCached(long from, long to);
	
	void commit();
	
	void registerWithKey(String key, long nodeId);
	
	Long getWithKey(String key);


}
