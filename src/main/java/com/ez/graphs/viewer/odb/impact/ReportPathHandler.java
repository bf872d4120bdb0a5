/*
 * Turns each path found in an impact graph into report rows for a ReportInfo, reading extra
 * details from an OrientDB graph as it goes. handlePath walks the path's (node id, link id) pairs
 * in order. The first element behind each link decides which segment builder appends rows through
 * the addToPathInfo overloads: data-flow edge, variable, data set, var param, actual parameter
 * usage, return statement or DD card. The builders return the rid of the last variable reached,
 * and that value is handed to the next segment so it can insert a redefine or child row when the
 * path moves between related variables. Var params registered through addPathInfo apply only to
 * the next handlePath call, which clears them at its end. Missing program calls attached to nodes
 * produce extra paths that are reported on their own.
 */
package com.ez.graphs.viewer.odb.impact;

import com.ez.graphs.viewer.odb.impact.model.ImpactGraph;
import com.ez.graphs.viewer.odb.impact.model.Link;
import com.ez.graphs.viewer.odb.impact.model.Node;
import com.ez.graphs.viewer.odb.impact.model.PathHandler;
import com.ez.graphs.viewer.odb.impact.model.Value;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.utils.Utils;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientEdge;
import com.tinkerpop.blueprints.impls.orient.OrientElement;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReportPathHandler implements PathHandler {

  public static final String COPYRIGHT = "\n" +
      "\n" +
      "Licensed Materials - Property of Acme\n" +
      "5737-B16\n" +
      "\u00A9 Copyright Acme Corp. 2003, 2020.\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with Acme Corp.\n" +
      "\n";

  private static final Logger L = LoggerFactory.getLogger(ReportPathHandler.class);

  /**
   * Impact graph that resolves the node ids and link ids given in each path.
   */
  private ImpactGraph ig;
  /**
   * Database graph used to load vertices and edges and to run the SQL lookups for statements, jobs
   * and relations.
   */
  private OrientBaseGraph dbg;
  /**
   * Collector that receives the rows, variables, programs and program-call tuples built here.
   */
  private ReportInfo reportInfo;
  /**
   * True for a forward analysis. It picks which end of a DataFlow edge is the source and which
   * usage vertex is read, and together with a link's reverse flag it decides how calls are
   * rendered.
   */
  private boolean forward;
  /**
   * Var param rids registered through addPathInfo for the path about to be handled; emptied at the
   * end of every handlePath call.
   */
  private Set<String> internallCalls;
  /**
   * Node lists of paths already expanded that were cut at a cycle node. A path equal to one stored
   * here, by List equality, is skipped.
   */
  private Set<List<Pair<Long, Long>>> pathsWhenCycle = new HashSet<List<Pair<Long,Long>>>();
  
  /**
   * Localized labels for impact types and row descriptions, loaded once from the message bundle
   * for this class.
   */
  private static final String COLOCATED_LBL = Messages.getString(ReportPathHandler.class, "col.lbl");
  private static final String PARENT_OF_LBL = Messages.getString(ReportPathHandler.class, "ParentOf.lbl");
  private static final String FORM_PAR_LBL = Messages.getString(ReportPathHandler.class, "form.param.lbl");
  private static final String ACT_PAR_LBL = Messages.getString(ReportPathHandler.class, "act.param.lbl");
  private static final String CALL_PROC_LBL = Messages.getString(ReportPathHandler.class, "call.proc.lbl");
  private static final String PROC_DEF_LBL = Messages.getString(ReportPathHandler.class, "proc.def.lbl");
  private static final String PRG_ARG_LBL = Messages.getString(ReportPathHandler.class, "prg.arg.lbl");
  private static final String CALL_PAR_LBL = Messages.getString(ReportPathHandler.class, "call.par.lbl");
  private static final String CALL_PRG_LBL = Messages.getString(ReportPathHandler.class, "call.prg.lbl");
  private static final String PRG_DEF_LBL = Messages.getString(ReportPathHandler.class, "prg.def.lbl");
  private static final String CALLLED_PROC_LBL = Messages.getString(ReportPathHandler.class, "called.proc.lbl");
  private static final String NA_LBL = Messages.getString(ReportPathHandler.class, "notAvailable");
  private static final String CALLED_PRG_LBL = Messages.getString(ReportPathHandler.class, "called.prg.lbl");
  private static final String PRG_LBL = Messages.getString(ReportPathHandler.class, "prg.lbl");
  private static final String FUNCCALL_LBL  = Messages.getString(ReportPathHandler.class, "funccall.lbl");

  private static final String COMMA = ",";
  /**
   * Property names and result-column aliases used by the vertex reads and queries below.
   */
  private static final String NAME = "name";
  private static final String IMPACT = "impact";
  private static final String FROM_USAGE = "fromUsage";
  private static final String TYPE = "type";
  private static final String STMT = "stmt";

  private static final String SIN_CB = "SinCB";
  private static final String RELATION = "relation";
  private static final String RESOURCE_LINK = "ResourceLink";
  private static final String TO_USAGE = "toUsage";
  private static final String VIN_CB = "VinCB";
  private static final String CALLED_BLOCK = "calledBlock";
  private static final String HAS_VAR_PARAM = "hasVarParam";
  /**
   * These FROM_ and TO_ names must match the aliases written into the processCall query, since
   * rows are read back by them.
   */
  private static final String FROM_V_NAME = "fromVName";
  private static final String FROM_V_ID = "fromVId";
  private static final String TO_V_NAME = "toVName";
  private static final String TO_V_ID = "toVId";
  private static final String FROM_NAME = "fromName";
  private static final String FROM_ID = "fromId";
  private static final String TO_NAME = "toName";
  private static final String TO_ID = "toId";

  private static final String ACTUAL_PARAM_USAGE_INFO = "ActualParamUsageInfo";

  /**
   * The cycle set is created with the handler and never cleared, so a repeated cyclic path is
   * skipped across all handlePath calls on this instance.
   */
  public ReportPathHandler(OrientBaseGraph dbg, ImpactGraph ig, ReportInfo reportInfo, boolean forward) {
    this.internallCalls = new HashSet<String>();
    this.ig = ig;
    this.dbg = dbg;
    this.reportInfo = reportInfo;
    this.forward = forward;
  }

  /**
   * Registers a var param rid; the object must be a String or the cast fails. Registration has to
   * happen before the handlePath call it is meant for, because processInternalCall reads the set
   * and handlePath then clears it.
   */
  @Override
  public void addPathInfo(Object o) {
    this.internallCalls.add((String) o);
  }

  /**
   * Each pair holds a node id first and a link id second. A fresh row list is built for the path,
   * rows are appended link by link, and the rows are then passed on together with whether the path
   * ended on a data set.
   */
  @Override
  public void handlePath(List<Pair<Long, Long>> nodes, Pair<Long, Long> entryCycleNode) {
    // A non-null entry cycle node marks a path cut at a cycle. Only such paths are deduplicated,
    // so an identical node list reached twice this way is reported once.
    if(entryCycleNode != null) {
      if(pathsWhenCycle.contains(nodes)) {
        L.info("same path restricted at cycle node was expanded before; skip it");
        return;
      } else 
        pathsWhenCycle.add(nodes);
    }
    List<String[]> pathInfo = new ArrayList<>();
    // Rid of the variable or child the previous segment ended on. It is null at the start and
    // after segments whose target is not a variable, and while it is null the next segment adds no
    // relation row.
    String currentVarRid = null;
    // Set when a data-set segment ends on another DSName, or when a DD card row is added.
    boolean lastIsDs = false;
    for (Pair<Long, Long> t : nodes) {
      Long eid = t.getSecond();
      Link edge = this.ig.getLink(eid);
      // A pair without a link is a lone node, as in a path made of a single node.
      if (edge == null) {
        // node without a link: only missing program calls can continue the path
        Node node = this.ig.getNode(t.getFirst());

        // A one-node path on a Variable produces no rows of its own, so the variable and the
        // program of its code block are registered directly.
        if (nodes.size() == 1 && "Variable".equals(node.value().getVertexClass())) {
          OrientVertex fv = this.dbg.getVertex(node.value().id());
          Pair<String, String> pairCb = getCBNameForVar(fv);
          this.reportInfo.addToFinalVariables(fv, node.value().getVertexName(), null, pairCb.getSecond());
          this.reportInfo.addToPrograms(dbg.getVertex(pairCb.getFirst()));
        }

        // The continue skips the missing-call check at the bottom of the loop, because this call
        // has already done it for the node.
        makePathToMissingPrg(pathInfo, node);
        continue;
      }

      Node fNode = this.ig.getNode(edge.from());
      Value fValue = fNode.value();
      Node tNode = this.ig.getNode(edge.to());
      Value tValue = tNode.value();

      // A DSName source starts a data-set segment. The target's rid becomes the current variable
      // even when the target is itself a data set.
      if ("DSName".equals(fValue.getVertexClass())) {
        currentVarRid = this.makeSegmentFromDS(pathInfo, fValue, tValue, edge);
        lastIsDs = "DSName".equals(tValue.getVertexClass());
        this.reportInfo.addToTempVarInPrograms(currentVarRid);
        continue;

      } else {
        // Only the first element returned by the link's rid set is inspected; its label picks the
        // kind of segment.
        Set<String> dflows = (Set) edge.info("nodeORID");
        OrientElement dfEl = this.dbg.getElement(dflows.iterator().next());
        boolean isDf = dfEl.getLabel().equals("DataFlow");

        if (isDf || dfEl.getLabel().equals("Variable")) {
          String dirEdge = (String) edge.info("redefDir");
          String redefEdgeRid = (String) edge.info("redefEdge");
          // try to detect the flow
          OrientVertex fChildV = null;
          // The source child is the vertex the flow really leaves from: the DataFlow edge's OUT
          // end when forward and its IN end when backward; for a redefine link, the end chosen by
          // redefDir; otherwise the source vertex itself.
          if (isDf) {
            fChildV = ((OrientEdge) dfEl).getVertex(this.forward ? Direction.OUT : Direction.IN);
          } else {
            if (redefEdgeRid != null) {
              fChildV = this.dbg.getEdge(redefEdgeRid)
                  .getVertex("Direct Redefine".equals(dirEdge) ? Direction.OUT : Direction.IN);
            } else {
              fChildV = this.dbg.getVertex(fValue.id());
            }
          }

          String fChildVId = fChildV.getId().toString();
          // The program name comes from the source value's context and falls back to the target's.
          String fPrgName = (String) fValue.getContext("programName");
          if (fPrgName == null) {
            fPrgName = (String) tValue.getContext("programName");
          }

          // The path continues from exactly the child where the last segment ended, so the from
          // side is left null and the new row chains from the previous row.
          if (currentVarRid != null && currentVarRid.equals(fChildVId)) {
            currentVarRid = this.processToNode(pathInfo, null, null, fChildV, edge, tValue, dfEl);
          } else if (currentVarRid != null) {
            String fChildName = null;
            if ("Variable".equals(fValue.getVertexClass())) {
              String impactType = this.computeImpactType(fChildVId, currentVarRid);
              fChildName = Utils.translateOffToVarChild(fChildV, fValue, false);

              if (fChildName == null) {
                // If the child cannot be named through the variable, the link's impact map entry
                // for this data-flow rid is split on commas, and its first two numbers are passed
                // as the child's range; for "3,5,..." they are 3 and 5.
                String[] off = ((String) ((Map) edge.info(IMPACT)).get(dfEl.getId().toString())).split(COMMA);
                fChildName = Utils.getDisplayNameForVariable((String) fChildV.getProperty(NAME), null, 0,
                    Integer.valueOf(off[0]), Integer.valueOf(off[1]));
              }
              this.addToPathInfo(pathInfo, fChildName, fChildV, impactType, fChildVId);
              this.reportInfo.addToTempVarInPrograms(fChildVId);
            }
            currentVarRid = this.processToNode(pathInfo, fChildName, fPrgName, fChildV, edge, tValue, dfEl);
          } else {
            // This is the first segment, or the previous target was not a variable.
            String fChildName = null;
            // If the source child differs from the source variable, a row from the variable to its
            // child is written first with their relation, and processToNode then chains from that
            // row with a null from side.
            if (("Variable".equals(fValue.getVertexClass()))
                && (!fChildVId.equals(fValue.id()))) {
              String impactType = this.computeImpactType(fChildVId, fValue.id());
              fChildName = Utils.translateOffToVarChild(fChildV, fValue, false);

              if (fChildName == null) {
                String[] off = ((String) ((Map) edge.info(IMPACT)).get(dfEl.getId().toString())).split(COMMA);
                fChildName = Utils.getDisplayNameForVariable((String) fChildV.getProperty(NAME), null, 0,
                    Integer.valueOf(off[0]), Integer.valueOf(off[1]));
              }
              String fName = Utils.getTSNodeName(this.dbg, fValue, fValue.getVertexClass(), true, true);
              this.addToPathInfo(pathInfo, fName, fPrgName, fChildVId, fChildName, fChildV, impactType, fChildVId);
              this.reportInfo.addToTempVarInPrograms(fChildVId);

              currentVarRid = this.processToNode(pathInfo, null, null, null, edge, tValue, dfEl);

            } else {
              // node label is taken by ts label provider
              fChildName = Utils.getTSNodeName(this.dbg, fValue, fValue.getVertexClass(), true, false);

              currentVarRid = this.processToNode(pathInfo, fChildName, fPrgName, fChildV, edge, tValue, dfEl);
            }
          }

        } else if (dfEl.getLabel().equals("varParam")) {
          // procedure call
          currentVarRid = this.processInternalCall(edge, currentVarRid, fValue, tValue, pathInfo, dfEl);
        } else {
          // call to another program or return stmt from internal call
          if (edge.info("return stmt from internal call") != null) {
            currentVarRid = this.processReturnStmt(edge, currentVarRid, fValue, tValue, pathInfo, dfEl);
          } else if (dfEl.getLabel().equals(ACTUAL_PARAM_USAGE_INFO)) {
            currentVarRid = this.processCall(edge, currentVarRid, fValue, tValue, pathInfo, dfEl);
          } else if (dfEl.getLabel().equals("DDCard")) {
            // A DD card link writes one row named after the target data set joined with the job
            // and step from getJobInfo.
            String dsListableName = Utils.getDSListableName(tValue.getVertexName());
            String jobInfo = this.getJobInfo(dfEl.getId().toString());
            String name = Messages.getString(ReportPathHandler.class, "name.concat", new String[] {dsListableName,jobInfo}); 
            this.addToPathInfo(pathInfo, name, (Vertex) dfEl,
                Messages.getString(ReportPathHandler.class, "ddcard.lbl", new String[] {fValue.getVertexName()}),name);
            lastIsDs = true;
          }
        }
      }
      // After each link the target node may carry missing program calls, and each of them yields a
      // separate path built from the rows so far.
      this.makePathToMissingPrg(pathInfo, tNode);
    }
    // The path is reported once even when extra paths were produced, and the registered var params
    // are dropped so they do not carry over to the next path.
    this.reportInfo.addToPathsInfo(pathInfo, lastIsDs);
    this.internallCalls.clear();
  }

  /**
   * Finds the step through the DD card's first incoming UsesDD edge and the job through the step's
   * first incoming Steps edge. Returns "job/step", or "job(member)/step" when the member is set
   * and differs from the job name; job PAYJOB, member PAYM and step S1 give "PAYJOB(PAYM)/S1".
   * Returns null when the query finds no row.
   */
  private String getJobInfo(String ddcardRid) {
    // The token in the query text is replaced with the DD card rid, which becomes the FROM target.
    String query = ("select $s.name as step, $s.in('Steps')[0].name as jobName, $s.in('Steps')[0].member as jobMember from @@@@@EZLEGACY@@@@ \n" + 
        "let $s = in('UsesDD')[0]").replace("@@@@@EZLEGACY@@@@", ddcardRid);
    Iterator<OrientElement> iterator = ((Iterable<OrientElement>) dbg.command(new OCommandSQL(query)).execute()).iterator();
    String info = null;
    if(iterator.hasNext()) {
      OrientElement oe = iterator.next();
      String jobName = (String) oe.getProperty("jobName");
      String jobMember = (String) oe.getProperty("jobMember");
      if(jobMember != null && !jobMember.isEmpty() && !jobMember.equals(jobName)) jobName += "("+jobMember +")"; //show member only when it differs from the job name
      info = jobName + "/" + oe.getProperty("step");
    }
    return info;
  }

  /**
   * For each rid in the node's MISSING_PRG_CALLS context, copies the rows built so far, appends a
   * row from the node to the called program, records a program-call tuple and the programs
   * involved, and reports the copy as its own path.
   */
  public void makePathToMissingPrg(List<String[]> pathInfo, Node node) {
    Set<String> missingPrg = (Set) node.value().getContext("MISSING_PRG_CALLS");
    if (missingPrg != null) {
      for (String rid : missingPrg) {
        OrientVertex dfEl = this.dbg.getVertex(rid);
        // Every listed rid needs an incoming UsesAP edge, since next() is called without a check;
        // that edge's OUT vertex is the call.
        Edge usesAPEdge = dfEl.getEdges(Direction.IN, new String[] { "UsesAP" }).iterator().next();
        Vertex callV = usesAPEdge.getVertex(Direction.OUT);

        Iterator<Vertex> paramProxyIt = dfEl
            .getVertices(Direction.OUT, new String[] { "ActualParameter" }).iterator();

        // A call without an actual parameter writes nothing. A parameter proxy without a
        // ParameterOf target, or a call without an APDefinedBy variable, writes nothing and is
        // logged.
        if (paramProxyIt.hasNext()) {
          Vertex paramProxyV = paramProxyIt.next();
          Iterator<Vertex> prgProxyIt = paramProxyV
              .getVertices(Direction.OUT, new String[] { "ParameterOf" }).iterator();
          Iterator<Vertex> fromVarIt = dfEl
              .getVertices(Direction.OUT, new String[] { "APDefinedBy" }).iterator();
          if (prgProxyIt.hasNext() && fromVarIt.hasNext()) {
            Vertex prgProxyV = prgProxyIt.next();
            // make new path copy to last point in path and attach new node
            ArrayList<String[]> pathInfoClone = (ArrayList<String[]>) ((ArrayList) pathInfo).clone();
            String toPrgRid = prgProxyV.getId().toString();
            String toPrgName = (String) prgProxyV.getProperty(NAME);

            OrientVertex fromVarV = (OrientVertex) fromVarIt.next();
            Pair<String, String> fPairCb = this.getCBNameForVar(fromVarV);
            String fromPrgRid = fPairCb.getFirst();
            String fromPrgName = fPairCb.getSecond();

            this.addToPathInfo(pathInfoClone, node.value().getVertexName(), fromPrgName, node.value().id(),
                toPrgName + PRG_LBL, callV, CALLED_PRG_LBL, toPrgRid);

            // Tuple layout as in processCall: caller rid and name, called proxy rid and name,
            // marker "1", and the defining variable's rid and name. The called parameter's rid is
            // null and its name is the not-available label, and the two offsets are null.
            this.reportInfo.addToTempProgCallsInfo(new String[] {fromPrgRid, fromPrgName, toPrgRid, toPrgName, "1",
                fromVarV.getId().toString(), (String) fromVarV.getProperty(NAME), null,
                NA_LBL, null, null});
            // add to program
            this.reportInfo.addProxyToPrograms(prgProxyV);
            this.reportInfo.addToPrograms(this.dbg.getVertex(fromPrgRid));

            // The extra path is reported right away and is never marked as ending on a data set.
            this.reportInfo.addToPathsInfo(pathInfoClone, false);
          } else {
            L.debug("not enough information; skip call" + rid);
          }
        }
      }
    }
  }

  /**
   * Writes one row from a data set. When the target is also a data set, its display name replaces
   * the rid as the row's target id. The impact type starts as the link's "link" info and is
   * replaced by a statement's type when the link has data-flow rids. That statement is the vertex
   * on an incoming edge of the first element's fromUsage vertex. The target's rid is returned in
   * both cases.
   */
  private String makeSegmentFromDS(List<String[]> pathInfo, Value fValue, Value tValue,	Link edge) {
    String fName = this.processDS(fValue);
    String fvRid = fValue.id();

    String tName = null;
    String lastid = tValue.id();
    if ("DSName".equals(tValue.getVertexClass())) {
      tName = processDS(tValue);
      lastid = tName;
    } else {
      tName = tValue.getVertexName();
    }

    String dfImpactType = (String) edge.info("link");
    Set<String> dflows = (Set) edge.info("nodeORID");
    OrientVertex stmtV = null;
    if (dflows != null) {
      OrientElement dfEl = this.dbg.getElement(dflows.iterator().next());
      stmtV = (OrientVertex) ((OrientVertex) dfEl.getProperty(FROM_USAGE))
          .getVertices(Direction.IN, new String[0]).iterator().next();
      dfImpactType = (String) stmtV.getProperty(TYPE);
    }

    String fPrgName = (String) fValue.getContext("programName");
    if (fPrgName == null) {
      fPrgName = (String) tValue.getContext("programName");
    }

    this.addToPathInfo(pathInfo, fName, fPrgName, fvRid, tName, stmtV, dfImpactType, lastid);
    return tValue.id();

  }

  /**
   * Builds the data-set label by following the first MappedTo DD, its step and the step's job;
   * each hop must find a vertex. Two name.concat messages are nested: the data-set name with the
   * job and step, then that result with the type label.
   */
  public String processDS(Value fValue) {
    Vertex dsV = this.dbg.getVertex(fValue.id());
    Vertex ddV = dsV.getVertices(Direction.IN, new String[] { "MappedTo" })
        .iterator().next();
    Vertex stepV = ddV.getVertices(Direction.IN, new String[] { "UsesDD" })
        .iterator().next();
    Vertex jobV = stepV.getVertices(Direction.IN, new String[] { "Steps" })
        .iterator().next();
    String dsListableName = Utils.getDSListableName(fValue.getVertexName());
    String type = Utils.getNodeLabel(fValue.getVertexClass(), true);
    String jobInfo = Messages.getString(ReportPathHandler.class, "job.concat",
        new String[] { (String) jobV.getProperty(NAME), (String) stepV.getProperty(NAME) });
    String fName = Messages.getString(ReportPathHandler.class, "name.concat",
        new String[] {Messages.getString(ReportPathHandler.class, "name.concat", new String[] { dsListableName, jobInfo }), type });
    return fName;
  }

  /**
   * Writes the rows for a link across a return from an internal call. Returns the target rid, or
   * the current rid unchanged when a forward path would start with the return.
   */
  private String processReturnStmt(Link edge, String currentVarRid, Value fValue, Value tValue,
      List<String[]> pathInfo, OrientElement dfEl) {
    // Backward case: an optional relation row into the source, then a row from the source to the
    // return label located at the call statement, then a chained row to the target typed by the
    // return element's type.
    if (!this.forward) {
      OrientVertex fv = this.dbg.getVertex(fValue.id());
      if (currentVarRid != null && !(currentVarRid.equals(fValue.id()))) {
        String impactType = this.computeImpactType(fValue.id(), currentVarRid);
        this.addToPathInfo(pathInfo, fValue.getVertexName(), fv, impactType, fValue.id());
        this.reportInfo.addToTempVarInPrograms(fValue.id());
      }
      
      String fName = fValue.getVertexName();
      Pair<String, String> fPairCb = this.getCBNameForVar(fv);

      OrientVertex tv = this.dbg.getVertex(tValue.id());
      Pair<String, String> tPairCb = this.getCBNameForVar(tv);

      Set<String> varParams = (Set<String>) edge.info("contextVarParams");
      // The call statement is searched from the first context var param. Without var params, or
      // when the search finds nothing, the target's code block is used as the location.
      Vertex callStmt = varParams != null ? searchCallStmt(varParams.iterator().next()) : null;
            
      if (callStmt == null) {
        callStmt = this.dbg.getVertex(tPairCb.getFirst());
      }
      String retLbl = Messages.getString(ReportPathHandler.class, "return.lbl", new String[] {tPairCb.getSecond()});
      this.addToPathInfo(pathInfo, fName, fPairCb.getSecond(),
          fValue.id(), retLbl, 
          callStmt, callStmt.getProperty(TYPE), null); 
      
      this.addToPathInfo(pathInfo, tValue.getVertexName(), (OrientVertex) dfEl,
          dfEl.getProperty(TYPE), tValue.id());
      this.reportInfo.addToTempVarInPrograms(tValue.id());
      currentVarRid = tValue.id();

    } else {
      // forward direction: the return needs a previous segment

      if (currentVarRid != null) {       
        OrientVertex fv = this.dbg.getVertex(fValue.id());
        Pair<String, String> fPairCb = this.getCBNameForVar(fv);
        OrientVertex tv = this.dbg.getVertex(tValue.id());
        Pair<String, String> tPairCb = this.getCBNameForVar(tv);

        String tName = tValue.getVertexName();
        // Forward through a procedure's return: two chained rows, first the return label named
        // after the return statement's code block, then the target located at the call statement.
        if ("varParam".equals(edge.info("isVarOrExprParamFromInternalCall"))) {
          // internal call from procedure, dfEl is return statement
          OrientVertex retStmtV = (OrientVertex) dfEl;
          String cbName = (String) retStmtV
              .getVertices(Direction.OUT, new String[] { SIN_CB }).iterator().next()
                  .getProperty(NAME);
          String varParam = (String) edge.info("VARPARAM");
          Vertex callStmtV = varParam != null ? searchCallStmt(varParam) : null;
          if (callStmtV == null) {
            callStmtV = this.dbg.getVertex(tPairCb.getFirst());
          }
          String retLbl = Messages.getString(ReportPathHandler.class, "return.lbl", new String[] {cbName});
          // return statement
          this.addToPathInfo(pathInfo, retLbl, retStmtV, dfEl.getProperty(TYPE), null);
          this.addToPathInfo(pathInfo, tName, callStmtV, callStmtV.getProperty(TYPE), tValue.id());
        } else {
          // Forward through a function return: three chained rows for the return, the function
          // call in the target's code block, and the target as formal parameter.
          String retLbl = Messages.getString(ReportPathHandler.class, "return.lbl", new String[] {fPairCb.getSecond()});
          // return statement
          this.addToPathInfo(pathInfo, retLbl, (OrientVertex) dfEl,
              dfEl.getProperty(TYPE), null);
          // call functionName
          Set<String> varParams = (Set<String>) edge.info("contextVarParams");
          Vertex callStmt = varParams != null ? searchCallStmt(varParams.iterator().next()) : null;
          if (callStmt == null) {
            callStmt = this.dbg.getVertex(tPairCb.getFirst());
          }
          this.addToPathInfo(pathInfo, tPairCb.getSecond(), callStmt,
              FUNCCALL_LBL, tPairCb.getFirst());
          
          // formal parameter
          this.addToPathInfo(pathInfo, tName, tv,
              FORM_PAR_LBL, tValue.id());
        }

        this.reportInfo.addToTempVarInPrograms(tValue.id());
        currentVarRid = tValue.id();

      } else {
        L.warn("return statement cannot be first segment on the path");
      }
    }
    return currentVarRid;
  }

  
  /**
   * Traverses incoming edges transitively from the given rid and returns the first Statement in
   * the query result, or null when there is none.
   */
  private Vertex searchCallStmt(String varParamOrExpPramRid) {
    Vertex callStmt = null;
    Iterator<OrientElement> iterator = ((Iterable<OrientElement>) dbg.command(
        new OCommandSQL(("select @rid as stmt from (traverse in() from @@@@@EZLEGACY@@@@ ) where @class = 'Statement'")
            .replace("@@@@@EZLEGACY@@@@", varParamOrExpPramRid)))
        .execute()).iterator();
    if (iterator.hasNext()) {
      callStmt = this.dbg.getVertex(iterator.next().getProperty(STMT));
    } else {
      // caller falls back to the procedure definition
      L.warn("return stmt couldn't find call statement; use instead procedure definition {}",
          varParamOrExpPramRid);
    }
    return callStmt;
  }

  /**
   * Writes the rows for a call to another program through an actual parameter and records a
   * program-call tuple. isReverse is true when forward equals the link's reverse flag, for example
   * in a backward run with no flag or a forward run with the flag set.
   */
  private String processCall(Link edge, String currentVarRid, Value fValue, Value tValue,
      List<String[]> pathInfo, OrientElement dfEl) {
    boolean reverseCallDirection = false;
    if (edge.info("reverse impact direction") != null)
      reverseCallDirection = (boolean) edge.info("reverse impact direction");
    boolean isReverse = (this.forward && reverseCallDirection) || (!this.forward && !reverseCallDirection);

    // The query reads, from the actual parameter: the caller's code block with ordinalNumber 1,
    // the code block of the proxied parameter, the called program's name, the defining variable
    // and the proxied parameter. The token is replaced with dfEl's rid.
    String sbefore = ("select $scall.@rid.asString() as " + FROM_ID + ", $scall.name as " + FROM_NAME
        + ", $param.out('VinCB')[0].@rid.asString() as " + TO_ID + ",  $pCalled.name as " + TO_NAME
        + ",  out('APDefinedBy')[0].@rid.asString() as " + FROM_V_ID + ", out('APDefinedBy')[0].name as "
        + FROM_V_NAME + ",  $param.@rid.asString() as " + TO_V_ID + ", $param.name as " + TO_V_NAME
        + "  from @@@@@EZLEGACY@@@@ let $scall = in('UsesAP')[0].out('SinCB')[0].in('HasCB')[0]" + ".out('" + "HasCB"
        + "')[" + "ordinalNumber = 1],  $param = out('ActualParameter')[0].out('ProxyFor')[0],  $pCalled = out('ActualParameter')[0].out('ParameterOf')[0]")
            .replace("@@@@@EZLEGACY@@@@", dfEl.getId().toString());
    Iterator<OrientElement> iterator = ((Iterable<OrientElement>) this.dbg.command(new OCommandSQL(sbefore)).execute()).iterator();
    // The call vertex is the source of the first incoming Uses edge, so dfEl must be a vertex that
    // has one.
    Edge usesAPEdge = ((OrientVertex) dfEl).getEdges(Direction.IN, new String[] { "Uses" }).iterator().next();
    Vertex callV = usesAPEdge.getVertex(Direction.OUT);

    OrientVertex fv = this.dbg.getVertex(fValue.id());
    OrientVertex tv = this.dbg.getVertex(tValue.id());

    if (isReverse) {
      if (iterator.hasNext()) {
        OrientElement oe = iterator.next();
        // initial memory extension offset
        int voff = (int) fValue.getContext("memOffset");
        // initial impact ranges
        int varIOff = (int) fValue.getContext("impactedOffset");
        int varISize = (int) fValue.getContext("impactedSize");
        // soff adds the memory offset to the impacted offset and eoff is the impacted size;
        // memOffset 8, impactedOffset 4 and impactedSize 6 give "12" and "6". All three context
        // values must be set, because they are unboxed.
        String soff = String.valueOf(voff + varIOff);
        String eoff = String.valueOf(varISize);
        // from and to are swapped in reverse direction
        this.reportInfo.addToTempProgCallsInfo(new String[] {(String) oe.getProperty(TO_ID), (String) oe.getProperty(TO_NAME),
            (String) oe.getProperty(FROM_ID), (String) oe.getProperty(FROM_NAME), "!1",
            (String) oe.getProperty(TO_V_ID), (String) oe.getProperty(TO_V_NAME),
            (String) oe.getProperty(FROM_V_ID), (String) oe.getProperty(FROM_V_NAME), soff, eoff});
      }

      // Reverse rows run from the source variable to its program definition, then to the call in
      // the target program, then to the target as call parameter.
      String fPrgName = (String) fValue.getContext("programName");
      String tPrgName = (String) tValue.getContext("programName");

      if (currentVarRid != null && !(currentVarRid.equals(fValue.id()))) {
        String impactType = this.computeImpactType(fValue.id(), currentVarRid);
        this.addToPathInfo(pathInfo, fValue.getVertexName(), fv, impactType, fValue.id());
        this.reportInfo.addToTempVarInPrograms(fValue.id());
      }
      String fName = fValue.getVertexName();
      this.addToPathInfo(pathInfo, fName, fPrgName, fValue.id(), fPrgName, fv,
          PRG_DEF_LBL, null);

      this.addToPathInfo(pathInfo, tPrgName, callV,
      CALL_PRG_LBL, null);

      this.addToPathInfo(pathInfo, tValue.getVertexName(), tv,
      CALL_PAR_LBL, tValue.id());

    } else {
      if (iterator.hasNext()) {
        OrientElement oe = iterator.next();
        // initial memory extension offset
        int voff = (int) fValue.getContext("memOffset");
        // initial impact ranges
        int varIOff = (int) fValue.getContext("impactedOffset");
        int varISize = (int) fValue.getContext("impactedSize");
        String soff = String.valueOf(voff + varIOff);
        String eoff = String.valueOf(varISize);
        this.reportInfo.addToTempProgCallsInfo(new String[] {(String) oe.getProperty(FROM_ID),
            (String) oe.getProperty(FROM_NAME), (String) oe.getProperty(TO_ID),
            (String) oe.getProperty(TO_NAME), "1", oe.getProperty(FROM_V_ID).toString(),
            (String) oe.getProperty(FROM_V_NAME), oe.getProperty(TO_V_ID).toString(),
            (String) oe.getProperty(TO_V_NAME), soff, eoff});
      }

      String fPrgName = (String) fValue.getContext("programName");
      String tPrgName = (String) tValue.getContext("programName");

      // Forward rows run from the source variable to the called program, located at the call
      // vertex, then chain to the target as program argument.
      Pair<String, String> tCBPair = getCBNameForVar(tv);
      String tPrgRid = (tCBPair != null) ? tCBPair.getFirst() : null;
      String tName = tValue.getVertexName();

      if (currentVarRid != null && !(currentVarRid.equals(fValue.id()))) {
        String impactType = this.computeImpactType(fValue.id(), currentVarRid);
        this.addToPathInfo(pathInfo, fValue.getVertexName(), fv, impactType, fValue.id());
        this.reportInfo.addToTempVarInPrograms(fValue.id());
      }
      this.addToPathInfo(pathInfo, fValue.getVertexName(), fPrgName, fValue.id(), tPrgName,
          callV, CALLED_PRG_LBL, tPrgRid);

      this.addToPathInfo(pathInfo, tName, tv,
      PRG_ARG_LBL, tValue.id());

    }

    // In both directions the target becomes the current variable.
    currentVarRid = tValue.id();
    
    this.reportInfo.addToTempVarInPrograms(tValue.id());

    return currentVarRid;


  }

  /**
   * Writes the rows for a link through a procedure's var param, using the same reverse rule as
   * processCall.
   */
  private String processInternalCall(Link edge, String currentVarRid, Value fValue, Value tValue,
      List<String[]> pathInfo, OrientElement dfEl) {
    boolean reverseCallDirection = false;
    if (edge.info("reverse impact direction") != null)
      reverseCallDirection = (boolean) edge.info("reverse impact direction");
    boolean isReverse = (this.forward && reverseCallDirection) || (!this.forward && !reverseCallDirection);

    // prefer the var param registered for the current path
    Set<String> dflows = (Set) edge.info("nodeORID");
    OrientVertex vpV = (OrientVertex) dfEl;
    // A registered var param among the link's rids replaces dfEl, so the call expression and
    // statement are those of the call on this path.
    for (String vpRid : dflows) {
      if (this.internallCalls.contains(vpRid)) {
        vpV = this.dbg.getVertex(vpRid);
        break;
      }
    }

    // The call expression is the first HAS_VAR_PARAM source, and the procedure's code block is
    // that expression's first CALLED_BLOCK target.
    Vertex callExpV = vpV.getVertices(Direction.IN, new String[] { HAS_VAR_PARAM }).iterator().next();
    Vertex codeBlockV = callExpV.getVertices(Direction.OUT, new String[] { CALLED_BLOCK }).iterator().next();
    Vertex callStmt = searchCallStmt(vpV.getId().toString());
    // for function use procedure
    if (callStmt == null)
      callStmt = codeBlockV;

    String cbRid = codeBlockV.getId().toString();
    String cbName = (String) codeBlockV.getProperty(NAME);

    OrientVertex fv = this.dbg.getVertex(fValue.id());
    Pair<String, String> fPairCb = this.getCBNameForVar(fv);

    OrientVertex tv = this.dbg.getVertex(tValue.id());
    Pair<String, String> tPairCb = this.getCBNameForVar(tv);

    // Reverse rows: an optional relation row, then chained rows to the procedure definition, the
    // call, and the target as actual parameter.
    if (isReverse) {
      if (currentVarRid != null && !currentVarRid.equals(fValue.id())) {
        String impactType = this.computeImpactType(fValue.id(), currentVarRid);
        this.addToPathInfo(pathInfo, fValue.getVertexName(), fv, impactType, fValue.id());
        this.reportInfo.addToTempVarInPrograms(fValue.id());
      }

      this.addToPathInfo(pathInfo, fValue.getVertexName(), fPairCb.getSecond(), fValue.id(), cbName,
          codeBlockV, PROC_DEF_LBL, null);
      this.addToPathInfo(pathInfo, tPairCb.getSecond(), callStmt, CALL_PROC_LBL, null);

      this.addToPathInfo(pathInfo, tValue.getVertexName(), tv, ACT_PAR_LBL, tValue.id());
      
      this.reportInfo.addToTempVarInPrograms(tValue.id());

    } else {
      // As the first segment, the source is named by Utils.getTSNodeName and the row runs straight
      // from it to the called procedure. Later segments chain from the previous row instead.
      if (currentVarRid == null) {
        String fName = Utils.getTSNodeName(this.dbg, fValue, fValue.getVertexClass(), true, true);
        this.addToPathInfo(pathInfo, fName, fPairCb.getSecond(),
            fValue.id(), cbName, callStmt, CALLLED_PROC_LBL, cbRid);
        this.reportInfo.addToTempVarInPrograms(fValue.id());

      } else {
        if (!currentVarRid.equals(fValue.id())) {
          String impactType = this.computeImpactType(fValue.id(), currentVarRid);
          this.addToPathInfo(pathInfo, fValue.getVertexName(), fv, impactType, fValue.id());
          this.reportInfo.addToTempVarInPrograms(fValue.id());
        }
        this.addToPathInfo(pathInfo, cbName, callStmt, CALLLED_PROC_LBL, cbRid);
      }
      // formal parameter
      this.addToPathInfo(pathInfo, tValue.getVertexName(), tv, FORM_PAR_LBL, tValue.id());
      this.reportInfo.addToTempVarInPrograms(tValue.id());
    }
    currentVarRid = tValue.id();
    return currentVarRid;
  }

  /**
   * Returns the rid and name of the first code block the vertex points to through VinCB; the
   * vertex needs at least one.
   */
  public static Pair<String, String> getCBNameForVar(OrientVertex fv) {
    Vertex cbV = fv.getVertices(Direction.OUT, new String[] { VIN_CB }).iterator().next();
    return new Pair(cbV.getId().toString(), (String) cbV.getProperty(NAME));
  }

  /**
   * Writes the row that ends a segment on the link's target and returns the new current variable:
   * the target child's rid for Variable targets, and null for other targets and for DD name
   * proxies. A null fName makes the row chain from the previous row.
   */
  private String processToNode(List<String[]> pathInfo, String fName, String fPrgName,
      Vertex fChildV, Link edge, Value tValue, OrientElement dfEl) {
    String currentVarRid = null;
    String tChildName = null;
    String tVarParent = null;

    boolean isDf = dfEl.getLabel().equals("DataFlow");

    // For a DD name proxy target, the usage is toUsage when forward and fromUsage when backward.
    // Its ResourceLink target supplies the row's id, and the statement is taken from fromUsage in
    // both directions.
    if ("DDNameProxy".equals(tValue.getVertexClass())) {
      Vertex fuinfo = (Vertex) dfEl.getProperty(this.forward ? TO_USAGE : FROM_USAGE);
      String type = Utils.getNodeLabel(tValue.getVertexClass(), false);
      Vertex ddProxyV = fuinfo.getVertices(Direction.OUT, new String[] { RESOURCE_LINK }).iterator().next();
      String ddProxyRid = ddProxyV.getId().toString();
            
      OrientVertex stmtV = (OrientVertex) ((OrientVertex) dfEl.getProperty(FROM_USAGE))
          .getVertices(Direction.IN, new String[0]).iterator().next();
      String dfImpactType = (String) stmtV.getProperty(TYPE);

      String lbl = Messages.getString(ReportPathHandler.class, "name.concat", new String[] {(String)fuinfo.getProperty("localName"),type});
      this.addToPathInfo(pathInfo, fName, fPrgName, (fChildV != null) ? fChildV.getId().toString() : null, lbl, stmtV,
          dfImpactType, ddProxyRid);

    } else {
      String dirEdge = (String) edge.info("redefDir");
      String redefEdgeRid = (String) edge.info("redefEdge");
      OrientEdge redefEdge = null;
      if (!isDf) {
        if (redefEdgeRid != null) {
          redefEdge = this.dbg.getEdge(redefEdgeRid);
        }
      }
      OrientVertex tChildV = null;
      if (isDf) {
        // The target child is the other end of the DataFlow edge from the one handlePath took as
        // source; for redefines it is the end opposite to redefDir's choice there.
        tChildV = ((OrientEdge) dfEl).getVertex(this.forward ? Direction.IN : Direction.OUT);
      } else {
        if (redefEdgeRid != null) {
          tChildV = redefEdge.getVertex("Direct Redefine".equals(dirEdge) ? Direction.IN : Direction.OUT);
        } else {
          tChildV = this.dbg.getVertex(tValue.id());
        }
      }
      String tChildVId = tChildV.getId().toString();

      OrientVertex stmtV = null;
      if (isDf) {
        stmtV = (OrientVertex) ((OrientVertex) dfEl.getProperty(FROM_USAGE))
            .getVertices(Direction.IN, new String[0]).iterator().next();
      } else {
        if (redefEdge != null) {
          // The row's location: for a direct redefine, the redefine edge's OUT vertex; in the
          // other cases, the target child itself.
          stmtV = ("Direct Redefine".equals(dirEdge)) ? redefEdge.getVertex(Direction.OUT) : tChildV;
        } else {
          stmtV = tChildV;
        }
      }
      // The impact type is the statement type for data flow, the colocated label for redefines,
      // and the parent-of label otherwise.
      String dfImpactType = (isDf) ? (String) stmtV.getProperty(TYPE)
          : (redefEdgeRid != null) ? COLOCATED_LBL : PARENT_OF_LBL;

      if (("Variable".equals(tValue.getVertexClass()))
          ) {

        // hasP is true when the flow lands on a child of the target variable rather than on the
        // variable itself.
        boolean hasP = !tChildVId.equals(tValue.id());
        if (hasP) {
          tChildName = Utils.translateOffToVarChild(tChildV, tValue, false);

          if (tChildName == null) {
            // child ranges are at indices 2 and 3 of the edge impact info
            String[] off = ((String) ((Map) edge.info(IMPACT)).get(dfEl.getId().toString())).split(COMMA);
            tChildName = Utils.getDisplayNameForVariable((String) tChildV.getProperty(NAME), null, 0,
                Integer.valueOf(off[2]), Integer.valueOf(off[3]));
          } else {
            // A parent is recorded only when the child is named through the variable; the offset
            // fallback records none.
            tVarParent = tValue.getVertexName();
            this.reportInfo.addToVarParent(tChildVId, tVarParent);
          }
        } else {
          tChildName = Utils.getTSNodeName(this.dbg, tValue, tValue.getVertexClass(), true, false);
        }

        this.reportInfo.addToTempVarInPrograms(tChildVId);
        currentVarRid = tChildVId;

      } else {
        // A non-variable target gets its name joined with its type label, and the null current rid
        // stops the next segment from adding a relation row.
        tChildName = Utils.getTSNodeName(this.dbg, tValue, tValue.getVertexClass(), true, false);
        tChildName = Messages.getString(ReportPathHandler.class, "name.concat", new String[] {tChildName, Utils.getNodeLabel(tValue.getVertexClass(), true)});
        currentVarRid = null;
      }
      String fChildRid = (fChildV != null) ? fChildV.getId().toString() : null;
      this.addToPathInfo(pathInfo, fName, fPrgName, fChildRid, tChildName, stmtV, dfImpactType, tChildVId);
    }

    return currentVarRid;
  }

  /**
   * Chains a row from the last row: its from name and id are the previous row's target name at
   * index 4 and target id at index 9, with no program. On an empty or null list nothing is
   * written.
   */
  private void addToPathInfo(List<String[]> pathInfo, String sName, Vertex sV, String impactType, String sId) {
    if(pathInfo != null && pathInfo.size()>0){
      String[] previous = pathInfo.get(pathInfo.size()-1);
      String previousName = previous[4];
      String previousRid = previous[9];
      this.addToPathInfo(pathInfo, previousName, null, previousRid, sName, sV, impactType, sId);      
    }
  }

  /**
   * Row layout has ten entries: from name, from program, a null entry, from rid, target name,
   * first bound of sV's source selection, file name, program type description, impact type and
   * target id. The three location entries stay null when sV is null.
   */
  private void addToPathInfo(List<String[]> pathInfo, String fName, String fPrgName, String fvRid,
      String sName, Vertex sV, String impactType, String sId) {

    // A null fName delegates to the chaining overload, which ignores fPrgName and fvRid.
    boolean usePrevious = (fName==null);
    if(usePrevious) {
      this.addToPathInfo(pathInfo, sName, sV, impactType, sId);

    }else {
      String[] info = null;

      if (sV != null) {
        TextSelectionInFile stsf = Utils.computeSourceInfoForVertex(sV);
        info = new String[] {fName,
            fPrgName,
            null,
            fvRid,
            sName,
            String.valueOf(stsf.getBounds()[0]),
            stsf.getFileName(),
            Utils.getProgTypeDescription(stsf.getPrgType()),
            impactType, 
            sId 
        };
      } else

        info = new String[] {fName,
            fPrgName,
            null,
            fvRid,
            sName,
            null,
            null,
            null,
            impactType,
            sId
        };
      pathInfo.add(info);
    }

  }

  /**
   * Labels the relation between two variables. It uses the Redefines label when tRid is reachable
   * from fRid over Redefines in either direction, else the ChildOf label when it is reachable
   * through outward ChildOf edges, else the parent-of label. The relation column's text serves as
   * the message key.
   */
  private String computeImpactType(String fRid, String tRid) {
    String query = ("select 'Redefines' as relation from ( traverse both('Redefines') from  @@@@@EZLEGACY@@@@) where @rid = "
        .replace("@@@@@EZLEGACY@@@@", fRid)).concat(tRid);
    Iterator<OrientElement> iterator = ((Iterable<OrientElement>) this.dbg.command(new OCommandSQL(query)).execute()).iterator();

    String lbl = null;
    if (iterator.hasNext()) {
      String rel = (String) iterator.next().getProperty(RELATION);
      lbl = Messages.getString(ReportPathHandler.class, rel);
    }

    // An empty message for Redefines also falls through to the ChildOf check.
    if (lbl == null || lbl.isEmpty()) {
      query = ("select 'ChildOf' as relation from (traverse out('ChildOf') from  @@@@@EZLEGACY@@@@ ) where @rid = "
          .replace("@@@@@EZLEGACY@@@@", fRid)).concat(tRid);
      iterator = ((Iterable<OrientElement>) this.dbg.command(new OCommandSQL(query)).execute()).iterator();
      if (iterator.hasNext()) {
        String rel = (String) iterator.next().getProperty(RELATION);
        lbl = Messages.getString(ReportPathHandler.class, rel);
      } else {
        lbl = PARENT_OF_LBL;
      }
    }
    
    return lbl;
  }

  
}
