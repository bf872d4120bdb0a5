package com.ez.graphs.viewer.odb.impact.model;

import com.ez.graphs.viewer.odb.utils.DatasetUtils;
import com.ez.internal.utils.Pair;
import com.ez.internal.utils.Triplet;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.CloseableIterable;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientEdge;
import com.tinkerpop.blueprints.impls.orient.OrientElement;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is tied to one graph and one direction. The only mutable state is `varmap`, which
 * grows with every forward call expansion made through the instance and is not cleared anywhere
 * here.
 */
public class Expander implements NodeExpander {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n© Copyright Example Corp. 2003, 2020.\n" +
	    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	    "restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    private static final Logger L = LoggerFactory.getLogger(Expander.class);
    /**
     * True follows outgoing DataFlow edges, from a value to what it feeds; false follows incoming
     * ones. It also selects between the forward and backward query texts and sets the "reverse
     * impact direction" flags on call results.
     */
    protected boolean forward;

    /**
     * DDCARDS_RESTRICTION holds a set of DSName rids that the next job steps map their DD cards
     * to. STEP_RESTRICTION holds one step vertex rid, and `expandFile` then looks only at that
     * step.
     */
    private static final String DDCARDS_RESTRICTION = "ddcard_restriction";
    private static final String STEP_RESTRICTION = "step_restriction";
    /**
     * Flag put on results reached through a program-call argument. `expandVar` reads it back and
     * hands it to `splitChildren`.
     */
    private static final String PCALLFW = "pcallfw";
    /**
     * `expandVarRedefines` stores the two REDEF_* keys when a query row carries a Redefines edge
     * ('rdef') instead of a vertex. The direction is REDEFINE_DIRECT when the expanded variable is
     * the edge's out vertex and REDEFINE_REVERSE otherwise. Reverse entries are also flagged
     * REDEFINE_PROCESSED.
     */
    public static final String REDEF_EDGE_DIRECTION = "redefDir";
    public static final String REDEF_EDGE_ID = "redefEdge";
    protected static final String REDEFINE_PROCESSED = "Redefine_processed";
    public static final String REDEFINE_REVERSE = "Reverse Redefine";
    public static final String REDEFINE_DIRECT = "Direct Redefine";
    private static final String FORMAL_PARAM_RID = "formalParamRid";
    public static final String IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL = "isVarOrExprParamFromInternalCall";//for variables from expression from return statements;
    // if true it means that it is a variable participation to a callExpr from the source asignment;
    private static final String IS_INTERNAL_VAR_PARAM_FROM_RETURN = "isVarParamFromInternalReturn";
    // if true it means that it is the source of an internal call
    public static final String INTERNAL_VAR_PARAMS = "contextVarParams";
    /**
     * CONTEXT_CB_PARAMS holds a Stack of such sets, one level per internal call entered, with the
     * innermost call on top. HAS_CONTEXT_CB_PARAMS marks an info map that decides its own stack,
     * so `makeNext` does not copy the parent's. INTERNAL_CALL_RESTRICTIONS holds
     * "blockName|paramPos" keys of calls that must not be entered again.
     */
    private static final String CONTEXT_CB_PARAMS = "contextCBParam";
    private static final String HAS_CONTEXT_CB_PARAMS = "contextCBParam on edge";
    private static final String INTERNAL_CALL_RESTRICTIONS = "internalCallRestrictions";
    /**
     * `makeKey` joins two strings with this separator. `expandVarDataFlow` and the map form of
     * `expandVarRedefines` recover the second part with `indexOf`, which finds the first
     * separator, so the first part must not contain it.
     */
    private static final String KEY_SEPARATOR = "|";
    private OrientExtendedGraph dbg;
    /**
     * Variable type codes that `isNumeric` accepts. A numeric variable is always impacted as a
     * whole (offset 0, its full size) and is never cut to a byte sub-range.
     */
    private static Set<String> numericVarTypes = new HashSet<String>() {
	{
	    add("1");
	    add("2");
	    add("3");
	    add("4");
	    add("5");
	}
    };
    /**
     * Maps a formal-parameter rid to the impact-graph node id of the caller, then to the actual
     * variable rid, then to the call statement rids. `computeLSVarMapping` writes it during
     * forward argument expansion and `getCallsInfo` returns the first level.
     */
    private Map<String, Map<Long/*nodeid*/, Map<String /*lvrid*/, Set<String> /*stmtrids*/>>> varmap = new HashMap<String, Map<Long, Map<String, Set<String>>>>();

    /**
     * Substituted with String.replace, often with a Set's toString(). That yields a bracketed list
     * such as "[#12:3, #12:4]", which OrientDB SQL accepts as a target or as an `in` operand.
     */
    public static final String MARKER_RID = "MARKER_RID"; // marker used in queries and is substituted with on or multiple rids
    /**
     * Replaced by a filter clause or a rid list, or by an empty string when no restriction
     * applies.
     */
    private static final String RESTRICTIONS_MARKER = "RESTRICTIONS_MARKER";
    private static final String CALL_STMT_QUERY = "select @rid.asString() as stmt from (traverse in() from ? while @class <> 'Program') where @class = 'Statement'";
    /**
     * The traversal follows ChildOf outward and includes the start vertex, so a top-level variable
     * (ancestor = 0) returns itself. It yields the ancestor's size, memOffset, type and owning
     * program (first HasV in-vertex), which `searchAncestor` reads.
     */
    private static final String ANCESTOR_SEARCH_QUERY = "select @rid.asString() as parentRid, type, size, memOffset, "
	+ "$prg.name as prgName, $prg.type as prgType, $prg.@rid.asString() as prgRid from \n" +
	"(traverse out('ChildOf') from " + MARKER_RID + " ) \n" +
	"let $prg =  in('HasV')[0] \n" + " where ancestor = 0";

    /**
     * For each code-block rid in the marker, returns the set of its SinCB statements with typeId
     * 424 as a bracketed string. `getVarFromReturns` splits that string.
     */
    private static final String VAR_OR_EXP_FROM_RETURN = "select  @rid.asString() as cbRid, $stmt.@rid.asString() as stmtRet from " + MARKER_RID
	    + " let $stmt = set(in('SinCB')[typeId = 424]) ";

    /**
     * Goes from a variable to the statements using it through its DefinedBy usages and keeps only
     * the first statement whose typeId is 424. `returnRid` is null when none matches.
     */
    private static final String GET_RETURN_STMT_QUERY = "select $a[0].@rid.asString() as returnRid from " + MARKER_RID
	    + " let $a = list(in('DefinedBy').in('UsesVar')[typeId = 424])";
    /**
     * Unwinds every incoming DataFlow edge of a data source and keeps edges whose variable belongs
     * to a program of type 2. The `list()` aggregates return bracketed strings, and
     * `addVariableFromDataSource` reads varRid, usageRid and stmtType as parallel arrays, index i
     * of each describing one edge. The forward form below mirrors this on outgoing edges.
     */
    private static final String Query_DS_TO_VAR_BACKWARD = "select  list(df.out.@rid).asString() as varRid, "
	+ " \tlist(df.@rid).asString() as usageRid,\tlist(df.fromUsage.in('Uses')[0].type).asString() AS stmtType "
	+ "\nFROM (select inE('DataFlow') as df from " + MARKER_RID + " unwind df)"
	+ "\n where df.out.in('HasV')[0].type = 2 " + RESTRICTIONS_MARKER;
    private static final String Query_DS_TO_VAR_FORWARD = "select list(df.in.@rid).asString() as varRid, "
	+ "\tlist(df.@rid).asString() as usageRid,\tlist(df.fromUsage.in('Uses')[0].type).asString() AS stmtType \n"
	+ "FROM (select outE('DataFlow') as df from " + MARKER_RID + " unwind df)"
	+ "\n where df.in.in('HasV')[0].type = 2 " + RESTRICTIONS_MARKER;

    /**
     * Forward call query. For each variable in the marker it unwinds the ActualParameter edges of
     * its APDefinedBy users and returns the argument's owner (childRid) and the target variable
     * behind the formal proxy (varrid, null when the called program has no proxy). It also returns
     * the call statement and bracketed fromVars/toVars/paramPos lists for `computeLSVarMapping`.
     */
    private static final String queryF = "select eap.out.out('APDefinedBy')[0].asString() as childRid, eap.in.out('ProxyFor')[0] as varrid, eap.out.asString() as stmtRids,\n"
	    + "eap.out.in('UsesAP').out('UsesAP').out('APDefinedBy').asList().asString() as fromVars, eap.in.out('ParameterOf').in('ParameterOf').out('ProxyFor').asList().asString() as toVars,"
	    + "eap.out.in('UsesAP').out('UsesAP').paramPos.asString() as paramPos from (select $pu as eap from " + MARKER_RID
	    + " let $pu = in('APDefinedBy').outE('ActualParameter')\n unwind eap limit -1\n) order by varrid limit -1";
    /**
     * Same rows as `queryF`, but rows are dropped when the target variable belongs to one of the
     * program rids put in place of RESTRICTIONS_MARKER.
     */
    private static final String queryWithCallRestrictionF = "select eap.out.out('APDefinedBy')[0].asString() as childRid, eap.in.out('ProxyFor')[0] as varrid, eap.out.asString() as stmtRids,\n"
	    + "eap.out.in('UsesAP').out('UsesAP').out('APDefinedBy').asList().asString() as fromVars, eap.in.out('ParameterOf').in('ParameterOf').out('ProxyFor').asList().asString() as toVars, "
	    + "eap.out.in('UsesAP').out('UsesAP').paramPos.asString() as paramPos from (select $pu as eap from " + MARKER_RID
	    + " let $pu = in('APDefinedBy').outE('ActualParameter')\n unwind eap limit -1\n)"
	    + " where eap.in.out('ProxyFor').in('HasV')[0].@rid  not in " + RESTRICTIONS_MARKER + "\n order by varrid limit -1";
    protected static final String queryF_CB = "select eap.out('BCDefinedBy')[0].asString() as childRid,  eap.out('mapsFormalParam')[0] as varrid, eap.@rid.asString() as stmtRids, eap.in('UsesBCP').out('UsesBCP').out('BCDefinedBy').asList().asString() as fromVars, "
	    + "eap.in('UsesBCP').out('UsesBCP').out('mapsFormalParam').asList().asString() as toVars from"
	    + " (select $pu as eap from " + MARKER_RID
	    + " let $pu = in('BCDefinedBy') unwind eap limit -1 ) order by varrid limit -1 ";

    /**
     * Internal-call query. For each variable in the marker it returns each varParam defined by it
     * (varParam) with its formal parameter (formalPar), its call expression (ce) and the called
     * block (cb). Only params whose mapsFormalParam edge has accessModifier other than 2 are kept.
     * `expandCallExprForward` reads exactly these columns.
     */
    protected static final String queryF_INTERNAL = "select childRid, $current.vp.@rid.asString() as varParam , vp.out('mapsFormalParam')[0] as formalPar, "
	    + "vp.in('hasVarParam')[0].asString() as ce, vp.in('hasVarParam')[0].out('calledBlock')[0].@rid.asString() as cb from "
	    + "(select $current.@rid.asString() as childRid, $vpNotIn as  vp from  " + MARKER_RID + "  "
	    + "let $vpNotIn = in('VPDefinedBy') \n where $vpNotIn.size() > 0 "
	    + "unwind vp limit -1) where  vp.outE('mapsFormalParam')[0].accessModifier <> 2";
    protected static final String queryF_INTERNAL2 = "select $current.@rid.asString() as childRid, in('VPDefinedBy').@rid.asString() as vp from " + MARKER_RID + " limit -1";

    private static final String queryFCallDF = "select @rid as childRid.asString(), $s.in.asString() as varrid , $s.@rid.asString() as stmtRids   from "
	    + MARKER_RID + " \nlet $s =  outE('Dataflow') limit -1";
    private static final String queryFCallDFWithCallRestriction = "select @rid as childRid.asString(), $s.in.asString() as varrid , $s.@rid.asString() as stmtRids   from "
	    + MARKER_RID + " \n" + "let $s =  outE('Dataflow') limit -1";

    private static final String queryB = "select childRid, " + "\t\t\t\teap.out.out('APDefinedBy')[0] as varrid,\n"
	    + "\t\teap.out.asString() as stmtRids\n"
	    + "from (select   @rid.asString() as childRid, in('ProxyFor')[0].inE('ActualParameter') as eap from " + MARKER_RID + "\n"
	    + " where in('ProxyFor')[0] is not null  unwind eap limit -1 ) order by varrid limit -1";

    protected static final String queryB_CB = "select childRid, eap.out.out('BCDefinedBy')[0] as varrid, "
	    + "\t\teap.out.asString() as stmtRids "
	    + "\t\tfrom (select   @rid.asString() as childRid, inE('mapsFormalParam') as eap from " + MARKER_RID
	    + " unwind eap limit -1 ) order by varrid limit -1";

    private static final String queryWithCallRestrictionB = "select childRid, " + "\t\t\t\teap.out.out('APDefinedBy')[0] as varrid,\n"
	    + "\t\teap.out.asString() as stmtRids\n"
	    + "from (select   @rid.asString() as childRid, in('ProxyFor')[0].inE('ActualParameter') as eap from " + MARKER_RID + "\n"
	    + " where in('ProxyFor')[0] is not null and " + "eap.out.in('UsesAP').in('HasS')[0].@rid "
	    + " not in " + RESTRICTIONS_MARKER + " unwind eap limit -1 ) \n order by varrid limit -1";

    /**
     * One row per outgoing DataFlow edge of each rid in the marker, except edges into
     * SQLUsageInfo. It returns the source, the target, the edge rid as stmtRid and the source's
     * program rid. The backward form below walks incoming edges and excludes SQLUsageInfo sources.
     */
    private static final String queryFDataFlow = "select fromRid.asString(), df.in.asString() as toRid, \n"
	    + "df.@rid.asString() as stmtRid, fromRid.in('HasV')[0].asString() as prgRid \n"
	    + "from  (select @rid as fromRid, outE('DataFlow') as df from  " + MARKER_RID + " unwind df)  where df.toClass<>'SQLUsageInfo'";

    private static final String queryBDataFlow = "select fromRid.asString(), df.out.asString() as toRid, df.@rid.asString() as stmtRid, fromRid.in('HasV')[0].asString() as prgRid \n"
	    + "from  (select @rid as fromRid, inE('DataFlow') as df from  " + MARKER_RID + " unwind df)  where df.fromClass<>'SQLUsageInfo'";

    /**
     * From a variable to its usages with bRead = 2, then to statements with typeId 394 and the
     * callExp parts of their expressions. The `where` clause keeps only rows with at least one
     * call expression.
     */
    private static final String queryFromLeftVarToExpr = "select $a.@rid.asString() as ce from " + MARKER_RID
	    + " let $a = set(in('DefinedBy')[bRead = 2].in('UsesVar')[typeId = 394].out('UsesExp').out('expPart')[@class = 'callExp'])\n where $a.size() > 0 ";

    private static final String queryAllReturnsFromCB = "select set(out('calledBlock')).in('SinCB')[typeId = 424] from ? ";
    /**
     * Var params whose mapsFormalParam edge points at the rid in RESTRICTIONS_MARKER, excluding
     * accessModifier 1. The `_Context` variant also drops params already in the context set while
     * requiring their call expression to be one that owns a context param. The `_Restriction`
     * variant keeps only params in the context set.
     */
    private static final String query_VarParam_for_Subprgram = "select vp.@rid as outvp from (select in('mapsFormalParam') as vp from " + RESTRICTIONS_MARKER + " unwind vp limit -1)\n"
	    + " where vp.outE('mapsFormalParam')[0].accessModifier <> 1 ";

    private static final String query_VarParam_for_Subprgram_Context = "select vp.@rid as outvp from (select in('mapsFormalParam') as vp from " + RESTRICTIONS_MARKER + " unwind vp limit -1)\n"
	    + " where vp.outE('mapsFormalParam')[0].accessModifier <> 1  and vp not in " + MARKER_RID
	    + " and vp.in('hasVarParam')[0] in (select in('hasVarParam', 'hasExpParam') from " + MARKER_RID + ")";

    private static final String query_VarParam_for_Subprgram_Restriction = "select vp.@rid as outvp from (select in('mapsFormalParam') as vp from " + RESTRICTIONS_MARKER + " unwind vp limit -1)\n"
	    + " where vp.outE('mapsFormalParam')[0].accessModifier <> 1  and vp in " + MARKER_RID;

    public Expander(OrientExtendedGraph dbg, boolean forward) {
	this.forward = forward;
	this.dbg = dbg;
    }

    @Override
    public List<Pair<? extends Value, Map<String, Object>>> expand(Node n) {
	List<Pair<? extends Value, Map<String, Object>>> ret = new LinkedList<Pair<? extends Value, Map<String, Object>>>();
	if (!(n.value() instanceof VertexValue)) {
	    L.debug(n.value() + " is not a vertex and will not be expanded");
	    return null;
	}

	// Stored before any expander runs because `expandVarArgumentsForward` reads "ImpactGraph node
	// id" back as the second-level key of `varmap`.
	n.value().addContext("ImpactGraph node id", n.getId());

	List<Pair<? extends Value, Map<String, Object>>> r;
	r = expandVar(forward, n.value());
	if (r != null) {
	    ret.addAll(r);
	}
	r = expandSQL(forward, n.value());
	if (r != null) {
	    ret.addAll(r);
	}
	r = expandFile(forward, n.value());
	if (r != null) {
	    ret.addAll(r);
	}
	r = expandDSName(forward, n.value());

	if (r != null) {
	    ret.addAll(r);
	}
	r = expandDAL(forward, n.value());
	if (r != null) {
	    ret.addAll(r);
	}
	return ret;
    }

