// Stand-in for the EZ Source client's graph-database collector of the selection pages: collect() opens a graph on the
// project's database, runs the subclass's doCollect (which pages through its query with setPartialQuery/getResults)
// and releases the graph; getAvailableImages() then gives the type filters of what was found.
package com.ez.gdb.core.collectors;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.utils.ConnectionUtils;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientElement;
import com.tinkerpop.blueprints.impls.orient.OrientExtendedGraph;

public abstract class ODBAbstractCollector {

	private static final Logger L = LoggerFactory.getLogger(ODBAbstractCollector.class);

	/** rows per query page */
	public static final int LIMIT = 1000;

	private String partialQuery;
	private OrientExtendedGraph graph;

	/**
	 * Collects the project's resources of this collector's kind: a list of BaseResourceInput4GUI entries.
	 *
	 * @param useFilters whether the page's filters apply
	 * @param apps the applications to restrict to, or null for all
	 */
	@SuppressWarnings("rawtypes")
	public List collect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor monitor) throws Exception {
		Properties env = ConnectionUtils.getODBSettings(prjName);
		graph = setODBConnection(env);
		try {
			List resources = doCollect(useFilters, apps, prjName, monitor);
			L.debug("{} collected {} resources of {}", getClass().getSimpleName(), resources == null ? 0 : resources.size(), prjName);
			return resources;
		} finally {
			if (graph instanceof OrientBaseGraph) {
				ConnectionUtils.releaseGraph((OrientBaseGraph) graph, env);
			}
			graph = null;
		}
	}

	@SuppressWarnings("rawtypes")
	protected abstract List doCollect(boolean useFilters, Set<String> apps, String prjName, IProgressMonitor monitor)
			throws Exception;

	/** the type filters of the resources last collected, or null */
	public abstract List<ImageObj4Wizard> getAvailableImages();

	/** opens the graph the queries run on */
	public OrientExtendedGraph setODBConnection(Properties env) {
		return ConnectionUtils.getNoTxGraph(env);
	}

	public void setPartialQuery(String partialQuery) {
		this.partialQuery = partialQuery;
	}

	/** runs the last query set by setPartialQuery on the project's graph */
	@SuppressWarnings("unchecked")
	public Iterable<OrientElement> getResults() {
		if (graph == null) {
			throw new IllegalStateException("no graph: collect() opens one");
		}
		L.trace("query: {}", partialQuery);
		return (Iterable<OrientElement>) graph.command(new OCommandSQL(partialQuery)).execute();
	}
}
