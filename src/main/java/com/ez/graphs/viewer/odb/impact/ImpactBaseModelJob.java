/*
 * Runs an impact analysis as an Eclipse job and then hands its results to a report analysis. run
 * passes the monitor through processInputs to impact. impact first creates the impact graph
 * (disk-backed by default, or in memory) and an OrientDB connection, then runs Impact.doImpact
 * with inputs read from the analysis context. Unless the run was cancelled without keeping partial
 * data, it walks the paths from each start node into a ReportInfo and passes that info, the graph
 * and the inputs to the first impact-model analysis type's implementor. The graph and the
 * connection can each be created only once per job instance.
 */
package com.ez.graphs.viewer.odb.impact;

import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.Activator;
import com.ez.graphs.viewer.odb.analysis.wizard.ExcludedResourcesFromImpactGraph;
import com.ez.graphs.viewer.odb.impact.model.INodeExpander;
import com.ez.graphs.viewer.odb.impact.model.IStopTest;
import com.ez.graphs.viewer.odb.impact.model.Impact;
import com.ez.graphs.viewer.odb.impact.model.ImpactGraph;
import com.ez.graphs.viewer.odb.impact.model.Link;
import com.ez.graphs.viewer.odb.impact.model.MGUtil;
import com.ez.graphs.viewer.odb.impact.model.Node;
import com.ez.graphs.viewer.odb.impact.model.PathHandler;
import com.ez.graphs.viewer.odb.impact.model.disk.DiskGraph;
import com.ez.graphs.viewer.odb.impact.model.mem.MemGraph;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.internal.analysis.config.inputs.ImpactModelObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.preferences.Utils;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImpactBaseModelJob extends AbstractAnalysisJob
{
    public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00A9 Copyright Acme Software 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
    private static final Logger L = LoggerFactory.getLogger(ImpactBaseModelJob.class);

    /**
     * Set once by createImpactGraph. makePaths walks it, and it is handed to the report as
     * impact_graph.
     */
    private ImpactGraph ig;
    /**
     * For a disk graph, this is the ig folder inside a per-run temporary folder. It stays null for
     * an in-memory graph, so the report then receives no graph folder.
     */
    private File dbFile = null;
    /**
     * Read from the analysis context when a disk graph is reopened and reset to null for a fresh
     * one. It is passed on to doImpact.
     */
    private Properties metadata = null;
    /**
     * Writer for impact-results.imx. It is opened only through setImpactResultsFile and stays null
     * for an in-memory graph or when opening the file fails.
     */
    private PrintWriter impactResPW = null;

    /**
     * Database graph instance.
     */
    protected OrientBaseGraph dbg;

    /**
     * Environment used for the connection to the database.
     */
    protected Properties env;

    /**
     * @param name
     *            the job name to be used for UI purposes
     */
    public ImpactBaseModelJob(String name)
    {
        super(name);
    }

    /**
     * Constructor; the job name is taken from the messages.
     *
     * @param id
     */
    public ImpactBaseModelJob(EZEntityID id)
    {
        super(Messages.getString(ImpactBaseModelJob.class, "jobname"));
    }

    @Override
    public GraphInfo getGraphInfo()
    {
        return null;
    }

    public void buildComponents(Composite parent)
    {

    }

    public void init()
    {
    }

    public void markAsDirty()
    {
    }

    public boolean isDirty()
    {
        // markAsDirty records nothing, so this always reports clean.
        return false;
    }

    protected IStatus run(IProgressMonitor monitor)
    {
        // All 100 ticks go to processInputs, which splits them further.
        SubMonitor pmonitor = SubMonitor.convert(monitor, 100);

        pmonitor.setTaskName(Messages.getString(ImpactBaseModelJob.class, "collectingData.taskName"));

        L.debug("start impact analysis {} ", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));

        return processInputs(pmonitor.newChild(100));
    }

    private IStatus processInputs(IProgressMonitor pmonitor)
    {
        SubMonitor monitor = SubMonitor.convert(pmonitor, 300);

        monitor.setTaskName(Messages.getString(ImpactBaseModelJob.class, "compute.taskName"));

        // This is the same object that createOrientGraph later stores in the env field.
        Properties env = (Properties) analysis.getContextValue("env");
        IStatus status = Status.OK_STATUS;
        try
        {
            impact(env, monitor.newChild(300));
        }
        catch (IOException e)
        {
            L.error("while generating model", e);
            // Only an IOException becomes an error status; any other exception thrown by impact
            // propagates out of the job.
            status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.getString(ImpactBaseModelJob.class, "compute.error"), e);
        }
        finally
        {
            // the impact results file is closed also when the impact fails
            if (impactResPW != null)
                impactResPW.close();
        }
        // Marks any unused ticks as done, so the parent monitor completes after an early failure.
        monitor.setWorkRemaining(0);
        return status;
    }

    private void impact(final Properties env, IProgressMonitor pmonitor) throws IOException
    {
        SubMonitor monitor = SubMonitor.convert(pmonitor, 200);

        // The disk graph is the default; only the system property impactOnDisk=false selects the
        // in-memory graph.
        boolean onDisk = Boolean.parseBoolean(System.getProperty("impactOnDisk", "true"));

        // This must run before anything that reads impactResPW, because for a new disk graph it
        // opens that writer through createDBFile. The argument passed here is the field's value
        // before that happens, but DiskGraph is built from the field after it is set.
        ImpactGraph ig = createImpactGraph(onDisk, false, null, impactResPW);
        // Sets dbg, which ReportInfo and ReportPathHandler need further down.
        OrientExtendedGraph graph = createOrientGraph(env);

        String outFile = env.getProperty("impact.outFile");
        Writer out = null;
        // Without impact.outFile, out stays null and Impact receives no writer.
        if (outFile != null)
            out = new BufferedWriter(new FileWriter(outFile));

        List<String> resources = analysis.getContextListValue("resource_name_key");
        // Unboxing requires both "max cycles" and "direction" to be present in the context; a
        // missing value throws NullPointerException.
        int maxLvl = (Integer) analysis.getContextValue("max cycles");
        boolean forward = (Boolean) analysis.getContextValue("direction");
        String program = (String) analysis.getContextValue("program");
        String resType = (String) analysis.getContextValue("res_type");
        List<Integer> varIds = analysis.getContextListValue("var_ids_key");
        Map<String, String> dalRes = (Map) analysis.getContextValue("dal_ids_key");
        Map<String, String> bmsProxyRes = (Map) analysis.getContextValue("bmsproxy_ids_key");

        // When both maps are present, the dal_ids_key map takes precedence; with neither, resRids
        // stays null.
        Map<String, String> resRids = null;
        if (dalRes != null)
        {
            resRids = dalRes;
        }
        else if (bmsProxyRes != null)
        {
            resRids = bmsProxyRes;
        }

        String filePath = (String) analysis.getContextValue("excludeResFromFile");

        // Stays null when no exclusion file was chosen, and is passed as null to both doImpact and
        // the report.
        HashMap<String, List<?>> excludedRes = null;
        if (filePath != null)
        {
            excludedRes = ExcludedResourcesFromImpactGraph.readExcludedResFromFile(filePath);
        }

        // Compute
        Impact i = new Impact(graph, out);
        // The returned flag asks for a report even after cancellation. The expander reads edges
        // forward or backward according to the direction flag.
        boolean ignoreCancel = i.doImpact(ig, new ToDSExpander(graph, forward), forward, maxLvl, resType, resources, program, varIds,
                resRids, false, dbFile, excludedRes, metadata, monitor.newChild(100));

        boolean canceled = monitor.isCanceled();
        // Example: if the job was cancelled and ignoreCancel is false, no report is built; if
        // ignoreCancel is true, the report is still built, with partialData set to true.
        boolean continueWithReport = ignoreCancel || !canceled;

        if (continueWithReport)
        {
            ImpactModelObjectType impObj = new ImpactModelObjectType();
            List<EZAnalysisType> anTypeList = EZWorkspace.getInstance().getSpecificAnalysisType(impObj);

            // Only the first analysis type registered for the impact-model object type is used.
            if (anTypeList != null)
            {
                // get an analysis type from impact
                EZAnalysisType anType = anTypeList.get(0);

                // get the analysis implementor
                EZAnalysis analysisRep = anType.getImplementorInstance();

                // build the report info
                ReportInfo reportInfo = new ReportInfo(dbg);

                // While makePaths walks the graph, the handler collects each path into reportInfo.
                PathHandler ph = new ReportPathHandler(dbg, ig, reportInfo, forward);

                // Each start node is walked separately, each with its own child monitor.
                for (com.ez.graphs.viewer.odb.impact.model.Node n : ig.getStartNodes())
                    makePaths(n.getId(), forward, ph, continueWithReport, monitor.newChild(100));

                analysisRep.addContextValue("showResults", Boolean.TRUE);

                // here we will put the objects from the current context into the analysis context

                ProjectInfo ezsourcePrj = (ProjectInfo) analysis.getContextValue("PROJECT_INFO");

                analysisRep.addContextValue("PROJECT_INFO", ezsourcePrj);

                analysisRep.addContextValue("input_project_names", ezsourcePrj.getName());

                analysisRep.setInputs(analysis.getContextListValue("input_list"));

                // buildInfo is called only after every start node's paths have been collected, so
                // the report sees all of them.
                analysisRep.addContextValue("REPORT_INFO", reportInfo.buildInfo());

                analysisRep.addContextValue("forward", forward);

                analysisRep.addContextValue("res_type", resType);

                // Lets the report know whether its data may be incomplete because of a
                // cancellation.
                analysisRep.addContextValue("partialData", ignoreCancel);

                analysisRep.addContextValue("max cycles", maxLvl);

                analysisRep.addContextValue("excludedResources", excludedRes);

                // The resource names are stored under a key that matches the resource type. Any
                // other type adds no extra key.
                if ("variable".equalsIgnoreCase(resType))
                {
                    analysisRep.addContextValue("variableName",
                            analysis.getContextValue("resource_name_key"));
                }
                else if ("dataset".equalsIgnoreCase(resType))
                {
                    analysisRep.addContextValue("dataset", analysis.getContextValue("resource_name_key"));
                }
                else if ("sqlField".equalsIgnoreCase(resType))
                {
                    analysisRep.addContextValue("sqlField", analysis.getContextValue("resource_name_key"));
                }

                // The cast requires the running analysis to be an ImpactBaseModelAnalysis.
                ImpactBaseModelAnalysis ibma = (ImpactBaseModelAnalysis) analysis;

                analysisRep.addContextValue("analysis_hash_key", ibma.hash(ibma.toString()));

                analysisRep.addContextValue("impact_graph", ig);
                // Gives the report the per-run inst- folder, or null for an in-memory graph.
                analysisRep.addContextValue(com.ez.graphs.viewer.odb.utils.Utils.IMPACT_GRAPH_FOLDER, dbFile == null ? null : dbFile.getParentFile());

                analysisRep.execute();

            }
        }
        // close the impact results file if it was opened
        if (impactResPW != null)
            impactResPW.close();
        else
        {
            L.info("the impact-results.imx wasn't created for this impact graph.");
        }
    }

    /**
     * Walks unique depth-first paths from one start node and feeds them to the handler. At
     * variable nodes, edges are pruned by offset overlap.
     */
    private void makePaths(Long firstNodeLong, final boolean forward, PathHandler ph, boolean continueWithReport, IProgressMonitor pmonitor)
    {
        SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
        List<Long> startList = new ArrayList<Long>();
        startList.add(firstNodeLong);

        INodeExpander expOffs = new INodeExpander()
        {
            @Override
            public List<Pair<Long, Set<String>>> expand(ImpactGraph ig, boolean forward, Link startEdge, Node toExpand, Set<String> orids)
            {
                // Forward walks follow outgoing variable-level edges; backward walks follow
                // incoming ones.
                List<Long> nextEdges = forward ? toExpand.out(ImpactGraph.VARIABLE_LEVEL) : toExpand.in(ImpactGraph.VARIABLE_LEVEL);
                // Filtering applies only when the node was reached over an edge that carries
                // impact info and the node is a Variable. Otherwise every edge is followed.
                if ((startEdge != null) && (startEdge.info("impact") != null) && ("Variable".equals(toExpand.value().getVertexClass())))
                {
                    Map<String, String> soffMap = (Map) startEdge.info("impact");
                    List<Pair<Long, Set<String>>> rs = new ArrayList<Pair<Long, Set<String>>>();
                    for (long lId : nextEdges)
                    {
                        Link link = ig.getLink(lId);

                        Map<String, String> offMap = (Map) link.info("impact");
                        Set<String> filteredOrids = new HashSet<String>();
                        // keep the targets whose offset ranges overlap the ranges of the incoming edge
                        for (String ckey : orids)
                        {
                            // For each key still carried by the path, fields 2 and 3 of the
                            // incoming edge's value give a start and a count. Example: 10 and 3
                            // give {11, 12, 13}.
                            String[] cim = soffMap.get(ckey).split(",");
                            List<Integer> clist = new ArrayList<Integer>();
                            for (int i = 1; i <= Integer.valueOf(cim[3]).intValue(); i++)
                                clist.add(Integer.valueOf(Integer.valueOf(cim[2]).intValue() + i));
                            for (String key : offMap.keySet())
                            {
                                // Outgoing values use fields 0 and 1 instead. Example: "12,4"
                                // gives {13, 14, 15, 16}, which overlaps {11, 12, 13} at 13, so
                                // that key is kept. A count of 0 gives an empty list that never
                                // overlaps.
                                String[] im = offMap.get(key).split(",");
                                List<Integer> list = new ArrayList<Integer>();
                                for (int i = 1; i <= Integer.valueOf(im[1]).intValue(); i++)
                                    list.add(Integer.valueOf(Integer.valueOf(im[0]).intValue() + i));
                                if (!Collections.disjoint(clist, list))
                                    filteredOrids.add(key);
                            }
                        }
                        // An edge with no overlapping key is dropped, so the path cannot continue
                        // along it.
                        if (!filteredOrids.isEmpty())
                            rs.add(new Pair<Long, Set<String>>(lId, filteredOrids));
                    }
                    return rs;
                }
                List<Pair<Long, Set<String>>> ret = new ArrayList<Pair<Long, Set<String>>>();
                for (long lId : nextEdges)
                {
                    Link link = ig.getLink(lId);
                    Map<String, String> soffMap = (Map) link.info("impact");
                    // Every key of the edge is carried on, or null when the edge has no impact
                    // info.
                    ret.add(new Pair<Long, Set<String>>(lId, soffMap != null ? soffMap.keySet() : null));
                }
                return ret;
            }
        };

        // Never stops at a node, and answers true to handlePathOnNoExpand.
        IStopTest stopTester = new IStopTest()
        {
            @Override
            public boolean shouldStop(Node node)
            {
                return false;
            }

            @Override
            public boolean handlePathOnNoExpand()
            {
                return true;
            }
        };

        // The uniquePathDepthFirst call always runs over the ig field, which createImpactGraph
        // must have set first.
        MGUtil.uniquePathDepthFirst(startList, ig, true, ph, null, 1, stopTester, expOffs, null, null, continueWithReport, monitor.newChild(100));
    }

    /**
     * Builds temp/ig/inst-<suffix>/ and returns its ig child as the graph folder.
     * impact-results.imx is opened next to that child.
     */
    protected File createDBFile()
    {
        File dbFile = null;

        String temp = Utils.getTemporaryFolder();
        String impResFileName = null;

        try
        {
            File base = new File(temp, "ig");
            base.mkdirs();
            // createTempFile guarantees a unique name. The file is then deleted and recreated as a
            // directory, so parallel runs get separate folders. The suffix is the negated current
            // time in milliseconds.
            File f = File.createTempFile("inst-", Long.toString(-System.currentTimeMillis()), base);

            f.delete();
            f.mkdirs();
            dbFile = new File(f, "ig");
            impResFileName = f.getAbsolutePath() + File.separator + "impact-results.imx";
        }
        catch (Exception e)
        {
            L.error("could not create temporary file in " + temp, e);
            // Any failure while creating the folders ends graph creation with an
            // IllegalStateException.
            throw new IllegalStateException("could not create necessary temporary folders in " + temp, e);
        }

        // The results file is opened only after its folder exists.
        setImpactResultsFile(impResFileName);

        return dbFile;
    }

    protected void setImpactResultsFile(String impResFileName)
    {
        try
        {
            // On failure, impactResPW keeps its previous value, null on the first call, and the
            // run continues without a results file.
            impactResPW = new PrintWriter(new FileWriter(impResFileName));
        }
        catch (IOException ex)
        {
            System.out.println("ioex when opening impact-results.imx file");
            L.warn("ioex when opening impact-results.imx file", ex);
        }
    }

    /**
     * Create and install a new impact graph instance.
     *
     * @param onDisk
     *            true if disk(orientdb) graph, false if in memory graph
     * @param loadFromDisk
     *            if true, the graph is reopened from the existing temporary folder
     * @return the new allocated instance, after creation the instance is assigned to the private graph field.
     */
    public ImpactGraph createImpactGraph(boolean onDisk, boolean loadFromDisk, String modelFile, PrintWriter impactResPW)
    {
        // The disk_count counter is shared through the analysis context and is incremented on
        // every call, even when the call then throws.
        AtomicInteger diskCount = (AtomicInteger) analysis.getContextValue("disk_count");
        if (diskCount == null)
        {
            diskCount = new AtomicInteger();
            diskCount.set(0);
            analysis.addContextValue("disk_count", diskCount);
        }
        diskCount.incrementAndGet();

        // Checked after the counter has been incremented.
        if (this.ig != null)
            throw new IllegalStateException("impact graph already instantiated");

        if (onDisk)
        {
            // Reopening takes both the metadata and the folder from the context, so an earlier run
            // must have stored "metadata" and "tempfile".
            if (loadFromDisk)
            {
                // get meta info
                metadata = (Properties) analysis.getContextValue("metadata");

                try
                {
                    File f = (File) analysis.getContextValue("tempfile");

                    dbFile = new File(f, "ig");

                }
                catch (Exception e)
                {
                    // A tempfile value that is not a File ends here as an IllegalStateException.
                    throw new IllegalStateException("could not continue without necessary temporary folders", e);
                }
            }
            else
            {
                metadata = null;
                dbFile = createDBFile();
            }
            // DiskGraph receives the impactResPW field, not the parameter. For a fresh graph,
            // createDBFile has just set that field.
            this.ig = new DiskGraph(loadFromDisk, dbFile, this.impactResPW);
        }
        else
        {
            // An in-memory graph creates no folder and leaves impactResPW unopened.
            this.ig = new MemGraph();

        }
        return this.ig;
    }

    /**
     * Create an instance of an orientdb database connection.
     */
    public OrientExtendedGraph createOrientGraph(Properties env)
    {
        // Only one connection is allowed per job; a second call throws.
        if (this.dbg != null)
            throw new IllegalStateException("graph already instantiated");

        // The non-transactional graph is obtained through ConnectionUtils from the given
        // environment.
        this.dbg = ConnectionUtils.getNoTxGraph(env);

        this.env = env;

        return this.dbg;
    }
}