    /**
     * DAL proxies are treated as plain data sources. A null restriction context means no program
     * filter, so every matching DataFlow edge is followed.
     */
    private List<Pair<? extends Value, Map<String, Object>>> expandDAL(boolean forward, Value value) {
	if (!"DALProxy".equals(value.getVertexClass()))
	    return null;
	List<Pair<? extends Value, Map<String, Object>>> values = new LinkedList<Pair<? extends Value, Map<String, Object>>>();
	String dsRid = value.id();
	addVariableFromDataSource(dsRid, value.getVertexClass(), forward, values, null);
	return values;
    }

    /**
     * Handles SQL table and field proxies. A table whose `hasDef` property is true is skipped
     * unless the value's context has `forceTableExpand` true. Fields are always expanded.
     */
    private List<Pair<? extends Value, Map<String, Object>>> expandSQL(final boolean forward, final Value value) {
	if (!"SQLTableProxy".equals(value.getVertexClass()) && !"SQLFieldProxy".equals(value.getVertexClass())) {
	    return null;
	}
	VertexValue expand = (VertexValue) value;
	if ("SQLTableProxy".equals(value.getVertexClass())) {
	    Boolean forceExpand = (Boolean) value.getContext("forceTableExpand");

	    if (forceExpand == null) {
		forceExpand = false;
	    }

	    OrientVertex ov = expand.asVertex(dbg);

	    if (!forceExpand && (Boolean) ov.getProperty("hasDef")) {
		return null;
	    }
	}
	List<Pair<? extends Value, Map<String, Object>>> values = new LinkedList<Pair<? extends Value, Map<String, Object>>>();

	// The restriction map carries only the program-context rid, which may be null. In that case
	// `addVariableFromDataSource` adds no program filter, and the rid is also copied onto every
	// resulting variable.
	String pgmContext = (String) expand.getContext("pgmContextRid");
	Map<String, Object> restrictionCtx = new HashMap<String, Object>();
	restrictionCtx.put("pgmContextRid", pgmContext);
	restrictionCtx.remove(STEP_RESTRICTION);
	restrictionCtx.remove(DDCARDS_RESTRICTION);
	String rid = value.id();
	addVariableFromDataSource(rid, value.getVertexClass(), forward, values, restrictionCtx);
	return values;
    }

    /**
     * Follows a data set name (DSName) across job steps. When the value already carries
     * DDCARDS_RESTRICTION, only DSName vertices in that set whose dsid equals this one are
     * expanded, each through its own DD card. Otherwise the first DD card and step of this DSName
     * are used. If they yield a DD-name proxy without a card restriction, the data sets of the
     * later (forward) or earlier (backward) steps of the job that share the same dsid are expanded
     * as well.
     */
    private List<Pair<? extends Value, Map<String, Object>>> expandDSName(final boolean forward, final Value value) {
	if (!"DSName".equals(value.getVertexClass())) {
	    return null;
	}
	List<Pair<? extends Value, Map<String, Object>>> values = new LinkedList<Pair<? extends Value, Map<String, Object>>>();
	HashSet<String> restriction = (HashSet<String>) value.getContext(DDCARDS_RESTRICTION);

	OrientVertex ov = ((VertexValue) value).asVertex(dbg);

	if (restriction != null) {
	    String dsn1Name = (String) ov.getProperty("dsid");
	    List<String> vToContinue = getDSNameToContinue(dsn1Name, restriction);
	    for (String ovRid : vToContinue) {
		Vertex ovc = dbg.getVertex(ovRid);
		final Pair<String, Map<String, Object>> pair = processDDNameVertex(ovc, forward, values);
		String ddNameProxyRid = pair.getFirst();
		if (ddNameProxyRid != null) {
		    final Map<String, Object> additionalCtx = pair.getSecond();
		    addVariableFromDataSource(ddNameProxyRid, "DDNameProxy", forward, values, additionalCtx);
		}
	    }
	    return values;
	}

	// next() on an empty iterator throws NoSuchElementException. The DSName therefore needs at
	// least one incoming MappedTo DD card, and that card a UsesDD step.
	Vertex ddcardv1 = ov.getVertices(Direction.IN, "MappedTo").iterator().next();
	Vertex stepVertex = ddcardv1.getVertices(Direction.IN, "UsesDD").iterator().next();
	value.addContext("stepVertexId", stepVertex.getId().toString());

	Pair<String, Map<String, Object>> pair = processDDNameVertex(ov, forward, values);
	Map<String, Object> additionalCtx = pair.getSecond();
	String ddNameProxyRid = pair.getFirst();

	if (ddNameProxyRid != null) {
	    // `additionalCtx` is null for procedure steps and for programs without a usable context.
	    // It lacks the card restriction when no opposite-direction DD card was found in the step.
	    if (additionalCtx == null || !additionalCtx.containsKey(DDCARDS_RESTRICTION)) {
		// no restriction yet: continue with the data sets of the next steps in the job
		Integer stepPosition = (Integer) stepVertex.getProperty("ordinalNumInJob");
		Vertex jobV = stepVertex.getVertices(Direction.IN, "Steps").iterator().next();
		restriction = getNextDDCards(forward, stepPosition, jobV.getId().toString());
		String dsn1Name = (String) ov.getProperty("dsid");
		List<String> vToContinue = getDSNameToContinue(dsn1Name, restriction);
		for (String ovRid : vToContinue) {
		    Vertex ovc = dbg.getVertex(ovRid);
		    pair = processDDNameVertex(ovc, forward, values);
		    ddNameProxyRid = pair.getFirst();
		    if (ddNameProxyRid != null) {
			additionalCtx = pair.getSecond();
			addVariableFromDataSource(ddNameProxyRid, "DDNameProxy", forward, values, additionalCtx);
		    }
		}
	    } else {
		addVariableFromDataSource(ddNameProxyRid, "DDNameProxy", forward, values, additionalCtx);
	    }
	}
	return values;
    }

    /**
     * Returns the rid of the DD card's ProxyFor vertex together with a restriction context; either
     * may be null. For utilities and for programs without a PGMContext it adds the next DSName
     * items directly to `values` and returns a null rid. Only the first MappedTo card and its
     * first step are considered.
     */
    private Pair<String, Map<String, Object>> processDDNameVertex(Vertex ov, boolean forward, List<Pair<? extends Value, Map<String, Object>>> values) {
	Vertex ddcardv1;
	Vertex stepVertex;
	{

	    ddcardv1 = ov.getVertices(Direction.IN, "MappedTo").iterator().next();

	    stepVertex = ddcardv1.getVertices(Direction.IN, "UsesDD").iterator().next();
	}
	String ddNameProxyRid = null;

	Map<String, Object> context = null;

	Iterator<Vertex> iterator = stepVertex.getVertices(Direction.OUT, "ExecPGM").iterator();

	// A step without ExecPGM runs a procedure. The proxy is returned with no context, so the
	// caller expands it without program or step limits.
	if (!iterator.hasNext()) {
	    L.debug("step excuting a procedure stepid = " + stepVertex.getId());
	    Vertex ddNameProxy = ddcardv1.getVertices(Direction.IN, "ProxyFor").iterator().next();
	    ddNameProxyRid = ddNameProxy.getId().toString();

	    return new Pair<String, Map<String, Object>>(ddNameProxyRid, null);
	}
	Vertex execPgm = iterator.next();

	String execPgmName = (String) execPgm.getProperty("name");
	Edge jobStepEdge = stepVertex.getEdges(Direction.IN, "Steps").iterator().next();

	if (!DatasetUtils.isUtility(execPgmName)) {
	    // A program with a PGMContext is restricted to the programs proxied in that context.
	    // Without one, the branch further down falls back to a DD-name heuristic.
	    Iterator<Vertex> it = execPgm.getVertices(Direction.IN, "ContextOf").iterator();
	    if (it.hasNext()) {
		Vertex pgmContext = it.next();

		Set<String> prgRids = new HashSet<String>();
		{
		    Iterable<Vertex> cgPrgProxyIt = pgmContext.getVertices(Direction.IN, "InContext");
		    for (Vertex ppV : cgPrgProxyIt) {
			Iterator<Vertex> pVIt = ppV.getVertices(Direction.OUT, "ProxyFor").iterator();
			if (pVIt.hasNext()) {
			    Vertex pVertex = pVIt.next();

			    Integer type = (Integer) pVertex.getProperty("type");
			    // Only proxied vertices of type 2 count as programs, the same type the data-source
			    // queries filter on. Integer unboxing throws if `type` is missing.
			    if (type == 2) {
				prgRids.add(pVertex.getId().toString());
			    }
			}
		    }
		}
		if (!prgRids.isEmpty()) {
		    HashSet<String> nextDDCards = null;
		    context = new HashMap<String, Object>();
		    if (pgmContext != null) {
			context.put("pgmContextRid", pgmContext.getId().toString());
		    }
		    context.put(STEP_RESTRICTION, stepVertex.getId().toString());
		    Vertex ddNameProxy = ddcardv1.getVertices(Direction.IN, "ProxyFor").iterator().next();

		    ddNameProxyRid = ddNameProxy.getId().toString();
		    Iterable<Vertex> usageIt = ddNameProxy.getVertices(Direction.IN, "ResourceLink");
		    boolean foundFirst = false;
		    // The proxy is kept with its step restriction only when one of the context programs
		    // uses it in the expansion direction: bRead 1 going forward, bRead 2 going backward.
		    // The first such usage ends the scan.
		    for (Vertex fUsageV : usageIt) {

			Integer bRead = (Integer) fUsageV.getProperty("bRead");
			String prgRid = (String) fUsageV.getProperty("prgRid");
			if (prgRids.contains(prgRid)) {
			    if (forward && bRead == 1 || !forward && bRead == 2) {
				foundFirst = true;
				break;
			    }
			}
		    }
		    if (foundFirst) {

			Iterable<Vertex> ddcardsInStep = stepVertex.getVertices(Direction.OUT, "UsesDD");
			// Looks for another DD card in the same step that a context program uses the opposite
			// way. The first card found attaches the card restriction and the labeled break ends
			// the outer loop, so `nextDDCards` is computed at most once.
			nextCard: for (Vertex ddcardv2 : ddcardsInStep) {
			    if (!ddcardv2.equals(ddcardv1)) {

				Vertex ddNameProxy2 = ddcardv2.getVertices(Direction.IN, "ProxyFor").iterator().next();
				Iterable<Vertex> usageIt2 = ddNameProxy2.getVertices(Direction.IN, "ResourceLink");
				for (Vertex fUsageV2 : usageIt2) {
				    Integer bRead2 = (Integer) fUsageV2.getProperty("bRead");
				    String prgRid2 = (String) fUsageV2.getProperty("prgRid");

				    if (prgRids.contains(prgRid2)) {
					if (forward && bRead2 == 2 || !forward && bRead2 == 1) {
					    if (nextDDCards == null) {
						Integer stepPosition = (Integer) stepVertex.getProperty("ordinalNumInJob");

						Vertex jobV = jobStepEdge.getVertex(Direction.OUT);
						nextDDCards = getNextDDCards(forward, stepPosition, jobV.getId().toString());
					    }
					    context.put(DDCARDS_RESTRICTION, nextDDCards);
					    break nextCard;
					}
				    }
				}
			    }
			}
		    }

		}
	    } else {
		L.debug("execpgm " + execPgmName + " without a PGMContext");

		String ddcardName1 = (String) ddcardv1.getProperty("name");
		// Case-insensitive substring test. Going forward, a card whose name contains "in" pairs
		// with every other card whose name contains "out"; going backward the roles swap. Example:
		// forward "INFILE" pairs with "OUTFILE", giving one DSName item restricted to later steps.
		// A name such as "INOUT" passes both tests.
		if (forward && ddcardName1.toLowerCase().contains("in") || !forward && ddcardName1.toLowerCase().contains("out")) {
		    Iterable<Vertex> ddcardsFromStep = stepVertex.getVertices(Direction.OUT, "UsesDD");
		    for (Vertex ddcardv2 : ddcardsFromStep) {
			String ddcardName2 = (String) ddcardv2.getProperty("name");
			if (!ddcardv2.equals(ddcardv1) && ((forward && ddcardName2.toLowerCase().contains("out")) || (!forward
				&& ddcardName2.toLowerCase().contains("in")))) {
			    Integer stepPosition = (Integer) stepVertex.getProperty("ordinalNumInJob");
			    Vertex jobV = jobStepEdge.getVertex(Direction.OUT);

			    Pair<VertexValue, Map<String, Object>> item = addNextDSNameItem(forward, ddcardName1, ddcardv2.getId().toString(),
				    getNextDDCards(forward, stepPosition, jobV.getId().toString()));
			    if (item != null) {
				values.add(item);
			    }
			}
		    }
		} else {
		    Integer stepPosition = (Integer) stepVertex.getProperty("ordinalNumInJob");
		    Vertex jobV = jobStepEdge.getVertex(Direction.OUT);
		    L.debug("skip the DDstatement for DDcard: "+ddcardName1+" in step "+stepPosition+" in job "+jobV.getProperty("name"));
		}
	    }
	} else {
	    // DatasetUtils maps card names to utility-specific indexes. The card must suit the
	    // direction before any partner is searched.
	    L.debug(execPgmName + " is a utility!");
	    String ddcardName1 = (String) ddcardv1.getProperty("name");
	    int idxCard1 = DatasetUtils.getSpecial(ddcardName1);
	    if (DatasetUtils.verifyUtilityDDCard(forward, idxCard1)) {
		Iterable<Vertex> ddcardsFromStep = stepVertex.getVertices(Direction.OUT, "UsesDD");
		boolean found = false;
		for (Vertex ddcardv2 : ddcardsFromStep) {
		    String ddcardName2 = (String) ddcardv2.getProperty("name");
		    int idxCard2 = DatasetUtils.getSpecial(ddcardName2);
		    // The two indexes swap when going backward, so `arePair` always receives the card on
		    // the flow's source side first. An exception from it only means "not a pair" and is
		    // logged.
		    int type = forward ? idxCard1 : idxCard2;
		    int cType = forward ? idxCard2 : idxCard1;
		    try {
			if (!ddcardv2.equals(ddcardv1) && DatasetUtils.arePair(type, cType)) {
			    Integer stepPosition = (Integer) stepVertex.getProperty("ordinalNumInJob");
			    Vertex jobV = jobStepEdge.getVertex(Direction.OUT);
			    Pair<VertexValue, Map<String, Object>> item = addNextDSNameItem(forward, ddcardName1, ddcardv2.getId().toString(),
				    getNextDDCards(forward, stepPosition, jobV.getId().toString()));
			    if (item != null) {
				item.getFirst().addContext("stepVertexId", stepVertex.getId().toString());
				values.add(item);
				found = true;
			    }
			}
		    } catch (Exception e) {
			L.debug("ddcard1=" + ddcardName1 + " and ddcard2=" + ddcardName2 + " are not pair" + " in utility " + execPgmName);
		    }
		}

		// No partner was found for a sort input card, so the flow ends at a synthetic "Printer"
		// value that is not a vertex. Going backward it is still added, with only a warning.
		if (!found && (DatasetUtils.is(DatasetUtils.SORTIN, idxCard1) || DatasetUtils.is(DatasetUtils.SDSETI, idxCard1))) {
		    if (!forward) {
			L.warn("wrong direction for type " + idxCard1);
		    }

		    NonVertexValue nvv = new NonVertexValue("Printer");
		    Map<String, Object> info = new HashMap<String, Object>();
		    info.put("link", "DatasetFlow");
		    info.put("DDCard", ddcardName1 + " -> Printer");
		    Pair<Value, Map<String, Object>> item = new Pair<Value, Map<String, Object>>(nvv, info);
		    values.add(item);
		}
	    } else {
		Vertex jobV = jobStepEdge.getVertex(Direction.OUT);
		L.debug("pair ddcard - utility is not recognized. The DDcard is "+ddcardName1 +" in job "+jobV.getProperty("name"));
	    }
	}
	return new Pair<String, Map<String, Object>>(ddNameProxyRid, context);
    }

    /**
     * Reads the DD card `ddcardRid2` and, if it is mapped, returns its first DSName as a new value
     * carrying `nextDDCards` as its card restriction. The iterable is closed before the early
     * return as well as at the end. The DDCard text is "card1 -> card2" forward and "card2/card1"
     * backward, e.g. "SORTIN -> SORTOUT". Returns null when the card has no MappedTo edge.
     */
    private Pair<VertexValue, Map<String, Object>> addNextDSNameItem(boolean forward, String ddCardName1, String ddcardRid2, HashSet<String> nextDDCards) {
	String q = "select $a[0].name as step, $b.name as jobName, $b.member as jobMember, name as ddCardName2,"
		+ " out('MappedTo')[0].@rid.asString() as dsnRid from AD_FROM"
		+ "\n let $a = in('UsesDD'),\n$b = in('UsesDD').in('Steps')[0] where out('MappedTo').size() > 0";
	q = q.replace("AD_FROM", ddcardRid2);
	CloseableIterable<OrientElement> dsnRIds = dbg.command(new OCommandSQL(q)).execute();
	for (OrientElement oe : dsnRIds) {
	    String ddCardName2 = (String) oe.getProperty("ddCardName2");
	    Object dsnrid = oe.getProperty("dsnRid");
	    OrientVertex dsn2V = (OrientVertex) dbg.getVertex(dsnrid);
	    VertexValue vv = new VertexValue(dsn2V);
	    Map<String, Object> info = new HashMap<String, Object>();
	    info.put("link", "DatasetFlow");
	    info.put("DDCard", forward ? ddCardName1 + " -> " + ddCardName2 : ddCardName2 + "/" + ddCardName1);
	    vv.addContext(DDCARDS_RESTRICTION, nextDDCards);
	    dsnRIds.close();
	    return new Pair<VertexValue, Map<String, Object>>(vv, info);
	}
	dsnRIds.close();
	return null;
    }

