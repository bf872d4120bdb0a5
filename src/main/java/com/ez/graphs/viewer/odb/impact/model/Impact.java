/*
 * Finds the graph vertices an impact analysis starts from, builds an impact graph from them and
 * records run metadata beside the output. doImpact turns the requested resource type and names
 * into start vertices through getStartValues and the per-type lookups, turns the exclusion lists
 * into a set of record ids, and passes both to MGUtil.build with the node expander. Each lookup
 * runs SQL against the shared OrientDB graph through runQuery and wraps each matching vertex in a
 * VertexValue, often with context entries that later expansion reads. Names put straight into
 * query text go through escapeLiteral; other values are bound as positional parameters.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientElement;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Impact
{
  public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n0000-X00\n\u00a9 Copyright Example Corp. 2003, 2020.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  
  /**
   * Class-wide logger; the static helpers makeVarValue and getFirstParentName also use it.
   */
  private final static Logger L = LoggerFactory.getLogger(Impact.class);
  /**
   * Program type codes; the type of a program vertex is copied into a variable's context under
   * "prg type id" by makeVarValue.
   */
  public final static int PLI_PRG_TYPE = 2;
  public final static int COBOL_PRG_TYPE = 1;

  /**
   * Variable vertex property names and VertexValue context keys for the byte range of a variable
   * under impact.
   */
  public final static String VARIABLE_SIZE = "size";
  public final static String VARIABLE_MEMOFFSET = "memOffset";
  public final static String VARIABLE_TYPE = "type";
  public final static String IMPACTED_SIZE = "impactedSize";
  public final static String IMPACTED_OFFSET = "impactedOffset";
  public final static String PGM_CONTEXT_RID = "pgmContextRid";

  /**
   * Edge class names used in the traversal queries.
   */
  public final static String PROXY_FOR = "ProxyFor";
  public final static String IN_CONTEXT = "InContext";
  public final static String CONTEXT_OF = "ContextOf";
  public final static String EXECPGM= "ExecPGM";
  public final static String ACTUAL_PARAMETER= "ActualParameter";
  public final static String REDEFINES = "Redefines";
  public final static String CHILD_OF = "ChildOf";
  public final static String DATAFLOW = "DataFlow";
  public final static String HASV = "HasV";
  public final static String HASS = "HasS";
  public final static String USES = "Uses";
  public final static String USES_VAR = "UsesVar";
  public final static String USESDD = "UsesDD";
  public final static String USESAP = "UsesAP";
  public final static String STEPS = "Steps";
  public final static String MAPPED_TO = "MappedTo";
  
  /**
   * Context key names and further edge class names.
   */
  public final static String FORMAL_PARAMDEF = "formalParamDef";
  public final static String PARAMETER_OF = "ParameterOf";
  public final static String AP_DEFINEDBY = "APDefinedBy";
  public final static String SOURCE_INFO = "SourceInfo";
  public final static String FILE_OF = "FileOf";

  public final static String VERTEX_VARIABLE = "Variable";
  public final static String VERTEX_PROGRAM = "Program";
  public final static String VERTEX_PROGRAM_PROXY = "ProgramProxy";
  public final static String VERTEX_JOB = "JCLJob";
  public final static String VERTEX_INVOKED_JOB = "InvokedJob";
  public final static String VERTEX_SQL_TABLE_PROXY = "SQLTableProxy";
  public final static String VERTEX_SQL_FIELD_PROXY = "SQLFieldProxy";
  public final static String VERTEX_ADABAS_FILE_PROXY = "AdabasFileProxy";
  public final static String VERTEX_DDNAME_PROXY = "DDNameProxy";
  public final static String VERTEX_DAL_PROXY = "DALProxy";
  public final static String VERTEX_DBI_PROXY = "DBIProxy";
  public final static String VERTEX_IDMS_SET_PROXY = "IDMSSetProxy";
  public final static String VERTEX_IDMS_RECORD_PROXY = "IDMSRecordProxy";
  public final static String VERTEX_DSNAME = "DSName";
  public final static String VERTEX_DDCard = "DDCard";
  public final static String VERTEX_MQQUEUE_PROXY = "MQQueueProxy";
  public final static String VERTEX_MQManager_PROXY = "MQManagerProxy";
  public final static String VERTEX_TRANSACTION_PROXY="TranProxy";
  public final static String VERTEX_BMS_PROXY = "BMSProxy";
  public final static String VERTEX_IMSMOD_PROXY = "IMSModProxy";
  public final static String VERTEX_IMS_SEGMENT_PROXY = "IMSSegmentProxy";
  public final static String VERTEX_EXP_PARAM = "expParam";
  public final static String VERTEX_VAR_PARAM = "varParam";

  /**
   * Context keys: SQL_TABLE_FORCE_EXPAND is set on start tables, SQL_TABLE_NAME on start fields,
   * and RESOURCE_USAGE_FROM_DATA_FLOW holds the query row that found a file proxy.
   */
  public final static String SQL_TABLE_FORCE_EXPAND = "forceTableExpand";
  public final static String SQL_TABLE_NAME = "sql.tablename";
  public final static String RESOURCE_USAGE_FROM_DATA_FLOW = "resUsageInfoFromDataFlow";

  public final static String VERTEX_NATURAL_MAP_PROXY = "NaturalMapProxy";
  public final static String VERTEX_ADS_MAP_PROXY = "ADSMapProxy";
  public final static String VERTEX_TERM_OR_TRAN = "IMSMQProxy";
  public final static String VERTEX_IMS_TERM = "IMSTerminalProxy";
  
  // metadata info
  public final static String PROGRAM_NAME = "programName";
  public final static String FIRST_PARENT_NAME = "variable first parent";

  /**
   * Accepted values of the resType argument, which getStartValues uses to choose how to find start
   * vertices.
   */
  public final static String RESOURCE_TYPE_DATASET= "dataset";
  public final static String RESOURCE_TYPE_DALFILE= "dalFile";
  public final static String RESOURCE_TYPE_SCREEN= "screen";
  public final static String RESOURCE_TYPE_VARIABLE= "variable";
  public final static String RESOURCE_TYPE_TABLE= "sqlTable";
  public final static String RESOURCE_TYPE_FIELD_TABLE= "sqlField";
  public final static String RESOURCE_TYPE_FILE= "file";
  public final static String RESOURCE_TYPE_COBOLPROGRAM= "cobolprogram";
  public final static String RESOURCE_TYPE_INCLUDE= "include";
  
  /**
   * Keys written to the metadata properties file; each requested resource is stored under
   * META_RESOURCE_PREFIX plus its index.
   */
  public final static String META_DIRECTION_FORWARD = "direction.forward";
  public final static String META_START_DATE_IMPACT = "startImpactDate";

  public final static String META_MAX_LEVEL = "max.level";
  public final static String META_RESOURCE_TYPE = "resourceType";
  public final static String META_RESOURCES_NR = "resources.nr";
  public final static String META_RESOURCE_PREFIX = "resource.";
  public final static String META_FILE = "metadata.properties";
  
  public final static String IS_NOT_EXPANDED_NODE_ATTRIBUTE = "node is not expanded in callgraph";
  
  public final static String MUST_SEARCH_ANCESTOR = "mustSearchAncestor";
  
  public final static String JOB_STEP_FOR_DS = "job/step";
  
  /**
   * Graph that every query and every getVertex lookup in this class runs against.
   */
  private OrientExtendedGraph dbg;
  /**
   * Output used only by write.
   */
  private Writer writer;

  public Impact(OrientExtendedGraph g, Writer w)
  {
    dbg = g;
    writer = w;
  }

  /**
   * Builds the impact graph into ig and returns the flag that MGUtil.build returns, unchanged.
   * Start values are resolved before build, so a bad resource type or a missing name throws
   * IllegalArgumentException before any graph work is done. The exclusion set stays null when
   * excludedRes is null. Metadata is written only when a location is given and no metadata object
   * was passed in.
   */
  public boolean doImpact(ImpactGraph ig, NodeExpander expander, boolean forward, int maxLevel,
      String resType, List<String> resources, String program, List<Integer> varIds, Map<String, String> resRids,
      boolean computePrgAndDSLvl, File location, HashMap<String, List<?>> excludedRes, Properties metadata, IProgressMonitor pmonitor)
  {
    // The sub-monitor has 100 ticks and all of them go to the build step, the only step that
    // reports progress.
    SubMonitor monitor = SubMonitor.convert(pmonitor, 100);

    List<? extends Value> startValues = getStartValues(expander, forward, resType, resources, program, varIds, resRids);

    Set<String> excludedIds=null;
    if (excludedRes!= null) {
      excludedIds = getExcludedIds(excludedRes);
    }
    
    // Excluded ids are record-id strings, in the same form as the rids collected in
    // getExcludedIds.
    boolean ignoreCancel = MGUtil.build(ig, startValues, excludedIds, maxLevel, expander, computePrgAndDSLvl, monitor.newChild(100));


    // store metadata 
    if (location != null && metadata==null) {
      // Starts from the project name, version and avatar in the database, then adds the parameters
      // of this run.
      Properties metad = getMetadata();

      metad.setProperty(META_DIRECTION_FORWARD, String.valueOf(forward));
      metad.setProperty(META_MAX_LEVEL, String.valueOf(maxLevel));
      metad.setProperty(META_RESOURCE_TYPE, resType);
      // Dereferences resources here, so this block needs a non-null resource list even when the
      // start came from varIds.
      metad.setProperty(META_RESOURCES_NR, String.valueOf(resources.size()));
      metad.setProperty(META_START_DATE_IMPACT, Calendar.getInstance().getTime().toString());
      for (int i=0; i<resources.size(); i++) {
        metad.setProperty(META_RESOURCE_PREFIX +i, resources.get(i));
      }
      
      // The file goes in the parent directory of location, not into location itself;
      // try-with-resources closes the stream.
      try (FileOutputStream metaOut = new FileOutputStream(new File(location.getParent(), META_FILE))) {
        metad.store(metaOut, "");
      } catch (Exception e) {
        L.error("cannot write model metadata {}", e);
      }
    }
    return ignoreCancel;
  }

  /**
   * Builds a display label for a node. For a vertex value it adds the vertex class in parentheses,
   * except for variables, which get no suffix. An Adabas file proxy also gets ":" and the name of
   * the first vertex reached over FileOf, so it reads like "FILE:DB(AdabasFileProxy)". Values that
   * are not vertex values use only their toString.
   */
  private String header(Node n)
  {
    StringBuilder sb = new StringBuilder();
    Value vv = n.value();

    if (vv instanceof VertexValue) {
      Vertex v = ((VertexValue) vv).asVertex(dbg);

      String type = v.getProperty("@class");
      sb.append(vv);
      if (type.equals(VERTEX_ADABAS_FILE_PROXY)) {
        // append also database name
        sb.append(":");
        Iterable<Vertex> q = v.getVertices(Direction.OUT, FILE_OF);
        // Takes the first FileOf target; a proxy with no such edge ends in NoSuchElementException.
        Vertex dbVertex = q.iterator().next();
        String dbName = dbVertex.getProperty("name");
        sb.append(dbName);
        sb.append("(").append(type).append(")");
      } else  if (!type.equals(VERTEX_VARIABLE)) {
        sb.append("(").append(type).append(")");
      }
    } else {
      sb.append(vv);
    }
    return sb.toString();
  }

  /**
   * Resolves the start vertices for one resource type. Each non-variable type checks that every
   * name in resources is non-empty, or it throws IllegalArgumentException with the config keys it
   * needs. Results of all names are concatenated in order, so a name that matches nothing adds
   * nothing and does not fail. For variables, a given varIds list takes precedence and resources
   * is then ignored; otherwise each name is looked up, in one program or, when program is null, in
   * every program.
   */
  private List<VertexValue> getStartValues(NodeExpander expander, boolean forward, String resourceType, List<String> resources, String program, List<Integer> varIds, Map<String, String> resRids)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();

    if (!RESOURCE_TYPE_VARIABLE.equals(resourceType)) {
      for (String resource: resources)
      {
        if (RESOURCE_TYPE_TABLE.equals(resourceType))
        {
          // for SQLTable
          if (resource != null && !resource.isEmpty()) {
            ret.addAll(getSQLTable(resource));
          } else {
            throw new IllegalArgumentException("config file needs impact.resource.name keys when impact.resource.type=" +
                RESOURCE_TYPE_TABLE);
          }
        } else       // for Field inside table
          if (RESOURCE_TYPE_FIELD_TABLE.equals(resourceType)) {
            if (resource != null && !resource.isEmpty()) {
              // expected: <tableName>:<fieldName>
              String[] vals = resource.split(":");
              String table = null;
              String field = null;
              if (vals.length >= 2) {
                table = vals[0].trim().isEmpty() ? null : vals[0].trim();
                field = vals[1].trim().isEmpty() ? null : vals[1].trim();
              }
              if (table != null && field != null) {
                ret.addAll(getSQLFieldTable(table, field));
              } else {
                throw new IllegalArgumentException("sql field must be specified as: <tableName>:<fieldName>");
              }
            } else {
              throw new IllegalArgumentException("config file needs impact.resource.name keys when impact.resource.type=" +
                  RESOURCE_TYPE_FIELD_TABLE);
            }
          } else if (RESOURCE_TYPE_FILE.equals(resourceType)) {
            if (program != null && resource != null && !resource.isEmpty()) {
              ret.addAll(getFile(program, resource));
            } else {
              throw new IllegalArgumentException("config file needs impact.program, impact.resource.name keys when impact.resource.type=" +
                  RESOURCE_TYPE_FILE);
            }
          } else if (RESOURCE_TYPE_DATASET.equals(resourceType)) {
            if (resource != null && !resource.isEmpty()) {
              // turns a "NAME(MEMBER)" dataset name into the "NAME|MEMBER" form of dsid
              String makedsid = makedsid(resource);
              // In the dataset form the step order follows the direction: forward runs sort the
              // earliest job step first.
              ret.addAll(getDSInJob(forward, VERTEX_DSNAME, "dsid", makedsid));
            } else {
              throw new IllegalArgumentException("config file needs impact.resource.name keys when impact.resource.type=" +
                  RESOURCE_TYPE_DATASET);
            }
          } else if (RESOURCE_TYPE_DALFILE.equals(resourceType)) {
            if (resource != null && !resource.isEmpty()) {
              // A record id known for this name skips the lookup by name in getDALFiles.
              String dalrid = resRids == null ? null : resRids.get(resource);
              ret.addAll(getDALFiles(resource, VERTEX_DAL_PROXY, dalrid));
            } else {
              throw new IllegalArgumentException("config file needs impact.resource.name keys when impact.resource.type=dal");
            }
          } else if (RESOURCE_TYPE_SCREEN.equals(resourceType)) {
            if (resource != null && !resource.isEmpty()) {
              String bmsProxyRid = resRids == null ? null : resRids.get(resource);
              ret.addAll(getScreens(resource, VERTEX_DAL_PROXY, bmsProxyRid));
            } else {
              throw new IllegalArgumentException("config file needs impact.resource.name keys when impact.resource.type=bmsproxy");
            }
          } else if (RESOURCE_TYPE_COBOLPROGRAM.equals(resourceType)) {
            if (resource != null && !resource.isEmpty()) {
              ret.addAll(getResource(VERTEX_PROGRAM, "name", resource));
            } else {
              throw new IllegalArgumentException("config file needs impact.resource.name keys when impact.resource.type=cobolprogram");
            }
          } else if (RESOURCE_TYPE_INCLUDE.equals(resourceType)) {
              if (resource != null && !resource.isEmpty()) {
                ret.addAll(getResource("Path", null, resource));
              } else {
                throw new IllegalArgumentException("config file needs impact.resource.name keys when impact.resource.type=include");
              }
           } else {
            throw new IllegalArgumentException("unhandled resource type: " + resourceType);
          }
        }
        // Returns after the whole resource loop; an empty resources list gives an empty result
        // without error.
        return ret;
      }// not a variable
      else {
        if (resources==null) 
          throw new IllegalArgumentException("config file needs impact.program, impact.resource.name keys when impact.resource.type=variable");
        if (program==null && varIds==null) {
          L.debug("search variable for all programs");
        }
        if (varIds == null) {
          for (String resource: resources)
          {
            ret.addAll(getVariable(expander, resource, program));
          }
          return ret;
        } else {
          ret.addAll(getVariable(expander, varIds));
          return ret;
        }
      }
  }

  /**
   * Example: "A.B(MEM)" becomes "A.B|MEM". A name without "(" or one that does not end in ")" is
   * returned unchanged; replace changes every parenthesis, not only the last pair.
   */
  private String makedsid(String resource) {
    if (resource.contains("(") && resource.endsWith(")")) {
      resource = resource.replace("(", "|");
      resource = resource.replace(")", "");
    }
    return resource;
  }

  private List<VertexValue> getResource(String proxyType, String property, String name) {
    List<VertexValue> ret = new LinkedList<VertexValue>();

    if (property==null) {
      property="name";
    }
    String query = "select @rid as prid from AD_FROM where AD_PROPERTY = ?";
    query = query.replace("AD_FROM", proxyType);
    query = query.replace("AD_PROPERTY", property);
    Iterable<OrientVertex> ible = runQuery(query, name);

    for (OrientVertex vertex : ible)
    {
      OrientVertex v = vertex.getProperty("prid");
      VertexValue vv = new VertexValue(v);
      ret.add(vv);
    }

    return ret;
  }

  /**
   * With a known record id, returns exactly that vertex with no query. Otherwise it queries
   * accMethVertex by name, turns each rid string into a vertex with getVertex, and returns all
   * matches.
   */
  private List<VertexValue> getDALFiles(String resource,String accMethVertex, String resourceRID)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();

    if (resourceRID == null)
    {
      String dalQuery = "select @RID.asString() as dalrid from AD_FROM where name = ?";
      dalQuery = dalQuery.replace("AD_FROM", accMethVertex);
      Iterable<Vertex> ible = runQuery(dalQuery, resource);

      for (Vertex v : ible)
      {
        String dalRid = v.getProperty("dalrid");
        OrientVertex dalV = (OrientVertex) dbg.getVertex(dalRid);
        VertexValue vv = new VertexValue(dalV);
        ret.add(vv);
      }

      return ret;

    }
    OrientVertex dsV = (OrientVertex) dbg.getVertex(resourceRID);
    VertexValue vv = new VertexValue(dsV);
    ret.add(vv);

    return ret;

  }

  /**
   * Returns the vertex for resourceRID; with no record id the result is an empty list, since no
   * lookup by name is made.
   */
  private List<VertexValue> getScreens(String resource,String accMethVertex, String resourceRID)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();

    if (resourceRID != null)
    {
      OrientVertex dsV = (OrientVertex) dbg.getVertex(resourceRID);
      VertexValue vv = new VertexValue(dsV);
      ret.add(vv);
    }

    return ret;
  }

  /**
   * Finds dataset vertices whose property equals name, together with the job step that uses each
   * one. $a holds the steps reached over MappedTo and then UsesDD into the dataset. The first
   * step's rid is kept as "stepVertexId" context, and rows are sorted by that step's ordinal in
   * the job, ascending when forward and descending otherwise. The job sid in jsid is projected but
   * not read here.
   */
  private List<VertexValue> getDSInJob(boolean forward, String proxyType, String property, String name)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();
    if (property==null) {
      property="name";
    }
    String q = "select @rid.asString() as drid, $a.in('" + Impact.STEPS + "').sid[0] as jsid, $a.@rid[0].asString() as steprid, $a.ordinalNumInJob[0] as stepPos from AD_FROM\n";
    q += " let $a = in('" + Impact.MAPPED_TO + "').in('" + Impact.USESDD + "') \n";
    q += " where AD_PROPERTY = ? order by stepPos AD_ORDER";
    q=q.replace("AD_FROM", proxyType);
    q=q.replace("AD_PROPERTY", property);
    q=q.replace("AD_ORDER", forward ? "ASC" : "DESC");


    Iterable<Vertex> ible = runQuery(q, name);
    for (Vertex v : ible)
    {
      String ridStr = v.getProperty("drid");
      OrientVertex dsV = (OrientVertex) dbg.getVertex(ridStr);
      VertexValue vv = new VertexValue(dsV);
      vv.addContext("stepVertexId", v.getProperty("steprid"));
      ret.add(vv);
    }

    return ret;
  }

  /**
   * Each table proxy with the given name is returned with SQL_TABLE_FORCE_EXPAND set to true in
   * its context.
   */
  private List<VertexValue> getSQLTable(String name)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();
    String query = "select @rid.asString() as trid from " + VERTEX_SQL_TABLE_PROXY + " where name = ?";
    Iterable<Vertex> ible = runQuery(query, name);

    for (Vertex v : ible)
    {
      String trid = v.getProperty("trid");
      OrientVertex tv = (OrientVertex) dbg.getVertex(trid);
      VertexValue vv = new VertexValue(tv);
      vv.addContext(SQL_TABLE_FORCE_EXPAND, true);
      ret.add(vv);
    }
    return ret;
  }

  /**
   * Wraps the vertex with the given record id in a one-element list.
   */
  private List<VertexValue> getProgramOrInclude(String prgOrIncludeRID)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();

    OrientVertex prgOrIncV = (OrientVertex) dbg.getVertex(prgOrIncludeRID);
    VertexValue vv = new VertexValue(prgOrIncV);
    ret.add(vv);

    return ret;
  }

  /**
   * The field name goes into the query text, escaped and put in by String.format inside the
   * in('FieldOf') filter, while the table name is bound as a parameter. Each matching field keeps
   * its table name in context, since the field proxy alone is looked up only through its table
   * here.
   */
  private List<VertexValue> getSQLFieldTable(String tableName, String fieldName) {
    List<VertexValue> ret = new LinkedList<VertexValue>();
    String query = "select in('FieldOf')[name='%s'].@rid.asString() as ftrid ";
    query = query + " from " + VERTEX_SQL_TABLE_PROXY + " where name = ?";
    query = String.format(query, escapeLiteral(fieldName));
    Iterable<Vertex> ible = runQuery(query, tableName);

    for (Vertex v : ible)
    {
      String ftrid = v.getProperty("ftrid");
      OrientVertex ftv = (OrientVertex) dbg.getVertex(ftrid);
      VertexValue vv = new VertexValue(ftv);
      vv.addContext(SQL_TABLE_NAME, tableName);
      ret.add(vv);
    }

    return ret;
  }

  /**
   * Starting from the program's HasS targets, follows UsesFile edges filtered by file name and
   * then ResourceLink edges, and collects the distinct proxy rids as one string per program row.
   */
  private List<VertexValue> getFile(String program, String file)
  {
    String proxiesQuery = "select set(out('" + Impact.HASS + "').out('UsesFile')[name = '%s'].out('ResourceLink').@rid).asString() as proxies from Program where name = ?";
    proxiesQuery= String.format(proxiesQuery, escapeLiteral(file));
   List<VertexValue> ret = new LinkedList<VertexValue>();

    Iterable<OrientVertex> ible = runQuery(proxiesQuery, program);

    for (OrientVertex v : ible)
    {
      String proxies = v.getProperty("proxies");

      // strip the surrounding brackets of the set's string form
      if (proxies.length() > 2) {
        proxies = proxies.substring(1, proxies.length() - 1);
        for (String proxyRid : proxies.split(", ")) {
          OrientVertex proxy = (OrientVertex) dbg.getVertex(proxyRid);
          VertexValue vv = new VertexValue(proxy);
          // Stores the whole query row, not the proxy, as the data-flow usage context.
          vv.addContext(RESOURCE_USAGE_FROM_DATA_FLOW, v);
          ret.add(vv);
        }
      }
    }
    return ret;
  }

  /**
   * Copies the first Metadata row into a new Properties object; with no row the result is empty.
   * prjName and prjAvatar are put as the raw property values, while prjVersion is converted with
   * toString.
   */
  private Properties getMetadata() {
    Properties p = new Properties();

    final String query = "select prjName, prjVersion, prjAvatar from Metadata";

    Iterable<OrientVertex> ible = runQuery(query, null);
    Iterator<OrientVertex> it = ible.iterator();
    if (it.hasNext()) {
      OrientVertex v = it.next();
      p.put("prjName", v.getProperty("prjName"));
      p.put("prjVersion", v.getProperty("prjVersion").toString());
      p.put("prjAvatar", v.getProperty("prjAvatar"));
    }

    return p;
  }

  /**
   * Finds variable vertices by name. With no program, every Variable with that name matches, and
   * each row brings its owning program from the first incoming HasV edge. With a program, the
   * program is found by name and its HasV targets are filtered by the variable name. Every match
   * goes through makeVarValue for its context.
   */
  private List<VertexValue> getVariable(NodeExpander expander, String var, String program)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();

    if (program==null) {
      String nameQuery = "select  $p.name as pname, $p.type as ptype, $p.asString() as prid, @rid.asString() as vrid from " + Impact.VERTEX_VARIABLE + " \n";
      nameQuery += "let $p = in('" + Impact.HASV + "').@rid[0] \n";
      nameQuery += " where name = ?";
      Iterable<OrientVertex> ible = runQuery(nameQuery, var);

      for (OrientVertex v : ible)
      {
        String prgRid = v.getProperty("prid");
        // Replaces program with the owning program of this row, so each result carries its own
        // program name.
        program = v.getProperty("pname");
        Integer pType = v.getProperty("ptype");
        OrientVertex varV = (OrientVertex) dbg.getVertex(v.getProperty("vrid"));
        VertexValue vv = makeVarValue(expander, dbg, program, pType, varV, prgRid);
        ret.add(vv);
      }
      return ret;
    }
    else {
      // The variable name is escaped and formatted into the text of the HasV filter, while the
      // program name is bound as a parameter.
      String query = "select @rid.asString() as prid, type as ptype, out('" + Impact.HASV + "')[name = " + "'%s']" +
          ".@rid.asString() as vrid from " + Impact.VERTEX_PROGRAM + " where name = ?";
      query= String.format(query, escapeLiteral(var));
      Iterable<OrientVertex> ible = runQuery(query, program);

      for (OrientVertex v : ible)
      {
        OrientVertex varV = (OrientVertex) dbg.getVertex(v.getProperty("vrid"));
        String prid = v.getProperty("prid");
        Integer ptype = v.getProperty("ptype");

        VertexValue vv = makeVarValue(expander, dbg, program, ptype, varV, prid);

        // Sets the same ancestor and parameter flags that makeVarValue sets on the same value; an
        // ancestor property that is absent fails on unboxing.
        if (((Integer) varV.getProperty("ancestor")).intValue()!=0) {  
          // must search the ancestor  
          vv.addContext(MUST_SEARCH_ANCESTOR, Boolean.TRUE);
        }
        
        if (expander.isParameter(varV)) {
          // set the context information that this variable is one of the subprogram
          vv.addContext("impactedInSubprogram", Boolean.TRUE);
        }
        
        ret.add(vv);
      }
    }
    return ret;
  }
  
  /**
   * Looks variables up by their sid values. String.format puts in the list's toString, so [12, 40]
   * gives "where sid in [12, 40]". An empty list gives "in []". Each row brings the owning program
   * from the first incoming HasV edge, as in the lookup by name without a program.
   */
  private List<VertexValue> getVariable(NodeExpander expander, List<Integer> varRidList)
  {
    List<VertexValue> ret = new LinkedList<VertexValue>();

    L.debug("start impact using variable ids");
    
    String varSidQuery = "select $p.name as pname, $p.type as ptype, $p.asString() as prid, @rid.asString() as vrid from " + Impact.VERTEX_VARIABLE + " \n";
    varSidQuery += "let $p = in('" + Impact.HASV + "').@rid[0] \n";
    varSidQuery += " where sid in %s";
    varSidQuery = String.format(varSidQuery, varRidList);
    Iterable<OrientVertex> varSidIble = runQuery(varSidQuery);

    for (OrientVertex v : varSidIble)
    {
      String prgRid = v.getProperty("prid");
      String program = v.getProperty("pname");
      Integer pType = v.getProperty("ptype");
      OrientVertex varV = (OrientVertex) dbg.getVertex(v.getProperty("vrid"));
      VertexValue vv = makeVarValue(expander, dbg, program, pType, varV, prgRid);
      ret.add(vv);
    }
    return ret;
  }

  /**
   * Wraps a variable vertex as a start value whose impacted range covers the whole variable:
   * offset 0 and the variable's full size. It also records its memory offset and its owning
   * program's name, type and rid, along with its sid. A non-zero ancestor marks that the ancestor
   * must be searched, and the top-level parent name is stored, null if there is none. Variables
   * that the expander reports as parameters are flagged as impacted in a subprogram.
   */
  public static VertexValue makeVarValue(NodeExpander expander, OrientExtendedGraph odbg, String program, Integer pType, OrientVertex varV, String prgRid)
  {
    VertexValue vv = new VertexValue(varV);
    vv.addContext(IMPACTED_OFFSET, 0);
    vv.addContext(IMPACTED_SIZE, varV.getProperty(VARIABLE_SIZE));
    vv.addContext(VARIABLE_MEMOFFSET, varV.getProperty(VARIABLE_MEMOFFSET));
    vv.addContext(PROGRAM_NAME, program);
    vv.addContext("prg type id", pType);
    vv.addContext("prog_vertex_id", prgRid);
    vv.addContext("var_sid", varV.getProperty("sid"));

    if (((Integer) varV.getProperty("ancestor")).intValue()!=0) {
      // must search the ancestor
      vv.addContext(MUST_SEARCH_ANCESTOR, Boolean.TRUE);
    }
    
    String firstParentName = getFirstParentName(odbg, varV);
    vv.addContext(FIRST_PARENT_NAME, firstParentName);
    
    if (expander.isParameter(varV)) {
      // set the context information that this variable is one of the subprogram
      vv.addContext("impactedInSubprogram", Boolean.TRUE);
    }
    return vv;
  }

  /**
   * Walks ChildOf edges outward from the variable and returns the name of the first vertex reached
   * whose ancestor is 0. Returns null when the variable's own ancestor is 0 or when no such vertex
   * is found; the second case is logged as a warning.
   */
  public static String getFirstParentName(OrientExtendedGraph odbg, Vertex varV)
  {
    Integer ancestorId = (Integer) varV.getProperty("ancestor");
    if (ancestorId > 0) {
      String query = "select name from ( traverse out('" + Impact.CHILD_OF + "') from AD_FROM ) where ancestor = 0";
      // The vertex id is put into the text as the traversal's FROM target, since this query binds
      // no parameters.
      query = query.replace("AD_FROM", varV.getId().toString());
      OCommandSQL osql = new OCommandSQL(query);

      Iterable<OrientElement> ret = odbg.command(osql).execute();

      Iterator<OrientElement> resIt = ret.iterator();
      if (resIt.hasNext()) {
        OrientElement v = resIt.next();
        return v.getProperty("name");
      }
      else {
        L.warn("not found ancestor having id " + ancestorId);
      }
    }

    return null;
  }


  /**
   * Writes one line to writer; an IOException is logged and not rethrown.
   */
  private final void write(final String str)
  {
    try
    {
      writer.write(str + "\n");
    }
    catch (IOException ex)
    {
      L.error("while writting data: ", ex);
    }
  }

  /**
   * Escapes a value for a single-quoted SQL literal. Backslashes are doubled before quotes are
   * escaped, because the reverse order would double the backslash just added for a quote. Example:
   * a\b'c becomes a\\b\'c. A null value stays null.
   */
  private static String escapeLiteral(String value)
  {
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  /**
   * Runs query on the graph with params bound in order to its "?" placeholders. The caller chooses
   * the element type of the result, and the cast is unchecked.
   */
  @SuppressWarnings("unchecked")
  public <T> Iterable<T> runQuery(String query, String... params)
  {
    OCommandSQL osql = new OCommandSQL(query);
    
    return (Iterable<T>) dbg.command(osql).execute((Object[])params);
  }
  
  @SuppressWarnings("unchecked")
  private Set<String> getExcludedIds(HashMap<String, List<?>> excludedRes) {
    final Set<String> excludedIds = new HashSet<String>();  	  
    
    
      // datasets
      if ((excludedRes.get("dataset") != null))
      {
    	  for(Map<String, String> dataset : (ArrayList<Map<String, String>>) excludedRes.get("dataset"))
    	  {
          String datasetQuery = "select @RID.asString() as drid from "+VERTEX_DSNAME+" where dsid = ?";
          Iterable<OrientVertex> ible = runQuery(datasetQuery, dataset.get("dataset"));
          for (OrientVertex v : ible)
          {
             excludedIds.add(v.getProperty("drid"));
          }
        }
      }
      // dalfiles
      if ((excludedRes.get("dalfile") != null))
      {
        for(Map<String, String> dalfile : (ArrayList<Map<String, String>>) excludedRes.get("dalfile"))
        {
          String dalfileQuery = "select @RID.asString() as dalrid from "+VERTEX_DAL_PROXY+" where name = ?";
          Iterable<OrientVertex> ible = runQuery(dalfileQuery, dalfile.get("dalfile"));
          for (OrientVertex v : ible)
          {
             excludedIds.add(v.getProperty("dalrid"));
          }
        }
      }
      // sqltables
      if ((excludedRes.get("sqltable") != null))
      {
        for(Map<String, String> sqltable : (ArrayList<Map<String, String>>) excludedRes.get("sqltable"))
        {  
          String sqltableQuery = "select @RID.asString() as trid from "+VERTEX_SQL_TABLE_PROXY+" where name = ?";
          Iterable<OrientVertex> ible = runQuery(sqltableQuery, sqltable.get("sqltable"));
          for (OrientVertex v : ible)
          {
            excludedIds.add(v.getProperty("trid"));
          }
        }  
      }
      // sqlfields
      if ((excludedRes.get("sqlfield") != null))
      {
        for(Map<String, String> sqlfield : (ArrayList<Map<String, String>>) excludedRes.get("sqlfield"))
        {
          // The field name and table name are bound in that order, matching name and tableName.
          String sqlfieldQuery = "select @RID.asString() as frid from "+VERTEX_SQL_FIELD_PROXY+" where name =? and tableName =?";
          Iterable<OrientVertex> ible = runQuery(sqlfieldQuery, sqlfield.get("sqlfield"), sqlfield.get("sqltable"));
          for (OrientVertex v : ible)
          {
             excludedIds.add(v.getProperty("frid"));
          }
        }
      }
      // variables
      if ((excludedRes.get(Impact.RESOURCE_TYPE_VARIABLE) != null))
      {
        for(Map<String, String> variable : (ArrayList<Map<String, String>>) excludedRes.get(Impact.RESOURCE_TYPE_VARIABLE))
        {
          Iterable<OrientVertex> ible = null;
          
          if (!variable.get("program").isEmpty()) 
          {
            if (!variable.get("forefather").isEmpty()) 
            {
              // Starts from variables of that name owned through the first HasV edge by the named
              // program, traverses ChildOf outward and keeps every vertex named as the forefather.
              // The traversal includes the start vertices themselves.
              String variableQuery = "select @rid.asString() as rid from ( traverse out('"+CHILD_OF+"')  from (select @rid from "+VERTEX_VARIABLE+" where in('"+HASV+"')[0].name='%s' and name='%s' )) where name='%s'"; 
                                 
              variableQuery = String.format(variableQuery, escapeLiteral(variable.get("program")), escapeLiteral(variable.get(Impact.RESOURCE_TYPE_VARIABLE)), escapeLiteral(variable.get("forefather")));
              
              ible = runQuery(variableQuery);
              for (OrientVertex vertex : ible)
              {
                excludedIds.add(vertex.getProperty("rid"));             
              }
            } else
            {
              // Without a forefather, takes the named variable directly from the program's HasV
              // targets. A null rid is skipped, as when no variable matches the name.
              String variableQuery = "select out('"+HASV+"')[name='"+escapeLiteral(variable.get(Impact.RESOURCE_TYPE_VARIABLE))+"'";
              variableQuery += "].@RID.asString() as prid from "+VERTEX_PROGRAM+" where name=?" ;
              ible = runQuery(variableQuery, variable.get("program"));
              for (OrientVertex vertex : ible)
              {
                String record=vertex.getProperty("prid");
                if(record!=null)excludedIds.add(record);             
              }
            }
          }
          else
          {
            if (!variable.get("forefather").isEmpty()) 
            {
              // Same as the program case above, but starts from variables of that name in every
              // program.
              String variableQuery =  "select  @rid.asString() as vrid from ( traverse out('"+CHILD_OF+"')  from (select @rid from "+VERTEX_VARIABLE+" where name='%s' ))  where name='%s'";
              variableQuery = String.format(variableQuery, escapeLiteral(variable.get(Impact.RESOURCE_TYPE_VARIABLE)), escapeLiteral(variable.get("forefather")));
              ible = runQuery(variableQuery);
              for (OrientVertex vertex : ible)
              {
                excludedIds.add(vertex.getProperty("vrid"));             
              }
            } else
            {
              String variableQuery = "select @RID.asString() as vrid from "+VERTEX_VARIABLE+" where name=?" ;
              ible = runQuery(variableQuery,variable.get(Impact.RESOURCE_TYPE_VARIABLE));
              for (OrientVertex vertex : ible)
              {
                excludedIds.add(vertex.getProperty("vrid"));             
              } 
            }
          }
        }
      }
      // bmsproxy
      if ((excludedRes.get("bmsproxy") != null))
      {
        for(Map<String, String> bmsproxy : (ArrayList<Map<String, String>>) excludedRes.get("bmsproxy"))
        {  
          String bmsproxyQuery = "select @RID.asString() as trid from "+VERTEX_BMS_PROXY+" where name = ?";
          Iterable<OrientVertex> ible;
          // With a mapset, the query is extended with a second placeholder and both values are
          // bound; otherwise only the name is matched.
          if (bmsproxy.get("mapset") != null) {
            bmsproxyQuery += " and mapSet = ?";
            ible = runQuery(bmsproxyQuery, bmsproxy.get("bmsproxy"), bmsproxy.get("mapset"));
          } else {
            ible = runQuery(bmsproxyQuery, bmsproxy.get("bmsproxy"));
          }
          for (OrientVertex v : ible)
          {
            excludedIds.add(v.getProperty("trid"));
          }
        }
      }
      
    return excludedIds;
  }

}