    /**
     * Collects the DSName rids mapped by every DD card of the job's steps after (forward) or
     * before (backward) the given position. Example: position 3 in a job of five steps gives steps
     * 4 and 5 forward, and steps 1 and 2 backward. The position is bound as the `?` parameter.
     */
    private HashSet<String> getNextDDCards(boolean forward, Integer stepPosition, String jobRid) {
	String q = "select st.@rid.asString() as stepRid from (select  out('Steps') as st from AD_FROM unwind st)"
		+ " where st.ordinalNumInJob AD_POS ? limit -1";
	q = q.replace("AD_FROM", jobRid);
	q = q.replace("AD_POS", forward ? " > " : " < ");
	CloseableIterable<OrientElement> stRIds = dbg.command(new OCommandSQL(q)).execute(stepPosition);
	HashSet<String> nextDDCards = new HashSet<String>();
	for (OrientElement coe : stRIds) {
	    String stepRid = (String) coe.getProperty("stepRid");
	    CloseableIterable<OrientElement> dsRIDs = dbg
		    .command(new OCommandSQL("select out('UsesDD').out('MappedTo').@rid.asString() as dsnames from AD_FROM".replace("AD_FROM", stepRid))).execute();
	    for (OrientElement oe : dsRIDs) {
		String dsnames = (String) oe.getProperty("dsnames");
		// A step without mapped cards yields "[]", which `splitResult` turns into null, so it is
		// skipped.
		String[] dsArray = splitResult(dsnames);
		if (dsArray != null) {
		    for (String ds : dsArray) {
			nextDDCards.add(ds);
		    }
		}
	    }
	    dsRIDs.close();
	}
	stRIds.close();
	return nextDDCards;
    }

    /**
     * Keeps the rids from `nextDDCards` whose vertex has the given dsid, preserving set iteration
     * order. An empty set gives an empty list.
     */
    private List<String> getDSNameToContinue(String dsn2Name, HashSet<String> nextDDCards) {
	List<String> result = new ArrayList<String>();
	for (String rid : nextDDCards) {
	    OrientVertex dsNameV = (OrientVertex) dbg.getVertex(rid);
	    if (dsn2Name.equals(dsNameV.getProperty("dsid"))) {
		result.add(dsNameV.getId().toString());
	    }
	}
	return result;
    }

    /**
     * Adds a value for every variable linked to the data source by DataFlow, each lifted to its
     * top-level ancestor. With a program context, only edges whose usage belongs to that context's
     * programs count, and an empty context adds nothing. Repeated edges to the same variable are
     * folded into the first result. Results are grouped by ancestor rid and merged by `compact`
     * before being appended to `values`.
     */
    private void addVariableFromDataSource(String dsRid, String dsCls, boolean forward, List<Pair<? extends Value, Map<String, Object>>> values,
	    Map<String, Object> restrictionCtx) {
	String prgRestrictionStr = null;
	String pgmContextRid = restrictionCtx != null ? (String) restrictionCtx.get("pgmContextRid") : null;
	if (pgmContextRid != null) {
	    String prgRestictionQuery = "select in('InContext').out('ProxyFor').@rid.asString() as prgRestriction from PGMContext where @rid = ";
	    CloseableIterable<OrientElement> restrictions = dbg.command(new OCommandSQL(prgRestictionQuery.concat(pgmContextRid))).execute();
	    Iterator<OrientElement> iterator = restrictions.iterator();
	    if (restrictions != null && iterator.hasNext()) {
		OrientElement next = iterator.next();
		prgRestrictionStr = (String) next.getProperty("prgRestriction");
	    }

	    // The restriction is a bracketed string, so "[]" (length 2) means the context lists no
	    // program. The method then returns without adding anything.
	    if (prgRestrictionStr == null || prgRestrictionStr.length() < 3) {
		L.warn("empty pgmContext!!!");
		return;
	    }
	}
	String query = forward ? Query_DS_TO_VAR_FORWARD : Query_DS_TO_VAR_BACKWARD;
	query = query.replace(MARKER_RID, dsRid);
	if (prgRestrictionStr != null) {
	    // Example: forward becomes "and df.fromUsage.prgRid in [#5:1, #5:2]". Backward filters on
	    // the usage at the other end of the edge.
	    query = query.replace(RESTRICTIONS_MARKER, (forward ? "and df.fromUsage.prgRid in " : "and df.toUsage.prgRid in ") + prgRestrictionStr);
	} else {
	    query = query.replace(RESTRICTIONS_MARKER, "");
	}
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(query)).execute();
	Map<String, Pair<Value, Map<String, Object>>> addedRids = new HashMap<String, Pair<Value, Map<String, Object>>>();
	Map<String, List<Pair<Value, Map<String, Object>>>> forCumulate = new HashMap<String, List<Pair<Value, Map<String, Object>>>>();
	for (OrientElement rv : ret) {
	    String stmtTypeStr = (String) rv.getProperty("stmtType");
	    String usageRidStr = (String) rv.getProperty("usageRid");
	    String varRidStr = (String) rv.getProperty("varRid");
	    if (stmtTypeStr != null && usageRidStr != null && varRidStr != null) {
		String[] stmtTypes = splitResult(stmtTypeStr);
		String[] usageRids = splitResult(usageRidStr);
		String[] varRids = splitResult(varRidStr);
		for (int i = 0; i < varRids.length; i++) {
		    // A variable already seen only gains the usage rid, its statement type (when the type
		    // is not already contained in the link text) and an impact entry that reuses the
		    // offset string computed the first time.
		    if (addedRids.get(varRids[i]) != null) {
			Pair<Value, Map<String, Object>> pair = addedRids.get(varRids[i]);
			Map<String, Object> info = pair.getSecond();
			Set<String> set = (Set<String>) info.get("nodeORID");
			set.add(usageRids[i]);
			String stmtsDescription = (String) info.get("link");
			if (!stmtsDescription.contains(stmtTypes[i])) {
			    // Example: link "A" seen again with type "B" becomes "A, B". Because the check is
			    // a substring test, a type already contained in the text is not appended again.
			    stmtsDescription = stmtsDescription.concat(", " + stmtTypes[i]);
			    info.put("link", stmtsDescription);
			}
			Map<String, String> m = (Map<String, String>) info.get("impact");
			m.put(usageRids[i], (String) info.get(varRids[i]));
		    } else {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("link", stmtTypes[i]);
			Set<String> set = new LinkedHashSet<String>();
			set.add(usageRids[i]);
			info.put("nodeORID", set);

			OrientVertex v = (OrientVertex) dbg.getVertex(varRids[i]);
			// The whole variable (offset 0, full size) is impacted and translated into its
			// ancestor. A null result leaves `addedRids` unset, so a later row for the same
			// variable tries again.
			Value vv = searchAncestor(varRids[i], 0, (Integer) v.getProperty("size"), (Integer) v.getProperty("memOffset"));
			if (vv != null) {
			    Map<String, String> m = new HashMap<String, String>();
			    int voff = (Integer) vv.getContext("memOffset");
			    int impactedOffset = (Integer) vv.getContext("impactedOffset");
			    int impactedSize = (Integer) vv.getContext("impactedSize");
			    // Source and target ranges are the same absolute range. Example: ancestor
			    // memOffset 100, impacted offset 8 and size 4 give "108,4,108,4".
			    m.put(usageRids[i], "" + (voff + impactedOffset) + "," + impactedSize + "," + (voff + impactedOffset) + "," + impactedSize);

			    info.put("impact", m);
			    info.put(varRids[i], m.get(usageRids[i]));
			    // The restriction keys are copied onto the variable so its own expansion stays
			    // inside the same program context.
			    if (restrictionCtx != null) {
				for (String key : restrictionCtx.keySet()) {
				    vv.addContext(key, restrictionCtx.get(key));
				}
			    }
			    String parentRid = vv.id();
			    List<Pair<Value, Map<String, Object>>> map = forCumulate.get(parentRid);
			    if (map == null) {
				map = new ArrayList<Pair<Value, Map<String, Object>>>();
				forCumulate.put(parentRid, map);
			    }
			    Pair<Value, Map<String, Object>> pair = new Pair<Value, Map<String, Object>>(vv, info);
			    map.add(pair);
			    addedRids.put(varRids[i], pair);
			}

		    }
		}
	    } else {
		L.debug("no results for query {} only empty v(null)[#-2:0]", query);
	    }
	}
	values.addAll(compact(forCumulate));
    }

    /**
     * Splits a bracketed list of rids, separated by ", ", into an array.
     */
    private String[] splitResult(String str) {
	String result[] = null;
	// Null and strings of length 2 or less, such as "[]", give null, so callers must check.
	// Example: "[#1:2, #1:3]" gives {"#1:2", "#1:3"}.
	if (str != null && str.length() > 2) {
	    // remove square brackets
	    str = str.substring(1, str.length() - 1);
	    // Split string based on ", "
	    result = str.split(", ");
	}
	return result;
    }

    /**
     * Maps a DD-name proxy to data sets. It starts from the program rid in
     * `resUsageInfoFromDataFlow` (set by `expandVarDataFlow`), finds every JCL program whose
     * PGMContext includes it, and scans the steps executing those programs. Each DD card named
     * like the proxy that is mapped to a data set that is not temporary, in-stream or a library
     * becomes a DSName value.
     */
    private List<Pair<? extends Value, Map<String, Object>>> expandFile(boolean forward, Value value) {
	if (!"DDNameProxy".equals(value.getVertexClass()))
	    return null;
	List<Pair<? extends Value, Map<String, Object>>> values = new LinkedList<Pair<? extends Value, Map<String, Object>>>();

	// step1. search jcl
	Vertex prgV = dbg.getVertex(value.getContext("resUsageInfoFromDataFlow"));
	Iterable<Vertex> pgmIt = dbg.command(new OCommandSQL("select in.@rid.asString() as pgmc from InContext where prgRid  = ?")).execute(prgV.getId().toString());
	Set<String> jclPgmRids = new HashSet<String>();
	for (Vertex pV : pgmIt) {
	    String pgmc = (String) pV.getProperty("pgmc");
	    // The set removes JCL programs reached through several contexts. next() throws if a
	    // context has no ContextOf edge.
	    jclPgmRids.add(dbg.getVertex(pgmc).getVertices(Direction.OUT, "ContextOf").iterator().next().getId().toString());
	}

	for (String jclPgmRid : jclPgmRids) {
	    Vertex jclPgmV = dbg.getVertex(jclPgmRid);
	    Iterable<Edge> etble3 = jclPgmV.getEdges(Direction.IN, "ExecPGM");

	    for (Edge e3 : etble3) {
		Vertex stepV = e3.getVertex(Direction.OUT);
		// With a step restriction only that step qualifies; without one every step executing the
		// program does.
		if (value.getContext(STEP_RESTRICTION) == null || stepV.getId().toString().equals(value.getContext(STEP_RESTRICTION))) {
		    Iterable<Edge> etble4 = stepV.getEdges(Direction.OUT, "UsesDD");
		    for (Edge e4 : etble4) {

			Vertex ddCardV = e4.getVertex(Direction.IN);
			OrientVertex ov = ((VertexValue) value).asVertex(dbg);
			if (ddCardV.getProperty("name").equals(ov.getProperty("name"))) {

			    Map<String, Object> info = new HashMap<String, Object>();
			    info.put("link", "DDCard association");
			    Set<String> set = new HashSet<String>();
			    set.add(ddCardV.getId().toString());
			    info.put("nodeORID", set);
			    info.put("DDCard", ddCardV.getProperty("name"));
			    Iterator<Edge> it = ddCardV.getEdges(Direction.OUT, "MappedTo").iterator();
			    Edge steps = stepV.getEdges(Direction.IN, "Steps").iterator().next();
			    Vertex jobV = steps.getVertex(Direction.OUT);
			    if (it.hasNext()) {
				Edge mappedTo = it.next();
				Vertex dsNameV = mappedTo.getVertex(Direction.IN);
				// All three flags are unboxed, so each DSName must have isTemp, isInstream and
				// isLib set.
				if (!(Boolean) dsNameV.getProperty("isTemp") && !(Boolean) dsNameV.getProperty("isInstream")
					&& !(Boolean) dsNameV.getProperty("isLib")) {
				    VertexValue vv = new VertexValue((OrientVertex) dsNameV);
				    vv.addContext("dsName", dsNameV.getProperty("dsid"));
				    vv.addContext("stepVertexId", stepV.getId().toString());
				    // The card restriction is passed on unchanged, so `expandDSName` keeps
				    // following the same set of later steps.
				    vv.addContext(DDCARDS_RESTRICTION, value.getContext(DDCARDS_RESTRICTION));
				    values.add(new Pair<VertexValue, Map<String, Object>>(vv, info));
				}
			    } else {
				if (L.isDebugEnabled()) {
				    L.debug("ddcard " + ddCardV.getProperty("name") + " not mapped with DSN in step " + stepV.getProperty("name") + " for job "
					    + jobV.getProperty("name"));
				}
			    }
			}

		    }
		}
	    }
	}
	return values;
    }

    /**
     * The value's context must hold impactedOffset and impactedSize, otherwise unboxing throws.
     * Impacted children (including the variable itself) are gathered, split by the kind of edge
     * they have, and expanded through data flow, forward call arguments and internal calls, then
     * turned into values by `makeNext`. Call-context rules then add variables from return
     * statements and formal parameters, and backward expansion also adds left-hand assignment
     * targets.
     */
    private List<Pair<? extends Value, Map<String, Object>>> expandVar(boolean forward, Value value) {
	if (!"Variable".equals(value.getVertexClass()))
	    return null;
	VertexValue expand = (VertexValue) value;
	OrientVertex ov = expand.asVertex(dbg);

	// The offset and the impacted size
	int impactedOffset = (Integer) value.getContext("impactedOffset");
	int impactedSize = (Integer) value.getContext("impactedSize");

	L.debug("var {} parent {} program {} -- impactedOffset = {} impactedSize {} --- varoffset {} varSize {}", ov.getProperty("name"),
		expand.getContext("variable first parent"), expand.getContext("programName"),
		impactedOffset, impactedSize, ov.getProperty("memOffset"), ov.getProperty("size"));
	// check if the node is out of the range of variable
	if (impactedOffset + impactedSize > (Integer) ov.getProperty("size")) {
	    L.debug("out of range - expandVar");
	    return null;
	}
	Boolean pCallFw = (Boolean) expand.getContext(PCALLFW);
	boolean direction = forward;
	Map<String, Map<String, Object>> impactedChildren = new HashMap<String, Map<String, Object>>();
	{
	    // The ChildOf traversal includes the start vertex, so the variable itself is always one of
	    // the impacted children when the range is valid. The redefine and argument steps rely on
	    // finding it there.
	    expandVarChildOf(ov, impactedOffset, impactedSize, impactedChildren);
	}

	Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromRedefines = null;
	{
	    // Only a top-level variable with incoming Redefines edges qualifies. Because
	    // `processRedefineAsChild` returns true in this class, the redefining variables only land
	    // in `varForChildOf`, and their overlapping children join `impactedChildren` with the same
	    // relative range.
	    if (searchForRedefines(expand, ov)) {
		Set<Vertex> varForChildOf = new HashSet<Vertex>();
		impactedFromRedefines = expandVarRedefines(ov, impactedOffset, impactedSize, impactedChildren, varForChildOf);
		if (!varForChildOf.isEmpty()) {
		    for (Vertex vco : varForChildOf) {
			expandVarChildOf(vco, impactedOffset, impactedSize, impactedChildren);
		    }
		}
	    }
	}
	List<Pair<? extends Value, Map<String, Object>>> vars = new ArrayList<Pair<? extends Value, Map<String, Object>>>();

	if (!impactedChildren.isEmpty() || impactedFromRedefines != null) {

	    // The redefine map, when present, becomes the accumulator that the data-flow and call
	    // steps add to.
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromChildren = (impactedFromRedefines != null) ? impactedFromRedefines : new HashMap<Triplet<String, Integer, Integer>, Map<String, Object>>();

	    Triplet<Set<String>, Set<String>, Set<String>> childrenForNext = splitChildren(impactedChildren, direction, pCallFw);
	    Set<String> cForDataflow = childrenForNext.getFirst();
	    Set<String> cForForwardCall = childrenForNext.getSecond();
	    Set<String> cForForwardIntenalCall = childrenForNext.getThird();
	    if (!cForDataflow.isEmpty()) {
		expandVarDataFlow(expand, direction, impactedChildren, impactedFromChildren, cForDataflow);
	    }

	    if (cForForwardCall != null && !cForForwardCall.isEmpty()) {
		boolean hasMissingPrg = expandVarArgumentsForward(expand, impactedChildren, impactedFromChildren, cForForwardCall);
		if (hasMissingPrg) {
		    // Set when a forward call reached a program with no formal proxy. The rows behind it
		    // are listed in MISSING_PRG_CALLS.
		    expand.addContext("node need update in impact graph", true);
		}
	    }

	    if (cForForwardIntenalCall != null && !cForForwardIntenalCall.isEmpty()) {
		expandCallExprForward(expand, impactedChildren, impactedFromChildren, cForForwardIntenalCall);
	    }
	    makeNext(expand, vars, impactedFromChildren);
	}

	// A non-empty call-context stack means this variable was reached inside an internal call.
	// Going forward, the return statement that uses it carries the impact back to the caller.
	if (expand.getContext(CONTEXT_CB_PARAMS) != null && !((Stack<Set<String>>) expand.getContext(CONTEXT_CB_PARAMS)).isEmpty()) {
	    if (forward) {
		String returnStmtRid = getReturnStatement(value.id());
		if (returnStmtRid != null) {
		    List<Pair<? extends Value, Map<String, Object>>> varsFromReturn = addImpactedVarFromReturn(expand, returnStmtRid);
		    vars.addAll(varsFromReturn);
		}
	    }
	    // is not impacted by a subprogram, because here we consider context param from all calls
	    if (expand.getContext(IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL) == null && ov.countEdges(Direction.IN, "formalParamDef") > 0) {

		List<Pair<? extends Value, Map<String, Object>>> varsFromSubpogram = addFromFormalParameter(expand);
		vars.addAll(varsFromSubpogram);
	    }
	}

	// without a context, add variables from all subprogram's calls
	if (!forward && (expand.getContext(CONTEXT_CB_PARAMS) == null)) {
	    if (ov.countEdges(Direction.IN, "formalParamDef") > 0) {

		List<Pair<? extends Value, Map<String, Object>>> varsFromSubpogram = addFromFormalParameter(expand);
		vars.addAll(varsFromSubpogram);
	    }
	}
	if (!forward) { // add left var
	    // Runs whether or not a call context is present.
	    List<Pair<? extends Value, Map<String, Object>>> varsFromLeftAssign = addFromLeftAssignVar(expand);
	    vars.addAll(varsFromLeftAssign);
	}
	L.debug("expand {} found {} variables to be expanded", value.id(), vars.size());
	return vars;
    }

    /**
     * Backward step from an assignment target to the called blocks whose result was assigned to
     * it. Call expressions on the right-hand side are grouped by called code block and resolved
     * through those blocks' return statements.
     */
    private List<Pair<? extends Value, Map<String, Object>>> addFromLeftAssignVar(VertexValue expand) {
	List<Pair<? extends Value, Map<String, Object>>> vars = new ArrayList<Pair<? extends Value, Map<String, Object>>>();
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(queryFromLeftVarToExpr.replace(MARKER_RID, expand.id()))).execute();
	Map<String, Set<String>> cbToCallExp = new HashMap<String, Set<String>>();
	for (OrientElement oe : ret) {
	    String ceRids = (String) oe.getProperty("ce");
	    String[] ces = splitResult(ceRids);
	    // The query only returns rows with a non-empty set, so `splitResult` does not return null
	    // here.
	    for (String ce : ces) {
		Iterator<Vertex> cbIt = dbg.getVertex(ce).getVertices(Direction.OUT, "calledBlock").iterator();
		if (cbIt.hasNext()) {
		    Vertex cbV = cbIt.next();
		    String cb = cbV.getId().toString();
		    Set<String> callExps = cbToCallExp.get(cb);
		    if (callExps == null) {
			callExps = new HashSet<String>();
			cbToCallExp.put(cb, callExps);
		    }
		    callExps.add(ce);
		} else {
		    L.warn("callExp without called codeBlock {}", ce);
		}
	    }
	}

	if (!cbToCallExp.isEmpty()) {
	    Map<String, Map<String, Object>> addedVars = new HashMap<String, Map<String, Object>>();
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromLeftAss = getVarFromReturns(expand, cbToCallExp, addedVars);
	    makeNext(expand, vars, impactedFromLeftAss);

	}

	return vars;
    }

    /**
     * Turns the return statements of each code block into impacted variables. A variable used by a
     * return statement is impacted with the var/exp params of the matching call expressions as its
     * call context. Call expressions nested in a return statement recurse with their own blocks.
     * `added` is shared through the recursion, so a variable is added at most once.
     */
    private Map<Triplet<String, Integer, Integer>, Map<String, Object>> getVarFromReturns(VertexValue expand, Map<String, Set<String>> cbToCallExp,
	    Map<String, Map<String, Object>> added) {
	CloseableIterable<OrientElement> result;
	result = dbg.command(new OCommandSQL(VAR_OR_EXP_FROM_RETURN.replace(MARKER_RID, cbToCallExp.keySet().toString()))).execute();
	Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromLeftAss = new HashMap<Triplet<String, Integer, Integer>, Map<String, Object>>();
	Map<String, Set<String>> cbToCallExpFromExp = new HashMap<String, Set<String>>();
	for (OrientElement oe : result) {
	    String cbRid = (String) oe.getProperty("cbRid");
	    String stmtRetStr = (String) oe.getProperty("stmtRet");
	    String[] stmtsRet = splitResult(stmtRetStr);
	    // A block without a matching return statement is logged and skipped.
	    if (stmtsRet == null) {
		L.warn("getVarFromReturns: could not match return statement {}", cbToCallExp.keySet());
		continue;
	    }
	    for (String stmtRet : stmtsRet) {
		Vertex stmtV = dbg.getVertex(stmtRet);// step1:  search for variables
		Iterable<Vertex> itStmt = stmtV.getVertices(Direction.OUT, "UsesVar");
		for (Vertex usesVarV : itStmt) {
		    Vertex varV = usesVarV.getVertices(Direction.OUT, "DefinedBy").iterator().next();
		    String varVRid = varV.getId().toString();
		    if (added.containsKey(varVRid)) {
			L.debug("already added");
			continue;
		    }
		    for (String ce : cbToCallExp.get(cbRid)) {
			Vertex ceV = dbg.getVertex(ce);
			Iterable<Vertex> varParamIt = ceV.getVertices(Direction.OUT, "hasVarParam", "hasExpParam");
			Map<String, Object> info = null;
			for (Vertex varParamV : varParamIt) {
			    String varParam = varParamV.getId().toString();
			    // The first param of a call expression creates the info. Later params only join
			    // its INTERNAL_VAR_PARAMS set, which `makeCallContext` later pushes as one stack
			    // level. A null info (range outside the variable) stops the params of that call
			    // expression.
			    if (info == null) {
				info = addDataflowInfo(expand, stmtRet, varParam, varV, impactedFromLeftAss);
				if (info == null)
				    break;
				info.put(IS_INTERNAL_VAR_PARAM_FROM_RETURN, true);

				info.put("return stmt from internal call", true);
				Set<String> ct = new HashSet<String>();
				ct.add(varParam);
				info.put(INTERNAL_VAR_PARAMS, ct);

				added.put(varVRid, info);
			    } else {
				Set<String> ct = (Set<String>) info.get(INTERNAL_VAR_PARAMS);
				ct.add(varParam);
			    }
			}
		    }
		}
		// search for call expressions used in the return statement
		Iterable<Vertex> itExp = stmtV.getVertices(Direction.OUT, "UsesExp");
		for (Vertex expV : itExp) {
		    Iterable<Vertex> iter = expV.getVertices(Direction.OUT, "expPart");
		    for (Vertex callExp : iter) {

			// Only internal callExp parts recurse; other expression parts are skipped.
			if ("callExp".equals(callExp.getProperty("@class"))) {
			    Iterator<Vertex> cbVIt = callExp.getVertices(Direction.OUT, "calledBlock").iterator();
			    if (cbVIt.hasNext()) {
				String rid = cbVIt.next().getId().toString();
				Set<String> callRefs = cbToCallExpFromExp.get(rid);
				if (callRefs == null) {
				    callRefs = new HashSet<String>();
				    cbToCallExpFromExp.put(rid, callRefs);
				}
				callRefs.add(callExp.getId().toString());
			    } else {
				L.warn("callExp without called codeBlock {}", callExp.getId());
			    }

			} else {
			    L.debug("skip callExtExp and variable");
			    continue;
			}

		    }
		}
		// search for expression from return statement
		if (!cbToCallExpFromExp.isEmpty()) {
		    // step4: search for variables and expr params from return statement
		    impactedFromLeftAss.putAll(getVarFromReturns(expand, cbToCallExpFromExp, added));
		    // Cleared after each statement's recursion so the next return statement starts with
		    // only its own call expressions.
		    cbToCallExpFromExp.clear();

		}
	    }
	}
	return impactedFromLeftAss;
    }

    /**
     * Finds the call sites that pass arguments to this formal-parameter variable and impacts the
     * actual variables. Without a call context all call sites qualify. With one, the top stack
     * level selects the call: if the value came from an internal return, only params in that level
     * count; otherwise params in that level are excluded, but the call expression must be one that
     * owns a context param. Expression arguments are resolved through the return statements of
     * their called blocks.
     */
    private List<Pair<? extends Value, Map<String, Object>>> addFromFormalParameter(VertexValue expand) {

	Stack<Set<String>> context = (Stack<Set<String>>) expand.getContext(CONTEXT_CB_PARAMS);
	String query = null;
	Stack<Set<String>> contextClone = null;
	// let's assume that the last call from a codeBlock is the called codeBlock
	if (context == null) {
	    L.debug("impact is backward without context restrictions; " + "will search for all calls where the current variable is involved");
	    query = query_VarParam_for_Subprgram.replace(RESTRICTIONS_MARKER, expand.id());
	} else {
	    // Cloned so popping does not change the stack held by the expanded value. What remains
	    // after the pop is the context handed to the results, one call level up.
	    contextClone = (Stack<Set<String>>) context.clone();
	    Set<String> currentContext = contextClone.pop();
	    if (expand.getContext(IS_INTERNAL_VAR_PARAM_FROM_RETURN) != null) {
		// The return flag is cleared on the value and the node is marked for update, because it
		// was expanded under that flag.
		expand.addContext(IS_INTERNAL_VAR_PARAM_FROM_RETURN, null);
		expand.addContext("node need update in impact graph", true);
		query = query_VarParam_for_Subprgram_Restriction.replace(RESTRICTIONS_MARKER, expand.id()).replaceAll(MARKER_RID, currentContext.toString());
	    } else {
		query = query_VarParam_for_Subprgram_Context.replace(RESTRICTIONS_MARKER, expand.id()).replaceAll(MARKER_RID, currentContext.toString());
	    }
	}

	Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromSubprogram = new HashMap<Triplet<String, Integer, Integer>, Map<String, Object>>();
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(query)).execute();
	Map<String, Map<String, Object>> outVpRids = new HashMap<String, Map<String, Object>>();
	Map<String, Set<String>> cbToCallExp = new HashMap<String, Set<String>>();
	for (OrientElement oe : ret) {
	    Vertex outVpV = (Vertex) oe.getProperty("outvp");
	    String outVp = outVpV.getId().toString();
	    Vertex callExpV = outVpV.getVertices(Direction.IN, "hasVarParam", "hasExpParam").iterator().next();
	    Iterator<Vertex> cbIt = callExpV.getVertices(Direction.OUT, "calledBlock").iterator();
	    if (cbIt.hasNext()) {
		String cbName = (String) cbIt.next().getProperty("name");
		if ("varParam".equals(outVpV.getProperty("@class"))) {
		    Integer paramPos = (Integer) outVpV.getProperty("paramPos");
		    Vertex outVarV = outVpV.getVertices(Direction.OUT, "VPDefinedBy").iterator().next();
		    String outVarRid = outVarV.getId().toString();
		    if (outVpRids.containsKey(outVarRid)) {
			Map<String, Object> info = outVpRids.get(outVarRid);
			Set<String> intCallRestr = (Set<String>) info.get(INTERNAL_CALL_RESTRICTIONS);
			// Several calls passing the same actual variable add keys to one set. Example: block
			// "CALC", position 2 gives "CALC|2", which stops `expandCallExprForward` from entering
			// that call again.
			intCallRestr.add(makeKey(cbName, "" + paramPos));
		    } else {
			// For a call argument the param rid serves both as the data-flow rid and as the impact
			// key.
			Map<String, Object> info = addDataflowInfo(expand, outVp, outVp, outVarV, impactedFromSubprogram);
			if (info != null) {
			    info.put("programCallDirection", true);

			    if (forward) {
				info.put("reverse impact direction", true);
			    }
			    Set<String> intCallRestr = new HashSet<String>();
			    intCallRestr.add(makeKey(cbName, "" + paramPos));
			    info.put(INTERNAL_CALL_RESTRICTIONS, intCallRestr);
			    outVpRids.put(outVarRid, info);
			    info.put(HAS_CONTEXT_CB_PARAMS, true);
			    // An empty remaining stack is not stored, so in `makeNext` these results carry no
			    // context even though HAS_CONTEXT_CB_PARAMS is set.
			    if (contextClone != null && !contextClone.isEmpty()) {
				info.put(CONTEXT_CB_PARAMS, contextClone);
			    }
			}
		    }
		} else { // expParam
		    Vertex expAsParamV = outVpV.getVertices(Direction.OUT, "toExp").iterator().next();
		    Vertex callExpAsParamV = expAsParamV.getVertices(Direction.OUT, "expPart").iterator().next();
		    Vertex cbV = callExpAsParamV.getVertices(Direction.OUT, "calledBlock").iterator().next();
		    String cb = cbV.getId().toString();
		    Set<String> callExps = cbToCallExp.get(cb);
		    if (callExps == null) {
			callExps = new HashSet<String>();
			cbToCallExp.put(cb, callExps);
		    }
		    callExps.add(callExpAsParamV.getId().toString());
		}
	    } else {
		L.warn("callExp without called codeBlock {}", callExpV.getId());
	    }
	}
	if (!cbToCallExp.isEmpty()) {
	    Map<String, Map<String, Object>> addedVar = new HashMap<String, Map<String, Object>>();
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> fromExpParam = getVarFromReturns(expand, cbToCallExp, addedVar);
	    impactedFromSubprogram.putAll(fromExpParam);
	}
	List<Pair<? extends Value, Map<String, Object>>> vars = new ArrayList<Pair<? extends Value, Map<String, Object>>>();

	makeNext(expand, vars, impactedFromSubprogram);
	return vars;
    }

    /**
     * Forward step out of an internal call. It pops context levels from a clone until one yields a
     * result. For each param in the level, the expression containing the call is found. If a
     * non-return statement uses it, the variables that statement writes are impacted. If the
     * expression is itself an argument of an outer call, the formal parameter it maps to is
     * impacted.
     */
    private List<Pair<? extends Value, Map<String, Object>>> addImpactedVarFromReturn(VertexValue expand, String returnRid) {
	Stack<Set<String>> context = (Stack<Set<String>>) expand.getContext(CONTEXT_CB_PARAMS);
	Stack<Set<String>> contextClone = (Stack<Set<String>>) context.clone();

	Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromInternalCalls = new HashMap<Triplet<String, Integer, Integer>, Map<String, Object>>();
	boolean found = false;
	Set<String> leftVarAdded = new HashSet<String>();
	Set<String> expParamAdded = new HashSet<String>();

	while (!contextClone.isEmpty() && !found) {
	    Set<String> currentContext = contextClone.pop();
	    for (String varParam : currentContext) {

		Vertex varParamV = dbg.getVertex(varParam);
		// step1
		Iterator<Vertex> callExpVIt = varParamV.getVertices(Direction.IN, "hasVarParam").iterator();
		if (!callExpVIt.hasNext()) {
		    callExpVIt = varParamV.getVertices(Direction.IN, "hasExpParam").iterator();
		}
		Vertex callExpV = callExpVIt.next();// always has it!

		Iterable<Vertex> expVIt = callExpV.getVertices(Direction.IN, "expPart");
		if (!expVIt.iterator().hasNext()) {
		    L.warn("callexpV without expresion {} ", callExpV.getId());
		    continue;
		}
		OrientVertex expV = (OrientVertex) expVIt.iterator().next();

		if (expV.countEdges(Direction.IN, "UsesExp") > 0) {
		    Vertex stmtV = expV.getVertices(Direction.IN, "UsesExp").iterator().next();

		    // A call used directly in a return statement does not set `found`, so the loop may go
		    // down to the next context level.
		    if ("424".equals(stmtV.getProperty("typeId"))) {
			L.debug("is Return with call");
			continue;
		    }
		    // searchForLeftVarAssignment

		    for (Vertex varUsageV : stmtV.getVertices(Direction.OUT, "UsesVar")) {
			if (!"2".equals(varUsageV.getProperty("bRead") + "")) {//2 -write
			    L.debug("skip var usage because is from an expression");
			    continue;
			}
			Iterator<Vertex> leftAssVarIt = varUsageV.getVertices(Direction.OUT, "DefinedBy").iterator();
			if (leftAssVarIt.hasNext()) {
			    Vertex leftAssVarV = leftAssVarIt.next();
			    String rid = leftAssVarV.getId().toString();
			    if (!leftVarAdded.contains(rid)) {
				Map<String, Object> info = addDataflowInfo(expand, returnRid, varParam, leftAssVarV, impactedFromInternalCalls);
				if (info != null) {
				    info.put("return stmt from internal call", true);
				    info.put(HAS_CONTEXT_CB_PARAMS, true);
				    info.put("VARPARAM", varParam);
				    info.put(IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL, "varParam");
				    // Every result made here shares the same clone. It holds the levels left after
				    // the last pop, not a copy per result.
				    if (!contextClone.isEmpty())
					info.put(CONTEXT_CB_PARAMS, contextClone);
				}
				leftVarAdded.add(rid);
			    } else {
				L.debug("already added as impacted from return statement {}", rid);
			    }
			}
		    }
		    found = true;
		    // !IMPORTANT!!! we could continue visit next params, but it will case an impact from another call
		} else if (expV.countEdges(Direction.IN, "toExp") > 0) {//search for toexp
		    Vertex expParamV = expV.getVertices(Direction.IN, "toExp").iterator().next();
		    String rid = expParamV.getId().toString();
		    if (!expParamAdded.contains(rid)) {
			Vertex varV = expParamV.getVertices(Direction.OUT, "mapsFormalParam").iterator().next();
			Map<String, Object> info = addDataflowInfo(expand, returnRid, rid, varV, impactedFromInternalCalls);
			if (info != null) {
			    info.put("return stmt from internal call", true);
			    info.put(IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL, "expParam");
			    info.put(HAS_CONTEXT_CB_PARAMS, true);
			    Set<String> ct = new HashSet<String>();
			    ct.add(rid);
			    info.put(INTERNAL_VAR_PARAMS, ct);
			    if (!contextClone.isEmpty())
				info.put(CONTEXT_CB_PARAMS, contextClone);
			}
			expParamAdded.add(rid);
		    } else {
			L.debug("already added as impacted from return statement {}", rid);
		    }
		    found = true;
		}
	    }
	}
	List<Pair<? extends Value, Map<String, Object>>> vars = new ArrayList<Pair<? extends Value, Map<String, Object>>>();
	makeNext(expand, vars, impactedFromInternalCalls);
	return vars;
    }

    /**
     * Reads the source range and the source's memOffset from the expanded value's context; the
     * value must have passed through `searchAncestor` or carry memOffset some other way.
     */
    private Map<String, Object> addDataflowInfo(VertexValue expand, String dfRid, String impactRid, Vertex impactedVarV,
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> impacted) {

	int impactedOffset = (Integer) expand.getContext("impactedOffset");
	int impactedSize = (Integer) expand.getContext("impactedSize");
	int voff = (Integer) expand.getContext("memOffset");
	return addDataflowInfo(impactedOffset, impactedSize, voff, dfRid, impactRid, impactedVarV, impacted);

    }

    /**
     * Computes the target's range with `computeVarOffsets` and moves it out of the info into the
     * map key, whose rid, offset and size identify the result. The impact entry gives the source's
     * absolute range. Example: source memOffset 20, offset 4, size 6, target of size 8 gives key
     * (rid,4,4) and impact "24,6". `makeNext` later appends the target side. A second call for the
     * same rid and range replaces the earlier entry.
     */
    private Map<String, Object> addDataflowInfo(int impactedOffset, int impactedSize, int voff, String dfRid, String impactRid, Vertex impactedVarV,
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> impacted) {
	Map<String, Object> info = computeVarOffsets(impactedVarV, impactedOffset, impactedSize);
	if (info == null)
	    return null;
	Integer imOff = (Integer) info.remove("impactedOffset");
	Integer imSize = (Integer) info.remove("impactedSize");
	Set<String> oridInfo = new HashSet<String>();

	oridInfo.add(dfRid);
	info.put("nodeORID", oridInfo);
	Map<String, String> m = new HashMap<String, String>();
	m.put(impactRid, "" + (voff + impactedOffset) + "," + impactedSize);
	info.put("impact", m);
	String rid = impactedVarV.getId().toString();
	impacted.put(new Triplet<String, Integer, Integer>(rid, imOff, imSize), info);
	return info;
    }

    /**
     * Returns the first row only, or null when the query yields no row.
     */
    private String getReturnStatement(String varRid) {
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(GET_RETURN_STMT_QUERY.replace(MARKER_RID, varRid))).execute();
	for (OrientElement oe : ret) {
	    return (String) oe.getProperty("returnRid");
	}
	return null;
    }

    /**
     * A child may enter several sets. It joins the data-flow set when it has DataFlow edges in the
     * expansion direction, the call set when `hasForward` holds regardless of direction, and the
     * internal-call set when `hasInternalCallForward` holds.
     */
    private Triplet<Set<String>, Set<String>, Set<String>> splitChildren(Map<String, Map<String, Object>> impactedChildren, boolean direction, Boolean pCallFW) {
	Set<String> cForForwardCall = new HashSet<String>();
	Set<String> cForForwardInternalCall = new HashSet<String>();

	Set<String> cForDataflow = new HashSet<String>();
	for (String rid : impactedChildren.keySet()) {
	    OrientVertex v = (OrientVertex) dbg.getVertex(rid);
	    if (v.countEdges(direction ? Direction.OUT : Direction.IN, "DataFlow") > 0) {
		cForDataflow.add(rid);
	    }
	    if (cForForwardCall != null && hasForward(v)) {
		cForForwardCall.add(rid);
	    }
	    if (cForForwardInternalCall != null && hasInternalCallForward(v)) {
		cForForwardInternalCall.add(rid);
	    }
	}
	return new Triplet<Set<String>, Set<String>, Set<String>>(cForDataflow, cForForwardCall, cForForwardInternalCall);
    }

    /**
     * Builds next values from redefinitions alone. In this class `processRedefineAsChild` returns
     * true, so `expandVarRedefines` returns null and the list stays empty.
     */
    public List<Pair<? extends Value, Map<String, Object>>> makeNextFromRedefine(VertexValue expand) {
	OrientVertex ov = expand.asVertex(dbg);
	Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromRedefines = null;
	if (searchForRedefines(expand, ov)) {
	    Set<Vertex> varForChildOf = new HashSet<Vertex>();
	    Map<String, Map<String, Object>> impactedChildren = new HashMap<String, Map<String, Object>>();
	    int impactedOffset = (Integer) expand.getContext("impactedOffset");
	    int impactedSize = (Integer) expand.getContext("impactedSize");

	    impactedFromRedefines = expandVarRedefines(ov, impactedOffset, impactedSize, impactedChildren, varForChildOf);

	}
	List<Pair<? extends Value, Map<String, Object>>> vars = new ArrayList<Pair<? extends Value, Map<String, Object>>>();
	if (impactedFromRedefines != null) {
	    makeNext(expand, vars, impactedFromRedefines);
	}
	return vars;
    }

    /**
     * Turns result entries into values. A key without offset and size is a data-flow target that
     * is not a variable: it becomes a plain vertex value with the restrictions, is added directly
     * and is not compacted. Variable entries are lifted to their ancestor, get a call context and
     * restrictions, have their impact strings extended with the ancestor's range, and are grouped
     * by ancestor rid for `compact`.
     */
    private void makeNext(VertexValue expand, List<Pair<? extends Value, Map<String, Object>>> vars,
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromChildren) {
	Map<String, List<Pair<Value, Map<String, Object>>>> forCumulate = new HashMap<String, List<Pair<Value, Map<String, Object>>>>();
	for (Triplet<String, Integer, Integer> t : impactedFromChildren.keySet()) {
	    String rid = t.getFirst();
	    Integer imOff = t.getSecond();
	    Integer imsize = t.getThird();
	    Map<String, Object> info = impactedFromChildren.get(t);
	    Value vv = null;
	    if (imOff == null && imsize == null) {
		vv = new VertexValue((OrientVertex) dbg.getVertex(rid));
		vv.addContext("pgmContextRid", expand.getContext("pgmContextRid"));
		vv.addContext(DDCARDS_RESTRICTION, expand.getContext(DDCARDS_RESTRICTION));
		vv.addContext(STEP_RESTRICTION, expand.getContext(STEP_RESTRICTION));
		vv.addContext("resUsageInfoFromDataFlow", info.get("resUsageInfoFromDataFlow"));
		if (info.get("sql.tablename") != null) {
		    vv.addContext("sql.tablename", info.get("sql.tablename"));
		}
		vars.add(new Pair<Value, Map<String, Object>>(vv, info));
	    } else {
		int varOff = (Integer) info.get("memOffset");
		// IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL wins over IS_INTERNAL_VAR_PARAM_FROM_RETURN when
		// both are present.
		String callkey = (info.get(IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL) != null) ? IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL
			: (info.get(IS_INTERNAL_VAR_PARAM_FROM_RETURN) != null ? IS_INTERNAL_VAR_PARAM_FROM_RETURN : null);
		if (callkey != null && info.get(INTERNAL_VAR_PARAMS) != null) {
		    Stack<Set<String>> ctx = makeCallContext(expand, info, callkey);
		    // A null stack means the call is already on the expanded value's stack. Skipping the
		    // entry keeps recursive internal calls from being entered again.
		    if (ctx == null)
			continue;
		    vv = searchAncestor(rid, imOff, imsize, varOff);
		    if (vv != null) {
			vv.addContext(CONTEXT_CB_PARAMS, ctx);
			vv.addContext(callkey, info.get(callkey));
		    }
		} else {
		    vv = searchAncestor(rid, imOff, imsize, varOff);
		    if (vv != null && expand.getContext(CONTEXT_CB_PARAMS) != null) {
			// An info that decides its own context passes on only what it carries. With
			// HAS_CONTEXT_CB_PARAMS but no stack, the value gets no context. Any other entry
			// inherits the expanded value's stack.
			if (info.containsKey(HAS_CONTEXT_CB_PARAMS)) {
			    if (info.get(CONTEXT_CB_PARAMS) != null) {
				vv.addContext(CONTEXT_CB_PARAMS, info.get(CONTEXT_CB_PARAMS));
			    }
			} else {
			    vv.addContext(CONTEXT_CB_PARAMS, expand.getContext(CONTEXT_CB_PARAMS));
			}
		    }
		}

		if (vv != null) {
		    if (info.get(INTERNAL_CALL_RESTRICTIONS) != null) {
			vv.addContext(INTERNAL_CALL_RESTRICTIONS, info.get(INTERNAL_CALL_RESTRICTIONS));
		    } else if (expand.getContext(INTERNAL_CALL_RESTRICTIONS) != null) {
			vv.addContext(INTERNAL_CALL_RESTRICTIONS, expand.getContext(INTERNAL_CALL_RESTRICTIONS));
		    }

		    String parentRid = vv.id();
		    Map<String, String> imOffMap = (Map<String, String>) info.get("impact");
		    if (imOffMap != null) {
			for (String key : imOffMap.keySet()) {
			    String s = imOffMap.get(key);
			    // Appends the target ancestor's absolute range to each source range. Example:
			    // "24,6" with an ancestor at memOffset 100 and impacted (4,4) becomes
			    // "24,6,104,4".
			    s += "," + (((Integer) vv.getContext("memOffset")) + ((Integer) vv.getContext("impactedOffset"))) + "," + vv.getContext("impactedSize");
			    imOffMap.put(key, s);
			}
		    }
		    vv.addContext("pgmContextRid", expand.getContext("pgmContextRid"));
		    vv.addContext(DDCARDS_RESTRICTION, expand.getContext(DDCARDS_RESTRICTION));
		    vv.addContext(STEP_RESTRICTION, expand.getContext(STEP_RESTRICTION));

		    if (info.get("programCallDirection") != null) {
			vv.addContext("programCallDirection", info.get("programCallDirection"));
		    } else if (isParameter((OrientVertex) dbg.getVertex(parentRid))) {
			vv.addContext("impactedInSubprogram", true);
		    }

		    if (info.get("via call information") != null)
			vv.addContext("via call information", info.get("via call information"));
		    if (info.get("reverse impact direction") != null)
			vv.addContext("reverse impact direction", info.get("reverse impact direction"));
		    if (expand.getContext(IS_INTERNAL_VAR_PARAM_FROM_RETURN) != null)
			vv.addContext(IS_INTERNAL_VAR_PARAM_FROM_RETURN, expand.getContext(IS_INTERNAL_VAR_PARAM_FROM_RETURN));
		    List<Pair<Value, Map<String, Object>>> map = forCumulate.get(parentRid);
		    if (map == null) {
			map = new ArrayList<Pair<Value, Map<String, Object>>>();
			forCumulate.put(parentRid, map);
		    }
		    map.add(new Pair<Value, Map<String, Object>>(vv, info));

		}
	    }

	}
	vars.addAll(compact(forCumulate));
    }

    /**
     * Returns null when the info has no value for `key`, or when the expanded value's stack
     * already holds an equal set. Otherwise it returns a clone of that stack, or a new one, with
     * the set pushed on top. Example: stack [{#a}] and params {#b} give [{#a}, {#b}]; params {#a}
     * give null.
     */
    private Stack<Set<String>> makeCallContext(VertexValue expand, Map<String, Object> info, String key) {
	Stack<Set<String>> ctx = null;

	if (info.get(key) != null) {
	    Set<String> varParam = (Set<String>) info.get(INTERNAL_VAR_PARAMS);
	    Stack<Set<String>> ectx = (Stack<Set<String>>) expand.getContext(CONTEXT_CB_PARAMS);
	    if (ectx != null && ectx.contains(varParam)) {
		L.debug("context already processed; skip it", varParam);
	    } else {
		if (ectx == null) {
		    ctx = new Stack<Set<String>>();
		} else {
		    ctx = (Stack<Set<String>>) ectx.clone();
		}
		ctx.push(varParam);
	    }
	}
	return ctx;
    }

    @Override
    public boolean isParameter(OrientVertex v) {
	if (v.countEdges(Direction.IN, "ProxyFor") > 0) {
	    return true;
	}
	return false;
    }

    /**
     * Merges results that share an ancestor. Every impacted byte is collected as position offset +
     * 1, the positions are sorted, and a contiguous run becomes one value whose range spans it.
     * Example: ranges (0,4) and (4,2) give positions 1..6 and one value (0,6). Ranges (0,2) and
     * (5,2) give {1,2,6,7} and two values, (0,2) and (5,2).
     */
    private Collection<? extends Pair<? extends Value, Map<String, Object>>> compact(Map<String, List<Pair<Value, Map<String, Object>>>> forCumulate) {
	List<Pair<? extends Value, Map<String, Object>>> vars = new ArrayList<Pair<? extends Value, Map<String, Object>>>();
	for (String parentRid : forCumulate.keySet()) {
	    List<Pair<Value, Map<String, Object>>> map = forCumulate.get(parentRid);
	    if (!compactContinueMemoryArea() || map.size() <= 1) {
		vars.addAll(map);
		continue;
	    }
	    int no = 0;
	    List<Integer> memory = new ArrayList<Integer>();
	    List<Pair<Value, Map<String, Object>>> vvs = new ArrayList<Pair<Value, Map<String, Object>>>();
	    for (Pair<Value, Map<String, Object>> p : map) {

		Value vv = p.getFirst();
		int imOff = (Integer) vv.getContext("impactedOffset");
		int imsize = (Integer) vv.getContext("impactedSize");
		for (int i = 0; i < imsize; i++) {
		    if (!memory.contains(1 + imOff + i))
			memory.add(1 + imOff + i);
		}
		vvs.add(p);

	    }
	    Collections.sort(memory);
	    int first = memory.get(0);
	    // Contiguous when the count minus one equals last minus first: {1..6} gives 5 == 6 - 1.
	    if (memory.size() == 1 || (memory.size() - 1) == (memory.get(memory.size() - 1) - first)) {
		Pair<Value, Map<String, Object>> p = vvs.remove(0);
		Value vv = p.getFirst();
		vv.addContext("impactedOffset", first - 1);
		vv.addContext("impactedSize", memory.size());
		vars.add(p);
		if (memory.size() > 1) {
		    // The first entry absorbs the statement rids and impact entries of the rest, and only
		    // it is returned.
		    Map<String, Object> info = p.getSecond();
		    for (Pair<Value, Map<String, Object>> p2 : vvs) {
			Map<String, Object> info2 = p2.getSecond();
			Set<String> orids = (Set<String>) info.get("nodeORID");
			orids.addAll((Set<String>) info2.get("nodeORID"));
			Map<String, String> listimpOff = (HashMap<String, String>) info.get("impact");
			Map<String, String> listimpOff2 = (HashMap<String, String>) info2.get("impact");
			listimpOff.putAll(listimpOff2);
		    }
		}
		no++;
	    } else {
		for (int i = 0; i < memory.size() - 1; i++) {
		    int current = memory.get(i);
		    int succesor = memory.get(i + 1);
		    // A gap closes the run from `first` to `current`. The next run starts at the
		    // successor.
		    if ((succesor - current) > 1) {
			int off = first - 1;
			int sz = current - first + 1;
			Pair<Value, Map<String, Object>> p = collectinfo(vvs, off, sz);
			Value vv = p.getFirst();
			vv.addContext("impactedOffset", off);
			vv.addContext("impactedSize", sz);
			first = succesor;
			vars.add(p);
			no++;
		    }
		    // The last pair always emits the final run, whether or not a gap closed a run at the
		    // same step.
		    if (i == (memory.size() - 2)) {
			int off = first - 1;
			int sz = succesor - first + 1;
			Pair<Value, Map<String, Object>> p = collectinfo(vvs, off, sz);
			Value vv = p.getFirst();
			vv.addContext("impactedOffset", off);
			vv.addContext("impactedSize", sz);
			vars.add(p);
			no++;
		    }

		}
	    }

	    L.info("----------------------------------replace " + map.size() + " size " + no);
	}
	return vars;
    }

    /**
     * Merges the entries whose range lies wholly inside [off, off + sz) into the first of them. An
     * impact key present in several entries is rewritten to the run's own "off,sz,off,sz". Returns
     * null when no entry falls inside the range.
     */
    private Pair<Value, Map<String, Object>> collectinfo(List<Pair<Value, Map<String, Object>>> vvs, int off, int sz) {
	Pair<Value, Map<String, Object>> result = null;
	List<Pair<Value, Map<String, Object>>> list = new ArrayList<Pair<Value, Map<String, Object>>>();
	List<Integer> ints = new ArrayList<Integer>();
	for (int i = 0; i < vvs.size(); i++) {
	    Pair<Value, Map<String, Object>> p = vvs.get(i);
	    Value v = p.getFirst();
	    int nOff = (Integer) v.getContext("impactedOffset");
	    int nSz = (Integer) v.getContext("impactedSize");
	    if ((off <= nOff && ((nOff + nSz) <= (off + sz)))) {
		list.add(p);
		ints.add(i);
	    }
	}
	for (Integer i : ints) {
	    vvs.remove(i);
	}
	if (list.isEmpty())
	    return null;
	for (Pair<Value, Map<String, Object>> l : list) {

	    if (result == null) {
		result = l;
	    } else {
		Map<String, Object> info = result.getSecond();
		Map<String, Object> info2 = l.getSecond();
		Set<String> orids = (Set<String>) info.get("nodeORID");
		orids.addAll((Set<String>) info2.get("nodeORID"));
		Map<String, String> listimpOff = (HashMap<String, String>) info.get("impact");
		Map<String, String> listimpOff2 = (HashMap<String, String>) info2.get("impact");
		if (listimpOff == null) {
		    if (listimpOff2 != null) {
			info.put("impact", listimpOff2);
		    }
		} else {
		    if (listimpOff2 != null) {
			for (String key : listimpOff2.keySet()) {
			    if (!listimpOff.containsKey(key)) {
				listimpOff.put(key, listimpOff2.get(key));
			    } else {
				listimpOff.put(key, off + "," + sz + "," + off + "," + sz);
			    }
			}
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Searches the closest top-level ancestor of a variable and computes the impacted zone inside it.
     */
    @Override
    public Value searchAncestor(String rid, final int imOff, final int imsize, final int varOff) {
	// Returns null when the query finds no ancestor or when the translated offset lies outside the
	// ancestor. The result's memOffset is the ancestor's, which later offset strings rely on.
	Value vv = null;
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(ANCESTOR_SEARCH_QUERY.replace(MARKER_RID, rid))).execute();
	Iterator iterator = ret.iterator();
	if (iterator.hasNext()) {
	    OrientElement oe = (OrientElement) iterator.next();
	    String parentRid = (String) oe.getProperty("parentRid");
	    OrientVertex parentVertex = (OrientVertex) dbg.getVertex(parentRid);
	    int pvoff = (Integer) oe.getProperty("memOffset");

	    vv = new VertexValue(parentVertex);
	    vv.addContext("memOffset", pvoff);
	    boolean isNumeric = isNumeric((String) oe.getProperty("type"));
	    int pvsize = (Integer) oe.getProperty("size");
	    if (!isNumeric) { // numeric variables must ve considered in it's entirety
		if (rid.equals(parentRid)) {
		    vv.addContext("impactedOffset", imOff);
		    vv.addContext("impactedSize", imsize);
		} else {
		    //the offset of the current answer is the original variable offside
		    int currImpactedOffset = (varOff - pvoff) + imOff;
		    // Example: variable memOffset 120, ancestor memOffset 100, impacted offset 2 give 22;
		    // with ancestor size 20 this is out of range and the variable is ignored. The size is
		    // also cut to what fits: min(size, 20 - offset).
		    if (currImpactedOffset >= pvsize) {
			L.warn("out of range - searchAncestor: " + rid + " variable will be ignored");
			return null;
		    }

		    vv.addContext("impactedOffset", currImpactedOffset);
		    vv.addContext("impactedSize", Math.min(imsize, pvsize - currImpactedOffset));
		}
		boolean doCompute = !isNumeric;

		int i = 0;
		boolean changed = false;
		int imOffset = (Integer) vv.getContext("impactedOffset");
		int imSize = (Integer) vv.getContext("impactedSize");
		Integer prgType = (Integer) oe.getProperty("prgType");

		// For COBOL programs the range is widened until `getNumericChildren` returns it unchanged,
		// so numeric children it touches are covered whole. For other programs the first pass
		// returns the same pair and the loop ends at once.
		while (doCompute) {//recalculate numeric childs
		    Pair<Integer, Integer> newIm = (Impact.COBOL_PRG_TYPE == prgType) ? getNumericChildren(parentVertex, imOffset, imSize)
			    : new Pair<Integer, Integer>(imOffset, imSize);
		    if ((imOffset != newIm.getFirst()) || (imSize != newIm.getSecond())) {
			imOffset = newIm.getFirst();
			imSize = newIm.getSecond();
			changed = true;
		    } else {
			doCompute = false;
			vv.addContext("impactedOffset", imOffset);
			vv.addContext("impactedSize", imSize);
		    }
		    i++;
		}
		if (changed) {
		    L.debug("new " + parentVertex.getProperty("name") + " program " + oe.getProperty("prgName") + " -- impactedOffset = " + imOffset + " impactedSize "
			    + imSize + "--- varoffset " + parentVertex.getProperty("memOffset") + " varSize " + parentVertex.getProperty("size"));
		    L.debug("new {} program {} -- impactedOffset = {} impactedSize {} --- varoffset {} varSize {}", parentVertex.getProperty("name"),
			    oe.getProperty("prgName"), imOffset, imSize, parentVertex.getProperty("memOffset"), parentVertex.getProperty("size"));
		    L.debug("enlarge the impacted zone because it contains numeric children; recalculation steps {}", i);
		}
	    } else {
		vv.addContext("impactedOffset", 0);
		vv.addContext("impactedSize", pvsize);
	    }
	    vv.addContext("programName", oe.getProperty("prgName"));
	    vv.addContext("prg type id", oe.getProperty("prgType"));
	    vv.addContext("prog_vertex_id", oe.getProperty("prgRid"));
	    vv.addContext("var_sid", parentVertex.getProperty("sid"));
	}
	return vv;
    }

    /**
     * Widens a top-level variable's range so every overlapping numeric descendant, including those
     * of its redefining variables, is fully inside it. Example: memOffset 100, range (4,2),
     * numeric child at 103 of size 4: the offset moves to 3 with size 3, then the end grows to 7,
     * giving (3,4). Offsets are always measured from this variable's memOffset.
     */
    private Pair<Integer, Integer> getNumericChildren(OrientVertex toExpand, int impactedOffset, int impactedSize) {
	Integer newIOffset = impactedOffset;
	Integer newISize = impactedSize;
	int varoff = (Integer) toExpand.getProperty("memOffset");
	if ((Integer) toExpand.getProperty("ancestor") == 0) {
	    List<String> childrenRids = getChildrenWithFlow(toExpand.getId().toString(), impactedOffset, impactedSize, varoff, false);
	    for (String r : childrenRids) {
		Vertex cV = dbg.getVertex(r);
		if (isNumeric((String) cV.getProperty("type"))) {
		    int coff = (Integer) cV.getProperty("memOffset");
		    int csize = (Integer) cV.getProperty("size");
		    if (newIOffset > coff - varoff) {
			int temp = newIOffset;
			newIOffset = coff - varoff;
			newISize = newISize + (temp - newIOffset);
		    }
		    if (coff - varoff + csize > newIOffset + newISize) {
			newISize = newISize + ((coff - varoff + csize) - (newIOffset + newISize));
		    }
		}
	    }
	    if (toExpand.countEdges(Direction.IN, "Redefines") > 0) {
		String query = getVarRedefinesQuery();
		String toExpandRid = toExpand.getId().toString();
		Iterable<OrientVertex> ret = dbg.command(new OCommandSQL(query.replaceAll(MARKER_RID, toExpandRid))).execute();
		for (OrientElement oe : ret) {
		    // The default redefines query returns `vrid` rows. The `rdef` branch handles an
		    // overriding query that returns the Redefines edge, taking its other end.
		    OrientVertex ov = (OrientVertex) oe.getProperty("vrid");
		    if (ov == null) {
			OrientEdge defEdge = (OrientEdge) oe.getProperty("rdef");
			ov = defEdge.getVertex(toExpandRid.equals(defEdge.getVertex(Direction.OUT).getIdentity().toString()) ? Direction.IN : Direction.OUT);
		    }
		    int voff = (Integer) ov.getProperty("memOffset");
		    childrenRids = getChildrenWithFlow(ov.getId().toString(), newIOffset, newISize, voff, false);
		    for (String r : childrenRids) {
			Vertex cV = dbg.getVertex(r);
			if (isNumeric((String) cV.getProperty("type"))) {
			    int coff = (Integer) cV.getProperty("memOffset");
			    int csize = (Integer) cV.getProperty("size");
			    if (newIOffset > coff - varoff) {
				int temp = newIOffset;
				newIOffset = coff - varoff;
				newISize = newISize + (temp - newIOffset);
			    }
			    if (coff - varoff + csize > newIOffset + newISize) {
				newISize = newISize + ((coff - varoff + csize) - (newIOffset + newISize));
			    }
			}
		    }
		}
	    }
	}
	return new Pair<Integer, Integer>(newIOffset, newISize);
    }

    /**
     * Returns descendants (and the start vertex, since traversal includes it) that overlap the
     * absolute range. Example: parent memOffset 100, range (4,2) selects memOffset < 106 and
     * memOffset + size > 104. With `onlyNumeric` false, as everywhere here, the type is not
     * checked.
     */
    private List<String> getChildrenWithFlow(final String pVarRid, int impactedOffset, int impactedSize, int varOff, boolean onlyNumeric) {
	List<String> results = new ArrayList<String>();
	String query = "select @rid.asString() as childRid , type from (traverse in('ChildOf') from " + MARKER_RID
		+ " limit -1) where memOffset < ? and (memOffset + size) > ? limit -1";
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(query.replace(MARKER_RID, pVarRid)))
		.execute(impactedOffset + impactedSize + varOff, impactedOffset + varOff);
	for (OrientElement oe : ret) {
	    String vrid = (String) oe.getProperty("childRid");
	    if (!onlyNumeric || (onlyNumeric && isNumeric((String) oe.getProperty("type")))) {
		results.add(vrid);
	    }
	}
	return results;
    }

    @Override
    public String getVarRedefinesQuery() {
	// All vertices reachable through incoming Redefines edges, transitively, except the start
	// vertex. The marker appears twice, so callers substitute it with replaceAll.
	return "select @rid as vrid from (traverse in('Redefines') from " + MARKER_RID + ") where @rid <> " + MARKER_RID;
    }

    @Override
    public boolean searchForRedefines(VertexValue expand, OrientVertex toExpand) {

	if (toExpand.countEdges(Direction.IN, "Redefines") > 0 &&
		((Integer) toExpand.getProperty("ancestor") == 0)) {
	    return true;
	}
	return false;
    }

    /**
     * With `processRedefineAsChild` true, each redefining vertex only goes into `varForChildOf`
     * and null is returned. Otherwise each gets an info keyed "expandedRid|redefRid". That info
     * uses the expanded variable's own range, read from `impactedChildren` where the ChildOf step
     * stored it. The range is made whole for numeric targets and cut for others, and the result is
     * returned keyed by the redefining rid.
     */
    private Map<Triplet<String, Integer, Integer>, Map<String, Object>> expandVarRedefines(OrientVertex toExpand, int impactedOffset, int impactedSize,
	    Map<String, Map<String, Object>> impactedChildren, Set<Vertex> varForChildOf) {
	Map<Triplet<String, Integer, Integer>, Map<String, Object>> impactedFromRedefines = null;
	String toExpandRid = toExpand.getId().toString();
	String query = getVarRedefinesQuery().replaceAll(MARKER_RID, toExpandRid);
	Iterable<OrientVertex> ret = dbg.command(new OCommandSQL(query)).execute();

	Map<String, Map<String, Object>> maptemp = null;
	for (OrientElement oe : ret) {
	    OrientVertex ov = (OrientVertex) oe.getProperty("vrid");
	    OrientEdge defEdge = null;
	    String direction = null;
	    if (ov == null) {
		defEdge = (OrientEdge) oe.getProperty("rdef");
		if (toExpandRid.equals(defEdge.getVertex(Direction.OUT).getIdentity().toString())) {
		    ov = defEdge.getVertex(Direction.IN);
		    direction = REDEFINE_DIRECT;
		} else {
		    ov = defEdge.getVertex(Direction.OUT);
		    direction = REDEFINE_REVERSE;
		}
	    }
	    // The redefining rid is also stored in the nodeORID set as its statement rid, as the
	    // inline comments below note.
	    if (!processRedefineAsChild()) {
		if (maptemp == null) {
		    maptemp = new HashMap<String, Map<String, Object>>();
		}
		String childRid = toExpand.getId().toString();
		String toRid = ov.getId().toString();
		String key = makeKey(childRid, toRid);

		if (maptemp.containsKey(key)) {
		    Map<String, Object> info = maptemp.get(key);
		    Set<String> oridInfo = (Set<String>) info.get("nodeORID");
		    String fakeStmtRid = toRid;// a fake stmt rid to persist the fact that the impacted var will be the same as the one from BD
		    oridInfo.add(fakeStmtRid);
		    Map<String, String> m = (Map<String, String>) info.get("impact");
		    m.put(fakeStmtRid, (String) info.get(key));
		    if (defEdge != null) {
			info.put(REDEF_EDGE_ID, defEdge.getId().toString());
			info.put(REDEF_EDGE_DIRECTION, direction);
		    }
		} else {
		    Map<String, Object> map = impactedChildren.get(childRid);
		    int impactedOffsetE = (Integer) map.get("impactedOffset");
		    int impactedSizeE = (Integer) map.get("impactedSize");
		    Map<String, Object> info = new HashMap<String, Object>();
		    Set<String> oridInfo = new LinkedHashSet<String>();
		    String fakeStmtRid = toRid;//  is a fake stmt rid to persist the fact that the impacted var will be the same as the one from BD
		    oridInfo.add(fakeStmtRid);
		    info.put("nodeORID", oridInfo);
		    if (defEdge != null) {
			info.put(REDEF_EDGE_ID, defEdge.getId().toString());
			info.put(REDEF_EDGE_DIRECTION, direction);
		    }
		    Map<String, String> m = new HashMap<String, String>();
		    Integer voff = (Integer) map.get("memOffset");
		    String offInfo = "" + (voff + impactedOffsetE) + "," + impactedSizeE;
		    m.put(fakeStmtRid, offInfo);
		    info.put("impact", m);
		    info.put(key, offInfo);
		    int pvsize = (Integer) ov.getProperty("size");
		    boolean isNumeric = isNumeric((String) ov.getProperty("type"));

		    if (isNumeric) {
			info.put("impactedOffset", 0);
			info.put("impactedSize", pvsize);
		    } else {
			if (impactedOffsetE >= pvsize) {
			    L.debug("out of range - expandVarDataFlow");
			    continue;
			}
			info.put("impactedOffset", impactedOffsetE);
			info.put("impactedSize", Math.min(impactedSizeE, pvsize - impactedOffsetE));
		    }
		    info.put("memOffset", ov.getProperty("memOffset"));
		    info.put("size", pvsize);
		    maptemp.put(key, info);
		}
	    } else {
		varForChildOf.add(ov);
	    }
	}

	if (maptemp != null) {
	    impactedFromRedefines = new HashMap<Triplet<String, Integer, Integer>, Map<String, Object>>();
	    for (String key : maptemp.keySet()) {
		Map<String, Object> info = maptemp.get(key);
		Integer imOff = (Integer) info.remove("impactedOffset");
		Integer imSize = (Integer) info.remove("impactedSize");

		if (REDEFINE_REVERSE.equals(info.get(REDEF_EDGE_DIRECTION))) {
		    info.put(REDEFINE_PROCESSED, true);
		}
		// The key's part after the separator is the redefining variable's rid.
		impactedFromRedefines.put(new Triplet<String, Integer, Integer>(key.substring(key.indexOf(KEY_SEPARATOR) + 1), imOff, imSize), info);
	    }
	}
	return impactedFromRedefines;
    }

    /**
     * Puts every descendant of `toExpand` (and `toExpand` itself) that overlaps the range into
     * `impactedChildren`, with a range relative to that child. Example: parent at 100, range (4,6)
     * covers bytes 104..109. A child at 102 of size 5 gets offset 2 and size min(6, 110-102, 5-2)
     * = 3 (bytes 104..106). A child at 106 of size 10 gets offset 0 and size min(6, 4, 10) = 4.
     * Numeric children get their whole size.
     */
    private void expandVarChildOf(Vertex toExpand, int impactedOffset, int impactedSize, Map<String, Map<String, Object>> impactedChildren) {
	int varOff = (Integer) toExpand.getProperty("memOffset");
	String query = "select @rid.asString() as childRid from (traverse in('ChildOf') from " + MARKER_RID
		+ " limit -1) where memOffset < ? and (memOffset + size) > ? limit -1";
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(query.replace(MARKER_RID, toExpand.getId().toString())))
		.execute(impactedOffset + impactedSize + varOff, impactedOffset + varOff);
	for (OrientElement oe : ret) {
	    String rid = (String) oe.getProperty("childRid");
	    OrientVertex v = (OrientVertex) dbg.getVertex(rid);
	    int voff = (Integer) v.getProperty("memOffset");
	    int vsize = (Integer) v.getProperty("size");
	    Map<String, Object> info = new HashMap<String, Object>();
	    boolean isNumeric = isNumeric((String) v.getProperty("type"));
	    if (isNumeric) {
		info.put("impactedOffset", 0);
		info.put("impactedSize", vsize);
		info.put("memOffset", voff);
	    } else {
		// This check only logs; the query's own overlap condition decides which children are
		// included.
		if ((impactedOffset >= (voff - varOff + vsize)) || ((impactedOffset + impactedSize) <= (voff - varOff))) {
		    L.warn("out of range - expandVarChildOf - child - must be excluded from query's results");
		}
		int currentImpactedOffset = 0;
		if (voff >= varOff && ((voff - varOff) < impactedOffset)) {
		    currentImpactedOffset = impactedOffset - (voff - varOff);
		}
		if (currentImpactedOffset >= vsize) {
		    L.debug("out of range - expandVarChildOf -child");
		    continue;
		}
		info.put("impactedOffset", currentImpactedOffset);

		info.put("impactedSize", Math.min(Math.min(impactedSize, (varOff + impactedOffset + impactedSize) - (voff)), vsize - currentImpactedOffset));
		info.put("memOffset", voff);
	    }
	    impactedChildren.put(rid, info);
	}
    }

    protected boolean hasBackward(OrientVertex v) {
	if (v.countEdges(Direction.IN, "ProxyFor") > 0) {
	    return true;
	}
	return false;
    }

    /**
     * True when some APDefinedBy edge points at the variable, i.e. it is used as an actual
     * parameter of a call.
     */
    protected boolean hasForward(OrientVertex v) {
	if (v.countEdges(Direction.IN, "APDefinedBy") > 0) {
	    return true;
	}
	return false;
    }

    /**
     * Returns false, so `splitChildren` never fills the internal-call set and
     * `expandCallExprForward` is not reached from this class. It and `getQueryForInternalForward`
     * are both protected and can be overridden.
     */
    protected boolean hasInternalCallForward(OrientVertex v) {
	return false;
    }

    private boolean getDFDirection(Boolean pCallFW) {
	return forward ? forward : (pCallFW != null && pCallFW);
    }

    /**
     * Follows call arguments into the called programs. When the value carries "via call
     * information", rows whose target variable lies in those programs are excluded. A row without
     * a target variable is recorded under MISSING_PRG_CALLS and makes the method return true. Rows
     * for the same argument and target share one info, gaining statement rids. Every row with a
     * target also feeds `computeLSVarMapping`.
     */
    private boolean expandVarArgumentsForward(final VertexValue expand, Map<String, Map<String, Object>> impactedChildren,
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> vars, Set<String> childrenForForwardCall) {
	boolean hasMissingPrgInfo = false;
	Set<String> callingOrCalledPrgVertexRids = (Set<String>) expand.getContext("via call information");

	CloseableIterable<OrientElement> forwardCallResult = null;
	String query = getQueryForForward(callingOrCalledPrgVertexRids);

	if (callingOrCalledPrgVertexRids != null) {
	    String queryWithCallRestrictionF2 = query.replace(MARKER_RID, childrenForForwardCall.toString());
	    queryWithCallRestrictionF2 = queryWithCallRestrictionF2.replace(RESTRICTIONS_MARKER, callingOrCalledPrgVertexRids.toString());

	    forwardCallResult = dbg.command(new OCommandSQL(queryWithCallRestrictionF2)).execute();
	} else {
	    String queryF2 = query.replace(MARKER_RID, childrenForForwardCall.toString());
	    forwardCallResult = dbg.command(new OCommandSQL(queryF2)).execute();
	}

	Map<String, Map<String, Object>> added = new HashMap<String, Map<String, Object>>();
	for (OrientElement res : forwardCallResult) {
	    String childRid = (String) res.getProperty("childRid");
	    if (res.getProperty("varrid") == null) {
		Set<String> missingRids = (Set<String>) expand.getContext("MISSING_PRG_CALLS");
		if (missingRids == null) {
		    missingRids = new HashSet<String>();
		    expand.addContext("MISSING_PRG_CALLS", missingRids);
		}
		missingRids.add((String) res.getProperty("stmtRids"));
		hasMissingPrgInfo = true;
	    } else {
		Vertex v = (Vertex) res.getProperty("varrid");

		String ridStr = v.getId().toString();
		String key = makeKey(childRid, ridStr);
		if (added.containsKey(key)) {
		    Map<String, Object> info = added.get(key);

		    Set<String> oridInfo = (Set<String>) info.get("nodeORID");

		    String stmtRid = (String) res.getProperty("stmtRids");
		    oridInfo.add(stmtRid);
		    Map<String, String> m = (Map<String, String>) info.get("impact");
		    m.put(stmtRid, (String) info.get(key));
		    // The node id is a Long that `expand` stored in the context. The cast fails if the
		    // value was not passed through `expand`.
		    computeLSVarMapping(res, (Long) expand.getContext("ImpactGraph node id"), stmtRid);
		} else {
		    Map<String, Object> map = impactedChildren.get(childRid);
		    int impactedOffset = (Integer) map.get("impactedOffset");
		    int impactedSize = (Integer) map.get("impactedSize");
		    int memOffset = (Integer) map.get("memOffset");
		    int voff = (Integer) v.getProperty("memOffset");
		    int vsize = (Integer) v.getProperty("size");
		    boolean isNumeric = isNumeric((String) v.getProperty("type"));
		    Integer imOff = null;
		    Integer imSize = null;
		    if (isNumeric) {
			imOff = 0;
			imSize = vsize;
		    } else {
			// A non-numeric target keeps the argument's relative range, cut to the target's size.
			// An offset at or past that size drops the row.
			if (impactedOffset >= vsize) {
			    L.debug("out of range - expandVarArguments - forward");
			    continue;
			}
			imOff = impactedOffset;
			imSize = Math.min(impactedSize, vsize - impactedOffset);
		    }
		    Map<String, Object> info = new HashMap<String, Object>();
		    info.put("memOffset", voff);
		    info.put("size", vsize);
		    if (!forward)
			info.put("reverse impact direction", true);
		    Set<String> prgCallInfo = new HashSet<String>();
		    // The calling program's rid is recorded so that, when the result is expanded forward,
		    // `queryWithCallRestrictionF` does not lead back into this program.
		    String prgVertexRid = (String) expand.getContext("prog_vertex_id");
		    prgCallInfo.add(prgVertexRid);
		    info.put("via call information", prgCallInfo);
		    info.put("programCallDirection", true);
		    info.put(PCALLFW, true);

		    Set<String> oridInfo = new LinkedHashSet<String>();

		    String stmtRid = (String) res.getProperty("stmtRids");
		    Map<String, String> m = new HashMap<String, String>();

		    oridInfo.add(stmtRid);
		    // The source side uses the child's absolute offset. Example: child memOffset 40,
		    // offset 2, size 3 give "42,3".
		    String offInfo = "" + (memOffset + impactedOffset) + "," + impactedSize;
		    m.put(stmtRid, offInfo);
		    info.put("nodeORID", oridInfo);
		    info.put("impact", m);
		    info.put(key, offInfo);
		    added.put(key, info);
		    computeLSVarMapping(res, (Long) expand.getContext("ImpactGraph node id"), stmtRid);

		    vars.put(new Triplet<String, Integer, Integer>(ridStr, imOff, imSize), info);
		}
	    }
	}
	forwardCallResult.close();
	return hasMissingPrgInfo;
    }

    /**
     * Internal-call counterpart of `expandVarArgumentsForward`. Each row maps an argument to the
     * callee's formal parameter. A row is skipped when the formal parameter is missing, or when
     * its "block|pos" key is in the value's INTERNAL_CALL_RESTRICTIONS, which blocks a call
     * already returned from. Repeated rows add their var params to the same set. The entries are
     * marked so that `makeNext` pushes that set as a new call level.
     */
    private void expandCallExprForward(final VertexValue expand, Map<String, Map<String, Object>> impactedChildren,
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> vars, Set<String> childrenForForwardInternalCall) {

	String query = getQueryForInternalForward(null);

	String queryF2 = query.replace(MARKER_RID, childrenForForwardInternalCall.toString());

	CloseableIterable<OrientElement> forwardCallResult = dbg.command(new OCommandSQL(queryF2)).execute();

	Map<String, Map<String, Object>> added = new HashMap<String, Map<String, Object>>();
	Set<String> intCallRestr = (Set<String>) expand.getContext(INTERNAL_CALL_RESTRICTIONS);
	for (OrientElement res : forwardCallResult) {
	    Vertex pf = (Vertex) res.getProperty("formalPar");
	    if (pf == null) {
		L.warn("could not match formal parameter {}", childrenForForwardInternalCall);
		continue;
	    }
	    String childRid = (String) res.getProperty("childRid");
	    String ridStr = pf.getId().toString();
	    String key = makeKey(childRid, ridStr);

	    if (added.containsKey(key)) {
		Map<String, Object> info = added.get(key);
		String varParam = (String) res.getProperty("varParam");
		Set<String> ct = (Set<String>) info.get(INTERNAL_VAR_PARAMS);
		ct.add(varParam);
		info.put(INTERNAL_VAR_PARAMS, ct);
		Set<String> oridInfo = (Set<String>) info.get("nodeORID");
		oridInfo.add(varParam);
	    } else {
		String varParam = (String) res.getProperty("varParam");
		if (intCallRestr != null) {

		    String callExp = (String) res.getProperty("ce");
		    Vertex callExpV = dbg.getVertex(callExp);
		    String cbName = (String) callExpV.getVertices(Direction.OUT, "calledBlock").iterator().next().getProperty("name");
		    Vertex vpV = dbg.getVertex(varParam);
		    String varPos = vpV.getProperty("paramPos") + "";

		    if (intCallRestr.contains(makeKey(cbName, varPos))) {
			L.debug("skip this call because already processed");
			continue;
		    }
		}

		Map<String, Object> map = impactedChildren.get(childRid);
		int impactedOffset = (Integer) map.get("impactedOffset");
		int impactedSize = (Integer) map.get("impactedSize");
		int memOffset = (Integer) map.get("memOffset");
		int voff = (Integer) pf.getProperty("memOffset");
		int vsize = (Integer) pf.getProperty("size");
		boolean isNumeric = isNumeric((String) pf.getProperty("type"));
		Integer imOff = null;
		Integer imSize = null;
		if (isNumeric) {
		    imOff = 0;
		    imSize = vsize;
		} else {
		    if (impactedOffset >= vsize) {
			L.debug("out of range - expandVarArguments - forward");
			continue;
		    }
		    imOff = impactedOffset;
		    imSize = Math.min(impactedSize, vsize - impactedOffset);
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("memOffset", voff);
		info.put("size", vsize);

		if (!forward)
		    info.put("reverse impact direction", true);
		Set<String> prgCallInfo = new HashSet<String>();
		String prgVertexRid = (String) expand.getContext("prog_vertex_id");
		prgCallInfo.add(prgVertexRid);
		info.put("via call information", prgCallInfo);
		info.put("programCallDirection", true);
		info.put(PCALLFW, true);

		Set<String> oridInfo = new LinkedHashSet<String>();
		Map<String, String> m = new HashMap<String, String>();

		oridInfo.add(varParam);
		String offInfo = "" + (memOffset + impactedOffset) + "," + impactedSize;
		m.put(varParam, offInfo);
		info.put("nodeORID", oridInfo);
		info.put("impact", m);
		info.put(key, offInfo);

		info.put(IS_INTERNAL_VAR_OR_EXPR_PARAM_FROM_CALL, "varParam");

		info.put(FORMAL_PARAM_RID, ridStr);
		Set<String> ct = new HashSet<String>();
		ct.add(varParam);
		info.put(INTERNAL_VAR_PARAMS, ct);
		added.put(key, info);
		vars.put(new Triplet<String, Integer, Integer>(ridStr, imOff, imSize), info);
	    }
	}

	forwardCallResult.close();
    }

    /**
     * Example: makeKey("#3:1", "#3:9") gives "#3:1|#3:9".
     */
    private String makeKey(String first, String second) {
	return first.concat(KEY_SEPARATOR).concat(second);
    }

    protected String getQueryForForward(Set<String> callingOrCalledPrgVertexRids) {
	if (callingOrCalledPrgVertexRids != null) {
	    return queryWithCallRestrictionF;
	}
	return queryF;
    }

    protected String getQueryForInternalForward(Set<String> callingOrCalledPrgVertexRids) {
	return null;
    }

    /**
     * Records in `varmap` which actual variable reaches which formal parameter through which
     * statement, for this impact-graph node. Equal list lengths are read positionally: fromVars
     * [#a, #b] with toVars [#x, #y] map #x to #a and #y to #b. Otherwise paramPos gives one-based
     * positions: fromVars [#a], toVars [#x, #y], paramPos [2] map #y to #a. A position beyond
     * toVars is logged and skipped.
     */
    private void computeLSVarMapping(OrientElement res, Long nodeId, String stmtRid) {
	String fromVars = (String) res.getProperty("fromVars");
	String[] fromVarsArray = splitResult(fromVars);
	String toVars = (String) res.getProperty("toVars");
	String[] toVarsArray = splitResult(toVars);

	String[] paramPosArray = null;
	if (fromVarsArray.length == toVarsArray.length) {
	    paramPosArray = new String[toVarsArray.length];
	    for (int i = 0; i < paramPosArray.length; i++) {
		paramPosArray[i] = (i + 1) + "";
	    }

	} else {
	    String paramPos = (String) res.getProperty("paramPos");
	    paramPosArray = splitResult(paramPos);
	}
	for (int i = 0; i < paramPosArray.length; i++) {
	    int pos = Integer.valueOf(paramPosArray[i]) - 1;
	    if (pos >= toVarsArray.length) {
		L.warn("formal parameter not found!!! skip dataflow for " + fromVarsArray[i]);

	    } else {
		Map<Long, Map<String, Set<String>>> mm = varmap.get(toVarsArray[pos]);
		if (mm == null) {
		    mm = new HashMap<Long, Map<String, Set<String>>>();
		    varmap.put(toVarsArray[pos], mm);
		}
		Map<String, Set<String>> info = mm.get(nodeId);
		if (info == null) {
		    info = new HashMap<String, Set<String>>();
		    mm.put(nodeId, info);
		}
		Set<String> stmts = info.get(fromVarsArray[i]);
		if (stmts == null) {
		    stmts = new HashSet<String>();
		    info.put(fromVarsArray[i], stmts);
		}
		stmts.add(stmtRid);
	    }
	}
    }

    /**
     * Builds a "Redefinition" value for each neighbour over a Redefines edge, in either direction,
     * that starts at the same memOffset. The values carry the variable's range, made whole for
     * numeric neighbours and cut to size for others, plus the program information. They are
     * appended sorted by rid string.
     */
    private void expandVarRedefines(VertexValue expand, int impactedOffset, int impactedSize, List<Pair<? extends Value, Map<String, Object>>> vars) {
	OrientVertex toExpand = expand.asVertex(dbg);
	Iterable<Vertex> itble = toExpand.getVertices(Direction.BOTH, "Redefines");
	int varoff = (Integer) toExpand.getProperty("memOffset");
	Map<String, Pair<VertexValue, Map<String, Object>>> maptemp = new HashMap<String, Pair<VertexValue, Map<String, Object>>>();

	for (Vertex v : itble) {
	    int voff = (Integer) v.getProperty("memOffset");
	    int vsize = (Integer) v.getProperty("size");
	    if (varoff != voff) {
		L.warn("different offsets for variable and redefined variable, so skip it");
		continue;
	    }
	    VertexValue vv = null;
	    boolean isNumeric = isNumeric((String) v.getProperty("type"));
	    if (isNumeric) {
		vv = new VertexValue((OrientVertex) v);
		vv.addContext("impactedOffset", 0);
		vv.addContext("impactedSize", vsize);
	    } else {
		if (impactedOffset >= vsize) {
		    L.debug("out of range - expandVarRedefines");
		    continue;
		}
		vv = new VertexValue((OrientVertex) v);
		vv.addContext("impactedOffset", impactedOffset);
		vv.addContext("impactedSize", Math.min(impactedSize, vsize - impactedOffset));
	    }

	    Vertex prgV = v.getVertices(Direction.IN, "HasV").iterator().next();
	    vv.addContext("programName", prgV.getProperty("name"));
	    vv.addContext("prg type id", prgV.getProperty("type"));
	    vv.addContext("prog_vertex_id", prgV.getId().toString());

	    vv.addContext("variable first parent", Impact.getFirstParentName(dbg, v));
	    vv.addContext("var_sid", v.getProperty("sid"));
	    Map<String, Object> info = new HashMap<String, Object>();
	    info.put("link", "Redefinition");

	    maptemp.put(v.getId().toString(), new Pair<VertexValue, Map<String, Object>>(vv, info));

	}

	List<String> list = new ArrayList<String>(maptemp.keySet());
	Collections.sort(list); //todo here sort rid strings, should we support multiple rids???
	for (String r : list) {
	    vars.add(maptemp.get(r));
	}

    }

    /**
     * Adds each direct parent (out ChildOf) with the range translated into it, and each direct
     * child (one level, unlike the map form above) that overlaps the range, both carrying the
     * restriction and program context. Going forward, parents are labelled "Child of" and children
     * "Parent of"; backward the labels swap.
     */
    private void expandVarChildOf(VertexValue expand, int impactedOffset, int impactedSize, List<Pair<? extends Value, Map<String, Object>>> vars) {
	OrientVertex toExpand = expand.asVertex(dbg);
	int varOff = (Integer) toExpand.getProperty("memOffset");
	Vertex prgV = toExpand.getVertices(Direction.IN, "HasV").iterator().next();
	String programName = (String) prgV.getProperty("name");
	Iterable<Vertex> itble = toExpand.getVertices(Direction.OUT, "ChildOf");
	for (Vertex v : itble) {
	    Map<String, Object> info = new HashMap<String, Object>();
	    info.put("link", forward ? "Child of" : "Parent of");
	    info.put("dependency_restriction", info.get("link"));
	    VertexValue vv = new VertexValue((OrientVertex) v);
	    int pvoff = (Integer) v.getProperty("memOffset");
	    int pvsize = (Integer) v.getProperty("size");
	    boolean isNumeric = isNumeric((String) v.getProperty("type"));
	    if (isNumeric) {
		vv = new VertexValue((OrientVertex) v);
		vv.addContext("impactedOffset", 0);
		vv.addContext("impactedSize", pvsize);
	    } else {
		// Example: variable memOffset 110, parent memOffset 100, offset 3 give offset 13 in the
		// parent. Parents too small for it are skipped.
		int currImpactedOffset = (varOff - pvoff) + impactedOffset;
		if (currImpactedOffset >= pvsize) {
		    L.debug("out of range - expandVarChildOf - parent");
		    continue;
		}
		vv.addContext("impactedOffset", currImpactedOffset);
		vv.addContext("impactedSize", Math.min(impactedSize, pvsize - currImpactedOffset));
	    }

	    vv.addContext("pgmContextRid", expand.getContext("pgmContextRid"));
	    vv.addContext(DDCARDS_RESTRICTION, expand.getContext(DDCARDS_RESTRICTION));
	    vv.addContext(STEP_RESTRICTION, expand.getContext(STEP_RESTRICTION));
	    vv.addContext("programName", programName);
	    vv.addContext("prg type id", prgV.getProperty("type"));
	    vv.addContext("prog_vertex_id", prgV.getId().toString());
	    vv.addContext("var_sid", v.getProperty("sid"));
	    vv.addContext("variable first parent", Impact.getFirstParentName(dbg, v));
	    vars.add(new Pair<VertexValue, Map<String, Object>>(vv, info));
	}
	String query = "select c.@rid.asString() as childRid from "
		+ "(select in('ChildOf') as c from " + MARKER_RID + " unwind c ) where c.memOffset < ? and (c.memOffset + c.size) > ? limit -1";
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(query.replace(MARKER_RID, toExpand.getId().toString())))
		.execute(impactedOffset + impactedSize + varOff, impactedOffset + varOff);
	for (OrientElement oe : ret) {
	    OrientVertex v = (OrientVertex) dbg.getVertex(oe.getProperty("childRid"));
	    int voff = (Integer) v.getProperty("memOffset");
	    int vsize = (Integer) v.getProperty("size");
	    VertexValue vv = null;
	    boolean isNumeric = isNumeric((String) v.getProperty("type"));
	    if (isNumeric) {
		vv = new VertexValue(v);
		vv.addContext("impactedOffset", 0);
		vv.addContext("impactedSize", vsize);
	    } else {
		if ((impactedOffset >= (voff - varOff + vsize)) || ((impactedOffset + impactedSize) <= (voff - varOff))) {
		    L.warn("out of range - expandVarChildOf - child - must be excluded from query's results");
		}
		int currentImpactedOffset = 0;
		if (voff >= varOff && ((voff - varOff) < impactedOffset)) {
		    currentImpactedOffset = impactedOffset - (voff - varOff);
		}
		if (currentImpactedOffset >= vsize) {
		    L.debug("out of range - expandVarChildOf -child");
		    continue;
		}
		vv = new VertexValue(v);
		vv.addContext("impactedOffset", currentImpactedOffset);
		vv.addContext("impactedSize", Math.min(Math.min(impactedSize, (varOff + impactedOffset + impactedSize) - voff), vsize - currentImpactedOffset));
	    }
	    Map<String, Object> info = new HashMap<String, Object>();
	    info.put("link", forward ? "Parent of" : "Child of");
	    info.put("dependency_restriction", info.get("link"));
	    vv.addContext("pgmContextRid", expand.getContext("pgmContextRid"));
	    vv.addContext(DDCARDS_RESTRICTION, expand.getContext(DDCARDS_RESTRICTION));
	    vv.addContext(STEP_RESTRICTION, expand.getContext(STEP_RESTRICTION));
	    vv.addContext("programName", programName);
	    vv.addContext("prog_vertex_id", prgV.getId().toString());
	    vv.addContext("var_sid", v.getProperty("sid"));
	    vv.addContext("variable first parent", Impact.getFirstParentName(dbg, v));
	    vars.add(new Pair<VertexValue, Map<String, Object>>(vv, info));
	}
    }

    /**
     * Follows DataFlow edges from the selected children. Edges to the same target are folded under
     * the key "child|target", gaining statement rids. Variable targets get a range from
     * `computeVarOffsets`. Other targets record the source's program in
     * `resUsageInfoFromDataFlow`, read by `expandFile` and `resolveConflict`, plus the table name
     * for SQL fields. These targets have no range, so their key holds nulls and `makeNext` treats
     * them as plain vertices.
     */
    private void expandVarDataFlow(VertexValue expand, boolean direction, Map<String, Map<String, Object>> impactedChildren,
	    Map<Triplet<String, Integer, Integer>, Map<String, Object>> vars, Set<String> childrenForDataflow) {
	String query = direction
		? queryFDataFlow
		: queryBDataFlow;
	query = query.replace(MARKER_RID, childrenForDataflow.toString());
	CloseableIterable<OrientElement> result = dbg.command(new OCommandSQL(query)).execute();
	Map<String, Map<String, Object>> maptemp = new HashMap<String, Map<String, Object>>();
	for (OrientElement oe : result) {
	    String childRid = (String) oe.getProperty("fromRid");
	    String toRid = (String) oe.getProperty("toRid");
	    String key = makeKey(childRid, toRid);
	    if (maptemp.containsKey(key)) {
		Map<String, Object> info = maptemp.get(key);

		Set<String> oridInfo = (Set<String>) info.get("nodeORID");

		String stmtRid = (String) oe.getProperty("stmtRid");
		oridInfo.add(stmtRid);
		Map<String, String> m = (Map<String, String>) info.get("impact");
		m.put(stmtRid, (String) info.get(key));
	    } else {
		Map<String, Object> map = impactedChildren.get(childRid);
		int impactedOffset = (Integer) map.get("impactedOffset");
		int impactedSize = (Integer) map.get("impactedSize");
		Map<String, Object> info = null;
		Vertex v = dbg.getVertex(toRid);
		boolean isVariable = v.getProperty("@class").equals("Variable");
		if (isVariable) {

		    info = computeVarOffsets(v, impactedOffset, impactedSize);
		} else {
		    info = new HashMap<String, Object>();
		    info.put("resUsageInfoFromDataFlow", oe.getProperty("prgRid"));
		    if (v.getProperty("@class").equals("SQLFieldProxy")) {
			info.put("sql.tablename", ((String) v.getProperty("tableName")));
		    }
		}
		// A variable whose range falls outside it is dropped. The key is not stored, so a later
		// edge to the same target is tried again.
		if (info != null) {
		    Set<String> oridInfo = new LinkedHashSet<String>();

		    String stmtRid = (String) oe.getProperty("stmtRid");
		    oridInfo.add(stmtRid);
		    info.put("nodeORID", oridInfo);
		    Map<String, String> m = new HashMap<String, String>();
		    Integer voff = (Integer) map.get("memOffset");
		    String offInfo = "" + (voff + impactedOffset) + "," + impactedSize;
		    m.put(stmtRid, offInfo);
		    info.put("impact", m);
		    info.put(key, offInfo);
		    maptemp.put(key, info);
		}

	    }
	}
	for (String key : maptemp.keySet()) {
	    Map<String, Object> info = maptemp.get(key);
	    Integer imOff = (Integer) info.remove("impactedOffset");
	    Integer imSize = (Integer) info.remove("impactedSize");
	    vars.put(new Triplet<String, Integer, Integer>(key.substring(key.indexOf(KEY_SEPARATOR) + 1), imOff, imSize), info);
	}
    }

    /**
     * An expParam is replaced by the formal parameter it maps to. Numeric targets are impacted
     * whole. Others keep the offset, with the size cut to fit, and an offset at or past the size
     * gives null. Example: size 8, offset 5, size 6 give (5,3). Callers take the range out of the
     * map before using it as an info.
     */
    private Map<String, Object> computeVarOffsets(Vertex targetV, int impactedOffset, int impactedSize) {
	if ("expParam".equals(targetV.getProperty("@class"))) {
	    targetV = targetV.getVertices(Direction.OUT, "mapsFormalParam").iterator().next();
	}
	int pvsize = (Integer) targetV.getProperty("size");
	boolean isNumeric = isNumeric((String) targetV.getProperty("type"));
	Map<String, Object> info = new HashMap<String, Object>();
	if (isNumeric) {
	    info.put("impactedOffset", 0);
	    info.put("impactedSize", pvsize);
	} else {
	    if (impactedOffset >= pvsize) {
		L.debug("out of range - expandVarDataFlow " + targetV.getId());
		return null;
	    }
	    info.put("impactedOffset", impactedOffset);
	    info.put("impactedSize", Math.min(impactedSize, pvsize - impactedOffset));
	}
	info.put("memOffset", targetV.getProperty("memOffset"));
	info.put("size", pvsize);
	return info;

    }

    private int[] intersect(int voff, int vsize, int impactedOffset, int impactedSize) {
	boolean ok = false;
	int iOffset = 0;
	int iSize = 0;
	if (((voff + vsize - 1) >= impactedOffset) && (voff <= (impactedOffset + impactedSize - 1))) {
	    iOffset = Math.max(impactedOffset, voff);
	    iSize = Math.min(impactedOffset + impactedSize, voff + vsize - 1) - iOffset + 1;
	    ok = true;
	} else {
	    ok = false;
	}
	return ok ? new int[] { iOffset, iSize } : null;
    }

    private static boolean isNumeric(String varType) {
	return numericVarTypes.contains(varType);
    }

    @Override
    public Node resolveConflict(List<Node> nl, Value ev) {
	Node ret = null;
	Node ret2 = null;
	if (nl != null) {
	    VertexValue vv = (VertexValue) ev;
	    String ovClass = vv.getVertexClass();

	    String vid = vv.id();
	    for (Node n : nl) {
		VertexValue procd = (VertexValue) n.value();
		String pid = procd.id();
		if (ovClass.equals("Variable") && "Variable".equals(procd.getVertexClass())) {
		    if (pid.equals(vid)) {
			// `&&` binds tighter than `||`: either both values have no context, or the new one has
			// a context equal to the existing one's.
			if (vv.getContext(CONTEXT_CB_PARAMS) == null && procd.getContext(CONTEXT_CB_PARAMS) == null || vv.getContext(CONTEXT_CB_PARAMS) != null
				&& vv.getContext(CONTEXT_CB_PARAMS).equals(procd.getContext(CONTEXT_CB_PARAMS))) {

			    int newIOff = (Integer) vv.getContext("impactedOffset");
			    int newISize = (Integer) vv.getContext("impactedSize");
			    int procIOff = (Integer) procd.getContext("impactedOffset");
			    int procISize = (Integer) procd.getContext("impactedSize");
			    Object step1 = vv.getContext(STEP_RESTRICTION);
			    Object step2 = procd.getContext(STEP_RESTRICTION);
			    if ((step1 == null && step2 == null) || ((step1 != null) && step1.equals(step2))) {
				if ((newIOff == procIOff) && (newISize == procISize)) {
				    L.trace("already processed variable " + vid);
				    ret = n;
				    break;
				} else if (newIOff >= procIOff && (newISize <= (procISize) - (newIOff - procIOff))) {
				    ret = n;// the inverted path may have a bigger impactedSize caused by redefines. In this case (from redefines) newISize is ignored
				}
			    }
			}
		    }
		} else if (ovClass.equals("DDNameProxy")) {
		    if (pid.equals(vid) && ev.getContext("resUsageInfoFromDataFlow").equals(n.value().getContext("resUsageInfoFromDataFlow"))) {
			Object step1 = vv.getContext(STEP_RESTRICTION);
			Object step2 = procd.getContext(STEP_RESTRICTION);
			if ((step1 == null && step2 == null) || ((step1 != null) && step1.equals(step2))) {
			    ret = n;
			    break;
			}
		    }
		} else if (pid.equals(vid)) {
		    ret = n;
		    break;
		}
	    }
	}

	ret = ret != null ? ret : ret2;
	return ret;
    }

    @Override
    public Map<Long, Map<String, Set<String>>> getCallsInfo(String lsRid) {
	return varmap.get(lsRid);
    }

    @Override
    public List<Pair<? extends Value, Map<String, Object>>> addImpactedVars(Value lsv, Long fromNodeId, Map<String, Set<String>> impactedVars) {
	if (impactedVars == null) {
	    if (forward) {
		return null;
	    }
	    impactedVars = getVarFromAllCalls(lsv.id());
	}
	List<Pair<? extends Value, Map<String, Object>>> vars = new ArrayList<Pair<? extends Value, Map<String, Object>>>();
	String calledPrgRid = (String) lsv.getContext("prog_vertex_id");
	for (String vrid : impactedVars.keySet()) {
	    OrientVertex vv = (OrientVertex) dbg.getVertex(vrid);
	    VertexValue vvsp = new VertexValue(vv);

	    Map<String, Object> info = new HashMap<String, Object>();

	    vvsp.addContext("pgmContextRid", lsv.getContext("pgmContextRid"));
	    vvsp.addContext(DDCARDS_RESTRICTION, lsv.getContext(DDCARDS_RESTRICTION));
	    vvsp.addContext(STEP_RESTRICTION, lsv.getContext(STEP_RESTRICTION));
	    Set<String> stmtSet = impactedVars.get(vrid);
	    info.put("nodeORID", stmtSet);
	    info.put("programCallDirection", true);
	    info.put("REQUIRED_NODE_ID_ON_PATH", fromNodeId);
	    if (forward)
		info.put("reverse impact direction", true);
	    int impactedOffset = (Integer) lsv.getContext("impactedOffset");
	    int impactedSize = (Integer) lsv.getContext("impactedSize");
	    int voff = (Integer) vv.getProperty("memOffset");
	    vvsp.addContext("impactedOffset", impactedOffset);
	    vvsp.addContext("impactedSize", impactedSize);

	    vvsp.addContext("memOffset", voff);
	    Map<String, String> impMap = new HashMap<String, String>();
	    int lsvoff = (Integer) lsv.getContext("memOffset");

	    String offInfo = "" + (lsvoff + impactedOffset) + "," + impactedSize + "," + (voff + impactedOffset) + "," + impactedSize;

	    for (String stmtrid : stmtSet) {
		impMap.put(stmtrid, offInfo);
	    }

	    info.put("impact", impMap);

	    Vertex pv = vv.getVertices(Direction.IN, "HasV").iterator().next();
	    vvsp.addContext("programName", pv.getProperty("name"));
	    vvsp.addContext("prg type id", pv.getProperty("type"));
	    vvsp.addContext("var_sid", vv.getProperty("sid"));
	    vvsp.addContext("prog_vertex_id", pv.getId().toString());
	    Set<String> prgRestrictionSet = new HashSet<String>();
	    prgRestrictionSet.add(calledPrgRid);
	    vvsp.addContext("via call information", prgRestrictionSet);
	    vars.add(new Pair<VertexValue, Map<String, Object>>(vvsp, info));
	}
	return vars;
    }

    /**
     * Each row holds parallel bracketed lists of actual variables and call statements. Index i of
     * one matches index i of the other, and each variable collects all of its statements.
     */
    private Map<String, Set<String>> getVarFromAllCalls(String rid) {
	Map<String, Set<String>> impactedVars = new HashMap<String, Set<String>>();
	Iterable<OrientElement> ret = dbg.command(new OCommandSQL(getQueryFormalToActualP().replace(MARKER_RID, rid))).execute();
	for (OrientElement oe : ret) {
	    String vars = (String) oe.getProperty("vars");
	    String[] varArray = splitResult(vars);
	    if (varArray != null) {
		String stmts = (String) oe.getProperty("stmts");
		String[] stmtsArray = splitResult(stmts);
		for (int i = 0; i < varArray.length; i++) {
		    Set<String> stmtSet = impactedVars.get(varArray[i]);
		    if (stmtSet == null) {
			stmtSet = new HashSet<String>();
			impactedVars.put(varArray[i], stmtSet);
		    }
		    stmtSet.add(stmtsArray[i]);

		}
	    }
	}
	return impactedVars;
    }

    /**
     * From a formal parameter through its ProxyFor proxy to the ActualParameter statements and the
     * variables they use (APDefinedBy).
     */
    public String getQueryFormalToActualP() {
	return "select  $apu.out('APDefinedBy').@rid.asString() as vars, $apu.@rid.asString() as stmts from " + MARKER_RID
		+ "\n let $apu = in('ProxyFor').in('ActualParameter') limit -1";
    }

    @Override
    public boolean shouldStopAtDataSource() {
	return false;
    }

    @Override
    public boolean incrementLevel(int nodeType) {
	if (ImpactGraph.DATASOURCE_NODE == nodeType) {
	    return true;
	}
	return false;
    }

    @Override
    public boolean compactContinueMemoryArea() {
	return true;
    }

    @Override
    public boolean processRedefineAsChild() {
	return true;
    }
}
