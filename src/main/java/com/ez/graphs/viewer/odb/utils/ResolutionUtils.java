/*
 * Rewrites a project's graph database so that a dynamic call statement points at the programs
 * named by a resolution, and keeps the resolution journal in step. applyResolution and
 * reassignResolution open a transactional graph from the project's settings, find the statement
 * vertex, and let doApplyResolution replace the statement's program usages, program calls and
 * actual parameter links. Only after that do they record the change through ResolutionsProxy, and
 * they release the graph in a finally block. Their integer results share one scheme: 0 success, 1
 * journal lock conflict, 3 statement not found, 100 other failures, and 50 in applyResolution for
 * other journal errors. The database step commits in several stages, then rebuilds PGMContext
 * links and deletes proxies and contexts that lost their references.
 */
package com.ez.graphs.viewer.odb.utils;

import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.graphs.viewer.odb.Activator;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.impact.model.ResourceTypes;
import com.ez.graphs.viewer.odb.ui.DynamicCallContent;
import com.ez.internal.analysis.config.inputs.EZSourceDynamicCall;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.LogUtil;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.ez.mainframe.generator.EZObjectTypeGeneratorForMainframe;
import com.ez.mainframe.model.ProgramType;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.StatementNode;
import com.ez.mainframe.override.resolutions.ResolutionException;
import com.ez.mainframe.override.resolutions.ResolutionsProxy;
import com.ez.mainframe.override.resolutions.model.JournalEntry;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.ez.mainframe.override.resolutions.model.UserAssistedResolution;
import com.ez.mainframe.override.resolutions.model.ValuesTriplet;
import com.ez.workspace.model.segments.EZSourceMainframeNodeIdSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.CloseableIterable;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientEdge;
import com.tinkerpop.blueprints.impls.orient.OrientElement;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support for dynamic solving resolution handling.
 */
public class ResolutionUtils {

	public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of Example Vendor\n"+
            "5737-B16\n"+
            "\u00A9 Copyright Example Vendor 2003, 2019.\n"+
            "US Government Users Restricted Rights - Use, duplication or disclosure\n"+
            "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	
	private static final Logger L = LoggerFactory.getLogger(ResolutionUtils.class);

	/**
	 * Apply a resolution to the repository. If <code>stmtId</code> is null, will try to get the statement based on the resolution information(which at this point is the dynamic call). 
	 * If the statement exists, data will be deleted and reapplied with new
	 * information, then journal file will be updated with the new resolution.
	 */
	public static int applyResolution(ProjectInfo pInfo, String stmtId, final Resolution toApply, String prgType,
	   final boolean saveResolution, IProgressMonitor pmonitor) {
		SubMonitor monitor = SubMonitor.convert(pmonitor, 200);
		// Starts at 100 so that a Throwable caught below returns a generic failure unless a more
		// specific code was set before it was thrown.
		int ok = 100;
		// The graph comes from the project's database settings and is released in the finally
		// block on every path, including early returns.
		final Properties env = ConnectionUtils.getODBSettings(pInfo.getName());
		OrientBaseGraph graph = ConnectionUtils.getTxGraph(env);
		try {
			Vertex stmt = null;
			// With no vertex id, the statement is found from the resolution's own source position
			// and owning program, using the program type given here.
			if (stmtId == null) {
				stmt = getStatementForResolution(graph, toApply, prgType);
			} else {
				stmt = graph.getVertex(stmtId);
			}
			if (stmt == null) {
				// When the statement was looked up by position, stmtId is null and the log shows
				// null.
				L.error("statement with vertex ID {} does not exist in database", stmtId);
				ok = 3;
			} else {
				// The journal is touched only after the database change succeeded, so a failed
				// database step never leaves a journal entry without matching graph data.
				if (doApplyResolution(graph, stmt, toApply, monitor.newChild(100))) {
					Vertex prgV = getProgramForStatement(stmt);
					// A program vertex without a "sid" property gives a null program id to the
					// journal call.
					Object sid = prgV.getProperty("sid");
					String prgId = null;
					if (sid != null) {
						prgId = sid.toString();
					}

					// Computed after doApplyResolution, which may have removed or changed values
					// in toApply, so the journal records the values actually applied.
					String ancestor = computeAncestor(toApply, prgType);
					try {
						ResolutionsProxy.registerResolution(toApply, saveResolution, prgType, prgId, ancestor, pInfo);
						ok = 0;
					} catch (RuntimeException ex) {
						// The journal service reports a held distributed lock as HTTP 409
						// (conflict) wrapped in the cause; that case alone maps to code 1.
						if (ex.getCause() instanceof ResolutionException) {
							ResolutionException rEx = (ResolutionException) ex.getCause();
							if (rEx.httpResponseCode == HttpURLConnection.HTTP_CONFLICT) {
								L.error("could not acquire journal distributed lock");
								ok = 1;
							}
						}
						// Any other RuntimeException from the journal call, or a 409 missing from
						// the cause, gives code 50.
						if (ok != 1) {
							L.error("while requesting change of journal file", ex);
							ok = 50;
						}
					}

				} else {
					L.error("there was a problem while applying resolutions in database!");
					ok = 100;
				}
			}
		} catch (Throwable t) {
			L.error("while applying resolution", t);
			// Returns the code reached so far; for example, an exception thrown by getVertex
			// leaves the default 100.
			return ok;
		} finally {
			ConnectionUtils.releaseGraph(graph, env);
		}

		return ok;
	}

	/**
	 * For program types 1, 15 and 16 only, the ancestor is the second-to-last colon-separated part
	 * of the context name, trimmed. Example: "A:B:C" gives "B", "A : B" gives "B", and a name
	 * without a colon gives null. A non-numeric program type is logged and also gives null.
	 */
	private static String computeAncestor(final Resolution toApply, String prgType) {
		String ancestor = null;
		try {
			int pTypeVal = Integer.valueOf(prgType).intValue();
			if (1 == pTypeVal || 16 == pTypeVal || 15 == pTypeVal) {
				String[] tmp = toApply.contextName.split(":");
				if (tmp.length > 1) {
					ancestor = tmp[tmp.length - 2].trim();
				}
			}
		} catch (NumberFormatException ex) {
			L.warn("wrong program type", ex);
		}
		return ancestor;
	}

	/**
	 * Finds the statement vertex matching the resolution's line, source file and statement type,
	 * inside the program named by the resolution. Returns null when nothing matches, and the first
	 * row when several do.
	 */
	private static OrientVertex getStatementForResolution(final OrientBaseGraph graph, final Resolution resolution,
			String prgType) {
		OrientVertex stmtVertex = null;

		String prgName = resolution.contextName;
		// Except for PL1, a colon-qualified context name is reduced to its last part. For example
		// "ANC:PRG" becomes "PRG", while a PL1 name is kept whole.
		String[] parts = !prgType.equals(String.valueOf(ResourceTypes.PL1)) ? prgName.split(":") : new String[] { prgName };
		if (parts.length > 1) {
			prgName = parts[parts.length - 1].trim();
		}
		String prgPath = resolution.contextPath;
		// Both paths are converted to the database's form so they can be compared with the stored
		// "full" values of the source nodes.
		prgPath = com.ez.gdb.core.utils.Utils.convertToODBPath(prgPath);
		String stmtPath = resolution.path;
		stmtPath = com.ez.gdb.core.utils.Utils.convertToODBPath(stmtPath);
		Integer stmtLine = resolution.line;

		// The program is the first vertex with a HasS edge into the statement. The statement's
		// first SourceInfo edge gives the line and file, and the program's first SourceInfo target
		// gives its file path.
		String query2 = "SELECT @rid as st from Statement \n" + " let $p = in('HasS')[0],\n"
				+ " $s = outE('SourceInfo')[0] where $s.sLine = ? and $s.in.full = ? and typeId = ? and \n"
				+ " $p.name = ? and $p.type = ? and $p.out('SourceInfo')[0].full = ?";

		CloseableIterable<OrientVertex> ret2 = (CloseableIterable<OrientVertex>) graph.command(new OCommandSQL(query2))
				.execute(new Object[] { stmtLine, stmtPath, resolution.stmtType, prgName, prgType, prgPath });
		if (ret2 != null) {
			Iterator<OrientVertex> iterator = ret2.iterator();
			if (iterator.hasNext()) {
				OrientVertex v = iterator.next();
				// The "st" column holds the statement's record id, which reads back as the vertex
				// itself.
				stmtVertex = v.getProperty("st");
			}
		}
		return stmtVertex;
	}

	/**
	 * Returns true only when new usages were built. It finds the owning program, filters values
	 * with checkValues, and drops the statement's ActualParameter edges and its ProgramUsageInfo
	 * vertices with their ProgramCall edges, then commits. For each value it finds or creates a
	 * ProgramProxy and builds a usage, a call edge, parameter links and maybe a PGMContext. It
	 * then records the new elements as dependents, commits, rebuilds the PGMContext links of the
	 * program's proxies and deletes unreferenced proxies and contexts. Any exception rolls back
	 * uncommitted work and returns false.
	 */
	private static boolean doApplyResolution(OrientBaseGraph graph, Vertex stmt, final Resolution toApply, IProgressMonitor pmonitor) {
		boolean ok = true;
		Vertex prgV = getProgramForStatement(stmt);
		ok = (prgV != null);
		if (ok) {
			try {
				// checkValues may remove values from toApply; false means none are left, and the
				// method returns false before anything is deleted.
				ok = checkValues(prgV, toApply);
				if (ok) {
					pmonitor.subTask(Messages.getString(ResolutionUtils.class, "deletingParameters.subtask"));
					// Only the ActualParameter edges go; the UsesAP usage vertices stay and are
					// linked again by addActualParameters.
					deleteActualParameters(graph, stmt);

					String prgRid = prgV.getId().toString();
					List<Vertex> puVs = getProgramUsageInfos(stmt);
					if (!puVs.isEmpty()) {
						pmonitor.subTask(Messages.getString(ResolutionUtils.class, "deletingProgramCall.subtask"));
						// The ProgramCall edges are matched through their prgUsage link to these
						// usage vertices, so they are removed before the vertices themselves.
						deleteProgramCall(graph, prgV, puVs);
						pmonitor.subTask(Messages.getString(ResolutionUtils.class, "deletingProgramUsage.subtask"));
						L.debug("deleting ProgramUsageInfo nodes");
						Object[] sourceInfo = null;
						boolean first = true;
						for (Vertex v : puVs) {
							// Only the first old usage's source position is kept; it is copied
							// onto every new usage created below.
							if (first) {
								first = false;
								sourceInfo = getSourceInfo(v);
							}

							graph.removeVertex(v);
						}
						puVs.clear();
						puVs = null;
						// After this commit the deletions stay even if the rebuild below fails and
						// is rolled back.
						graph.commit();

						pmonitor.subTask(Messages.getString(ResolutionUtils.class, "applyingValues.subtask"));
						// Read after the ActualParameter edges were deleted; these are the
						// statement's parameter usage vertices to relink.
						List<Vertex> apus = getActualParameterUsages(stmt);

						// The children are the proxies with an Ancestor edge into the first proxy
						// that has a ProxyFor edge to this program. If no such proxy exists,
						// next() throws and the catch below returns false.
						Iterable<Vertex> childrenVertices = ((Iterator<Vertex>) prgV.getVertices(Direction.IN, "ProxyFor")).next()
								.getVertices(Direction.IN, "Ancestor");

						// Holds ancestor proxies created in this call, keyed by name and type. A
						// later value with the same ancestor reuses one when the global search
						// finds none, instead of creating a duplicate.
						Map<Pair<String, Integer>, Vertex> ancestors = new HashMap<Pair<String, Integer>, Vertex>();
						// New usages and new edges collected here are stored against the program
						// in NodeDependents and EdgeDependents vertices after the loop.
						List<Vertex> newNodeDependents = new ArrayList<Vertex>();
						List<Edge> newEdgeDependents = new ArrayList<Edge>();
						for (ValuesTriplet<String, Integer, String> p : toApply.values) {
							String prgName = p.getFirst();
							Integer prgType = p.getSecond();
							String ancestor = p.getThird();
							List<Vertex> pps = new ArrayList<Vertex>();
							Iterator<Vertex> childrenVIt = childrenVertices.iterator();
							boolean found = false;
							// Only the first child with the same name and type is taken.
							while (childrenVIt.hasNext()) {
								Vertex cV = childrenVIt.next();
								if (prgName.equals(cV.getProperty("name")) && prgType.equals(cV.getProperty("type"))) {
									pps.add(cV);
									found = true;
									break;
								}
							}
							// check if embedded program should be considered
							// or not
							if (found && (ancestor == null || ancestor.isEmpty())) {
								// A value found among this program's own children with no ancestor
								// gets this program's name as ancestor; the triplet itself
								// changes, so the journal sees the new ancestor.
								ancestor = prgV.getProperty("name");
								p.setThird(ancestor);
							}
							if ((!found)) {
								if (ancestor != null && !ancestor.isEmpty()) {
									// Example: a value of type 15 or 16 searches its ancestor as
									// type 8, while type 1 stays 1.
									int ancestorType = getAncestorType(prgType);
									// The true flag stops the search before its type 15 and 16
									// fallbacks.
									Vertex aV = searchProgramGlobal(graph, ancestor, ancestorType, true);
									Pair<String, Integer> ancKey = new Pair<String, Integer>(ancestor, ancestorType);
									if (aV == null) {
										aV = ancestors.get(ancKey);
									}
									if (aV != null) {
										// The child of the found ancestor is matched by name and
										// type, as in the first search.
										childrenVIt = aV.getVertices(Direction.IN, "Ancestor").iterator();
										Vertex pv = null;
										while (childrenVIt.hasNext()) {
											Vertex cV = childrenVIt.next();
											if (prgName.equals(cV.getProperty("name"))
													&& prgType == (Integer) cV.getProperty("type")) {
												pv = cV;
												pps.add(cV);
												break;
											}
										}

										// No child matched, so a new proxy with sid -1 and
										// aliasType 0 is attached under the existing ancestor.
										if (pv == null) {
											pv = graph.addVertex("class:ProgramProxy", new Object[] { "sid",
													Integer.valueOf(-1), "name", prgName, "type", prgType, "aliasType",
													Integer.valueOf(0) });
											graph.addEdge(null, pv, aV, "Ancestor");
											pps.add(pv);
										}
									} else {
										// No ancestor exists or was created in this call, so both
										// the ancestor proxy and the child proxy are created and
										// linked.
										aV = graph.addVertex("class:ProgramProxy", new Object[] { "sid",
												Integer.valueOf(-1), "name", ancestor, "type", ancestorType,
												"aliasType", Integer.valueOf(0) });
										ancestors.put(ancKey, aV);
										Vertex pv = graph.addVertex("class:ProgramProxy", new Object[] { "sid",
												Integer.valueOf(-1), "name", prgName, "type", prgType, "aliasType",
												Integer.valueOf(0) });
										graph.addEdge(null, pv, aV, "Ancestor");
										pps.add(pv);
									}
								} else {
									// check for possible data inconsistencies
									// case: value is global program and no
									// embedded program found by name
									Vertex ppv = searchProgramGlobal(graph, prgName, prgType, false);
									// Without an ancestor, the value may match a global proxy of a
									// different type; the triplet is then adjusted to the stored
									// data.
									if (ppv != null) {
										pps.add(ppv);
										Object valueType = ppv.getProperty("type");
										// Example: a value given as type 15 that is found only as
										// type 16 gets its type set to 16, is logged, and is shown
										// to the user.
										if (!valueType.equals(prgType)) {
											L.info("change type of value [{}] from {} to {}", new Object[] {prgName, prgType, valueType });
											String errorLogMsg = Messages.getString(ResolutionUtils.class,
													"typechanged.errorlog.message",
													new String[] { prgName , ProgramType.fromID(prgType).name(),
															ProgramType.fromID((Integer) valueType).name() });
											displayInfo(errorLogMsg);
											// change value type
											p.setSecond((Integer) valueType);
											// check ancestor program
											Iterator<Vertex> it = ppv.getVertices(Direction.OUT, "Ancestor").iterator();
											// If the proxy found has an ancestor whose name
											// differs, ignoring case, the triplet's ancestor is
											// replaced with that name.
											if (it != null && it.hasNext()) {
												Vertex anc = it.next();
												if (anc != null) {
													String ancName = anc.getProperty("name");
													if (!ancName.equalsIgnoreCase(p.getThird())) {
														L.info("change ancestor of value [{}] from {} to {}",
																new Object[] { prgName, p.getThird(), ancName });
														displayInfo(Messages.getString(ResolutionUtils.class,
																"ancestorchanged.errorlog.message", new String[] {
																		prgName, p.getThird(), ancName }));
														// change ancestor program
														p.setThird(ancName);
													}
												}
											}
										}
									}
								}
							}
							// When no proxy was found or created above, a standalone proxy with
							// sid -1 and the value's name and type is added.
							if (pps.isEmpty()) {
								Vertex v = graph.addVertex("class:ProgramProxy",
										new Object[] { "sid", Integer.valueOf(-1), "name", prgName, "type", prgType,
												"aliasType", Integer.valueOf(0) });
								pps.add(v);
							}

							// Each proxy gets its own ProgramUsageInfo, marked with dfs true and
							// linked from the statement by UsesPUI.
							for (Vertex proxyV : pps) {
								Vertex uV = graph.addVertex("class:ProgramUsageInfo",
										new Object[] { "name", prgName, "dfs", Boolean.TRUE });
								newNodeDependents.add(uV);
								graph.addEdge(null, stmt, uV, "UsesPUI");
								// sourceInfo is null when the first old usage had no SourceInfo
								// edge; the new usages then get none.
								if (sourceInfo != null) {
									newEdgeDependents.add(addSourceInfo(graph, uV, (Vertex) sourceInfo[0],
											((Integer) sourceInfo[1]).intValue(), ((Integer) sourceInfo[2]).intValue(),
											((Integer) sourceInfo[3]).intValue(),
											((Integer) sourceInfo[4]).intValue()));
								}

								OrientEdge e = graph.addEdge(null, uV, proxyV, "PUIResourceLink");
								newEdgeDependents.add(e);
								// The ProgramCall edge stores the usage's record id in prgUsage,
								// which deleteProgramCall matches on the next application.
								e = graph.addEdge(null, prgV, proxyV, "ProgramCall");
								newEdgeDependents.add(e);
								e.setProperty("prgUsage", uV.getProperty("@rid"));

								// Uses the value's ancestor as it stands now, possibly just set
								// from this program's name; for the first two branches above, a
								// changed triplet ancestor is not reflected here.
								addActualParameters(graph, proxyV, ancestor, apus, newEdgeDependents);

								// get contextOf info of program proxy
								CloseableIterable<OrientVertex> ret1 = (CloseableIterable<OrientVertex>) graph
										.command(new OCommandSQL(
												"select from JCLPGM where name = ? and inE('ContextOf').size() = 0 "))
										.execute(new Object[] { prgName });

								// When JCLPGM vertices named like the value have no context yet,
								// one new PGMContext is linked to all of them. The proxy's
								// InContext edge to it is marked pgm.
								if (ret1 != null && ret1.iterator() != null && ret1.iterator().hasNext()) {
									Vertex pgmContextV = graph.addVertex("class:PGMContext");
									Edge eInContext = proxyV.addEdge("InContext", pgmContextV);
									eInContext.setProperty("pgm", true);

									for (OrientVertex jclpgmV : ret1) {
										pgmContextV.addEdge("ContextOf", jclpgmV);
									}

								}
							}
						}
						// The dependents vertices are new records, one pair per application, with
						// this program's id as master.
						ancestors.clear();
						graph.addVertex("class:NodeDependents",
								new Object[] { "master", prgV.getId(), "dependents", newNodeDependents });
						L.debug("updated {} element references for {}", new Object[]{newNodeDependents.size(), prgRid});
						graph.addVertex("class:EdgeDependents",
								new Object[] { "master", prgV.getId(), "dependents", newEdgeDependents });
						L.debug("updated {} element edges for {}",  new Object[]{newEdgeDependents.size(), prgRid});
						// Commits the new proxies, usages and edges before the context links are
						// rebuilt.
						graph.commit();
						long start = System.currentTimeMillis();
						// rebuild the PGMContext links of the program's proxies
						String query = "select @rid as pgmctx, out('ContextOf')[0].name as pgmname from (select expand(in('ProxyFor').out('InContext')) from AD_FROM)";
						// For every proxy standing for this program, selects each PGMContext it
						// points to through InContext, with the name of that context's first
						// ContextOf target. The program's record id is spliced into the query
						// text.
						CloseableIterable<OrientElement> ret1 = (CloseableIterable<OrientElement>) graph
								.command(new OCommandSQL(query.replace("AD_FROM", prgRid)))
								.execute(new Object[] {});

						if (ret1 != null) {
							for (OrientElement v : ret1) {
								OrientVertex pgmContextV = v.getProperty("pgmctx");
								String pgmname = v.getProperty("pgmname");
								long startd = System.currentTimeMillis();
								// Every InContext edge into the context is deleted, not only those
								// of this program, and addPGMContext then recreates them from the
								// executed program's name.
								String delQuery = new StringBuilder("delete edge InContext to ")
										.append(pgmContextV.getId()).toString();
								graph.command(new OCommandSQL(delQuery)).execute(new Object[] {});

								L.debug("remove incontext edges {} ms", System.currentTimeMillis() - startd);

								long startl = System.currentTimeMillis();
								addPGMContext(graph, pgmContextV, pgmname);
								L.debug("add ctx vertex {} ms", System.currentTimeMillis() - startl);
								// Each context is committed on its own, so contexts already
								// rebuilt stay if a later one fails.
								graph.commit();
							}
						}
						L.debug("updated pgmContext in {} ms", System.currentTimeMillis() - start);
						// Proxies are deleted before contexts because removing a proxy removes its
						// InContext edges, which can leave a context with none.
						deleteUnreferencedProgramProxies(graph);
						deleteUnreferencesPGMContext(graph);
						return ok;
					}
					// Reached only when the statement has no UsesPUI usages; callers then report
					// failure code 100.
					L.warn("no program usage in statement {} - nothing to do", stmt);
					ok = false;
				}
			} catch (Exception e) {
				L.error("could not apply resolution", e);
				ok = false;
				// Undoes only changes made since the last commit in this method.
				graph.rollback();
			}
		} else {
			L.error("could not get program for statement {}", stmt);
			ok = false;
		}
		return ok;
	}

	/**
	 * Shows the message to the user as an INFO status of this plug-in's bundle, not as an error.
	 */
	private static void displayInfo(String message) {
		Status st = LogUtil.createStatus(IStatus.INFO, Activator.getDefault().getBundle(), message, null);
		LogUtil.displayErrorMessage(st, false);
	}

	/*
	 * Only embedded cobol programs must exists as child of current program.
	 */
	private static boolean checkValues(Vertex prgV, Resolution toApply) {

		Iterable<Vertex> childrenVertices = ((Iterator<Vertex>) prgV.getVertices(Direction.IN, "ProxyFor")).next().getVertices(Direction.IN, "Ancestor");
		// Iterates over a copy because unmatched values are removed from toApply.values inside the
		// loop.
		List<ValuesTriplet<String, Integer, String>> tmp = new ArrayList<>(toApply.values);
		for (ValuesTriplet<String, Integer, String> p : tmp) {
			String prgName = p.getFirst();
			Integer prgType = p.getSecond();
			String ancestor = p.getThird();
			boolean found = false;
			// Only type 1 values with a non-null ancestor must exist as children of the program's
			// proxy; all other values are kept without a check.
			if (prgType.intValue() == 1 && ancestor != null) {
				Iterator<Vertex> childrenVIt = childrenVertices.iterator();
				while (childrenVIt.hasNext()) {
					Vertex cV = childrenVIt.next();
					if (prgName.equals(cV.getProperty("name")) && prgType.equals(cV.getProperty("type"))) {
						found = true;
						break;
					}
				}
			} else {
				found = true; // other values not checked
			}
			if (!found) {
				L.warn("value {} was not considered because embedded program not exist in project", p);
				displayInfo(Messages.getString(ResolutionUtils.class,
						"cobolEmbeddedNotInProject.errorlog.mesage",
						new String[] { ancestor + ":" + prgName, prgName }));
				// The value is removed from the caller's resolution itself, so later steps and the
				// journal no longer see it.
				toApply.values.remove(p);
			}
		}
		// False when every value was removed.
		return !toApply.values.isEmpty();
	}

	/**
	 * Removes ProgramProxy vertices that no ProxyFor, ProgramCall or TranMapping edge references,
	 * in two passes with a commit after each; "limit -1" lifts the row limit.
	 */
	public static void deleteUnreferencedProgramProxies(OrientBaseGraph graph) {
		// first we delete children, because a child program is composed of ProxyFor edge and ancestor.
		String queryForChildren = "delete vertex ProgramProxy where outE('ProxyFor').size() = 0 and inE('ProgramCall').size() = 0 and inE('TranMapping').size() = 0 and outE('Ancestor').size() > 0 limit -1";
		// The delete command returns the number of removed vertices.
		Integer retChCount = (Integer) graph.command(new OCommandSQL(queryForChildren)).execute(null);
		if (retChCount != null) {
			L.debug("removed unreferenced child program proxies: count = {}", retChCount);
		}
		graph.commit();
		//then we delete top level programs
		String query = "delete vertex ProgramProxy where outE('ProxyFor').size() = 0 and inE('ProgramCall').size() = 0 and inE('TranMapping').size() = 0 and inE('Ancestor').size() = 0 limit -1";
		// Deleting children first removes their Ancestor edges, so a parent whose only Ancestor
		// edges came from them qualifies in this pass.
		Integer retCount = (Integer) graph.command(new OCommandSQL(query)).execute(null);
		if (retCount != null) {
			L.debug("removed unreferenced top level program proxies: count = {}", retCount);
		}
		graph.commit();
		L.info("delete unreferenced program proxies");
	}

	/**
	 * Removes every PGMContext left without incoming InContext edges, vertex by vertex.
	 */
	public static void deleteUnreferencesPGMContext(OrientBaseGraph graph) {
		String query = "select from PGMContext where inE('InContext').size() = 0 limit -1";
		CloseableIterable<Vertex> retIble = (CloseableIterable<Vertex>) graph.command(new OCommandSQL(query))
				.execute(null);
		for (Vertex v : retIble) {
			if (v != null) {
				v.remove();
			}
		}
		L.info("delete unreferenced PGMContext");
	}

	/**
	 * Returns the first proxy found in this order: any proxy of the given type when the type is
	 * not 1, then a type 1 proxy without an outgoing Ancestor edge, then, outside ancestor
	 * searches, type 15 and then type 16. Example: name X, type 16, not an ancestor: type 16, then
	 * top-level type 1, then type 15, and type 16 again is skipped. Returns null when none match.
	 */
	private static Vertex searchProgramGlobal(OrientBaseGraph graph, String prgName, int prgType, boolean isAncestor) {
		Vertex pv = null;
		//try to search in project for type different from cobol
		if (prgType != 1) {
			List<Vertex> list = findProgramProxy(graph, prgName, prgType);
			if (!list.isEmpty()) {
				pv = list.get(0);
			}
		}
		//since it was not found, it can be a top level cobol program
		if (pv == null) {
			// A type 1 proxy counts only when it has no outgoing Ancestor edge, that is, when it
			// is not a child of another program.
			Iterable<Vertex> allpps = findProgramProxy(graph, prgName, 1);
			Iterator<Vertex> it = allpps.iterator();
			while (it.hasNext()) {
				Vertex ppv = it.next();
				Iterator<Edge> edges = ppv.getEdges(Direction.OUT, "Ancestor").iterator();
				if (!(edges.hasNext())) {
					pv = ppv;//ancestor not found, name found and is cobol
					break;
				}
			}
		}
		//check for different cobol types 
		if (pv == null && !isAncestor) {
			if (prgType != 15 && pv == null) {
				List<Vertex> list = findProgramProxy(graph, prgName, 15);
				if (!list.isEmpty()) {
					pv = list.get(0);
				}
			}
			if (prgType != 16 && pv == null) {
				List<Vertex> list = findProgramProxy(graph, prgName, 16);
				if (!list.isEmpty()) {
					pv = list.get(0);
				}
			}
		} else {
			L.debug("stop");
		}
		return pv;
	}

	/**
	 * Links each parameter usage to the ParameterProxy at the same position of the called proxy,
	 * creating one when none exists. Only the ActualParameter edges are added to the dependents
	 * list.
	 */
	private static void addActualParameters(OrientBaseGraph graph, Vertex proxyV, String ancestor, List<Vertex> apus,
			List<Edge> edgeDependents) {
		String programName = proxyV.getProperty("name");
		int programType = ((Integer) proxyV.getProperty("type")).intValue();

		for (Vertex apu : apus) {
			int paramPos = ((Integer) apu.getProperty("paramPos")).intValue();
			boolean found = false;

			// The lookup matches name, type, ancestor and position; the position is checked again
			// before the first matching proxy is linked.
			Iterable<Vertex> ppvsble = graph.getVertices("ParameterProxy",
					new String[] { "name", "type", "ancestor", "paramPos" },
					new Object[] { programName, Integer.valueOf(programType), ancestor, Integer.valueOf(paramPos) });

			for(Vertex parProxyV : ppvsble) {
				int pPos = ((Integer) parProxyV.getProperty("paramPos")).intValue();
				if (paramPos == pPos) {
					edgeDependents.add(graph.addEdge(null, apu, parProxyV, "ActualParameter"));
					found = true;
					break;
				}
			}

			// A new ParameterProxy is attached to the program proxy by ParameterOf; the new vertex
			// and its ParameterOf edge are not recorded as dependents.
			if (!found) {
				Vertex parProxyV = graph.addVertex("class:ParameterProxy", new Object[] { "name", programName, "type",
						Integer.valueOf(programType), "paramPos", Integer.valueOf(paramPos) });
				// The ancestor property is set only when known, so proxies without an ancestor
				// carry no such property.
				if (ancestor != null) {
					parProxyV.setProperty("ancestor", ancestor);
				}
				graph.addEdge(null, parProxyV, proxyV, "ParameterOf");
				edgeDependents.add(graph.addEdge(null, apu, parProxyV, "ActualParameter"));
			}
		}
	}

	/**
	 * Links a PGMContext to each proxy reachable from the proxies named pgmName and marks the
	 * InContext edges of the executed program with pgm. Each edge also gets prgRid when its proxy
	 * stands for a program vertex.
	 */
	private static void addPGMContext(OrientBaseGraph graph, Vertex pgmContextV, String pgmName) {
		L.info("process jclpgm {}", pgmName);
		// escape the name so it stays inside the quoted SQL literal
		String escapedName = pgmName != null ? pgmName.replace("\\", "\\\\").replace("'", "\\'") : null;
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. Example: O'X becomes O\'X.
		String query = String.format(
				"select @rid.asString() as proxyrid from "
						+ "(traverse out('ProxyFor', 'ProgramCall') from (select from ProgramProxy where name = '%s')) "
						+ "where @class = 'ProgramProxy'",
				escapedName);

		// The traversal yields the named proxies and everything reachable from them along outgoing
		// ProxyFor and ProgramCall edges; only ProgramProxy rows are kept.
		CloseableIterable<Vertex> retIble2 = (CloseableIterable<Vertex>) graph.command(new OCommandSQL(query))
				.execute();
		((OrientVertex) pgmContextV).reload();

		Iterator<Vertex> retIt = retIble2.iterator();
		// InContext edges of the proxies named as the executed program, grouped by program type
		Map<Integer, Set<Edge>> executedPgm = new HashMap<>();
		// Each proxy reached gets an InContext edge to the context, whether or not it has the
		// executed program's name.
		while (retIt.hasNext()) {
			String proxyrid = retIt.next().getProperty("proxyrid");
			Vertex progProxyV = graph.getVertex(proxyrid);
			((OrientVertex) progProxyV).reload();
			L.debug("add for {} incontext edge to program {}", pgmName, progProxyV.getProperty("name"));
			Edge e = progProxyV.addEdge("InContext", pgmContextV);

			// Only proxies whose name equals the executed program are candidates for the pgm
			// marker, grouped by their type.
			if (pgmName.equals(progProxyV.getProperty("name"))) {
				Integer type = progProxyV.getProperty("type");
				Set<Edge> edges = executedPgm.get(type);
				if (edges == null) {
					edges = new HashSet<>();
					executedPgm.put(type, edges);
				}
				edges.add(e);
			}

			// Only the first ProxyFor target is stored on the edge as prgRid.
			Iterable<Vertex> pIt = progProxyV.getVertices(Direction.OUT, "ProxyFor");
			Iterator<Vertex> iterator = pIt.iterator();
			if (iterator.hasNext()) {
				Vertex pV = iterator.next();
				String prgRid = pV.getId().toString();
				e.setProperty("prgRid", prgRid);
			}
		}
		boolean addedExecPGMMarker = false;
		// Edges of every type except 8 get the marker. Example: types {1, 8} mark only the type 1
		// edges, while {8} alone marks the type 8 edges.
		for(Integer key : executedPgm.keySet()) {
			// program type 8 is marked only if no other type was marked
			if (key.intValue() != 8) {
				for (Edge e : executedPgm.get(key)) {
					e.setProperty("pgm", true);
					addedExecPGMMarker = true;
				}
			}
		}
		if (!addedExecPGMMarker) {
			if (executedPgm.containsKey(8)) {
				for (Edge e : executedPgm.get(8)) {
					e.setProperty("pgm", true);
				}
			}
		}
	}

	/**
	 * Returns the first vertex with a HasS edge into the statement, or null when there is none.
	 */
	private static Vertex getProgramForStatement(Vertex stmt) {
		Vertex pV = null;
		Iterable<Vertex> ible = stmt.getVertices(Direction.IN, new String[] { "HasS" });
		if (ible != null) {
			Iterator<Vertex> it = ible.iterator();
			if (it != null) {
				if (it.hasNext()) {
					pV = it.next();
				}
			}
		}
		return pV;
	}

	/**
	 * Collects all UsesPUI targets into a list that is fully built before the caller removes those
	 * vertices.
	 */
	private static List<Vertex> getProgramUsageInfos(Vertex stmt) {
		List<Vertex> pVs = new ArrayList<Vertex>();
		Iterable<Vertex> ible = stmt.getVertices(Direction.OUT, new String[] { "UsesPUI" });
		if (ible != null) {
			Iterator<Vertex> it = ible.iterator();
			while (it != null) {
				if (it.hasNext()) {
					Vertex v = it.next();
					pVs.add(v);
				} else {
					break;
				}
			}
		}
		return pVs;
	}

	/**
	 * Collects all UsesAP targets of the statement; an empty list means addActualParameters links
	 * nothing.
	 */
	private static List<Vertex> getActualParameterUsages(Vertex stmt) {
		List<Vertex> apus = new ArrayList<Vertex>();
		Iterable<Vertex> ible = stmt.getVertices(Direction.OUT, new String[] { "UsesAP" });
		if (ible != null) {
			Iterator<Vertex> it = ible.iterator();
			while (it != null) {
				if (it.hasNext()) {
					Vertex v = it.next();
					apus.add(v);
				} else {
					break;
				}
			}
		}
		return apus;
	}

	/* Call directly orient api to run the DELETE command. */
	private static void deleteActualParameters(OrientBaseGraph graph, Vertex stmt) {
		// Builds, for a statement with id #12:3, "delete edge E where @rid in (select
		// out('UsesAP').outE('ActualParameter') from #12:3)".
		String query = new StringBuilder("delete edge E").append(" where @rid in (")
				.append("select out('UsesAP').outE('ActualParameter') from ").append(stmt.getId().toString())
				.append(")").toString();
		graph.command(new OCommandSQL(query)).execute(new Object[] {});
	}

	/* Deletes the ProgramCall edges created for the given program usage infos */
	private static void deleteProgramCall(OrientBaseGraph graph, Vertex prgV, List<Vertex> puVs) {
		// Removes only the program's ProgramCall edges whose prgUsage points to one of the given
		// usages, compared by id string; the program's other calls stay.
		L.debug("deleting ProgramCall edges");
		Set<String> okIds = new HashSet<String>();
		for (Vertex puV : puVs) {
			okIds.add(puV.getId().toString());
		}
		Iterable<Edge> ible = prgV.getEdges(Direction.OUT, new String[] { "ProgramCall" });
		if (ible != null) {
			Iterator<Edge> it = ible.iterator();
			while (it != null) {
				if (it.hasNext()) {
					Edge e = it.next();
					Vertex v = e.getProperty("prgUsage");
					if (v != null && okIds.contains(v.getId().toString())) {
						graph.removeEdge(e);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Returns all proxies with exactly this name and type, or an empty list.
	 */
	private static List<Vertex> findProgramProxy(OrientBaseGraph graph, String programName, Integer programType) {
		List<Vertex> pv = new ArrayList<>();
		String query = "select from ProgramProxy where name = ? and type = ? ";
		CloseableIterable<Vertex> retIble = (CloseableIterable<Vertex>) graph.command(new OCommandSQL(query))
				.execute(new Object[] { programName, programType });

		Iterator<Vertex> it = retIble.iterator();

		while (it.hasNext()) {
			Vertex v = it.next();
			pv.add(v);
		}

		return pv;
	}

	/*
	 * 0: Vertex SourceInfo node 1: Integer SourceInfo.sLine 2: Integer
	 * SourceInfo.sCol 3: Integer SourceInfo.eLine 4: Integer SourceInfo.eCol
	 */
	private static Object[] getSourceInfo(Vertex v) {
		// Only the first SourceInfo edge is read; the zero defaults are replaced by its
		// properties.
		Object[] si = new Object[] { null, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0),
				Integer.valueOf(0) };
		Iterable<Edge> ible = v.getEdges(Direction.OUT, new String[] { "SourceInfo" });
		if (ible != null) {
			Iterator<Edge> it = ible.iterator();
			if (it != null) {
				if (it.hasNext()) {
					Edge e = it.next();
					si[0] = e.getVertex(Direction.IN);
					si[1] = e.getProperty("sLine");
					si[2] = e.getProperty("sCol");
					si[3] = e.getProperty("eLine");
					si[4] = e.getProperty("eCol");
				}
			}
		}
		// Null when the vertex has no SourceInfo edge, so callers copy no position.
		return si[0] != null ? si : null;
	}

	private static OrientEdge addSourceInfo(OrientBaseGraph graph, Vertex from, Vertex to, int sLine, int sCol,
			int eLine, int eCol) {
		if (to.getClass().equals("Path")) {
			throw new IllegalArgumentException("SourceInfo should target Path nodes");
		}

		// The new edge carries the four position values as sLine, sCol, eLine and eCol.
		OrientEdge edge = graph.addEdge(null, from, to, "SourceInfo");
		edge.setProperties(new Object[] { "sLine", sLine, "sCol", sCol, "eLine", eLine, "eCol", eCol });
		L.trace("add SourceInfo {}", edge);
		return edge;
	}

	/**
	 * Set input type for service call
	 * 
	 * @param resolution
	 * @param pInfo
	 * @param prgType
	 * @param callLocations -
	 *            list of locations in which the call was found
	 */
	public static EZSourceDynamicCall buildInputType(Resolution resolution, ProjectInfo pInfo, String prgType,
			Set<TextSelectionInFile> callLocations) {

		// build the input type
		EZSourceDynamicCall applicableInputType = new EZSourceDynamicCall();

		// callocations is null, use resolution path
		if (callLocations == null) {
			// Without call locations, a single selection at the resolution's path and line is used
			// as the file property.
			Set<TextSelectionInFile> defs = new HashSet<>();
			TextSelectionInFile defTxt = new TextSelectionInFile(resolution.path, prgType, new Integer[] { resolution.line });
			defs.add(defTxt);
			applicableInputType.addProperty("file", defs);
		} else {
			applicableInputType.addProperty("file", callLocations);
		}
		// set the context seq.
		applicableInputType.addProperty("contextSeq", resolution.contextSeq);
		// set entity ID
		String stmtType = resolution.stmtType.toString();
		// The statement type is used both as a property and to build the statement node of the
		// entity id.
		applicableInputType.addProperty("stmtTypeId", stmtType);
		// The entity id holds the project segment followed by the statement node segment.
		EZEntityID entity = new EZEntityID();
		entity.addSegment(new EZSourceProjectIDSg(pInfo));
		StatementNode node = new StatementNode(stmtType);
		EZSourceMainframeNodeIdSg sg = new EZSourceMainframeNodeIdSg(node);
		entity.addSegment(sg);
		applicableInputType.setEntID(entity);
		// set context
		Set<TextSelectionInFile> prgs = new HashSet<>();
		TextSelectionInFile prgTxt = new TextSelectionInFile(resolution.contextPath, prgType);
		prgs.add(prgTxt);
		// prgType must be numeric, or Integer.valueOf throws NumberFormatException; the generated
		// instance is cast to EZSourceProgram.
		EZSourceProgram objType = (EZSourceProgram) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(Integer.valueOf(prgType));
		objType.addProperty("program_path", resolution.contextPath);
		objType.addProperty("program name", resolution.contextName);
		objType.addProperty("FILE", prgs);
		applicableInputType.addProperty("call_context", objType);
		return applicableInputType;
	}
	
	/**
	 * Translate a {@link Resolution} into a {@link DynamicCallContent.ResolutionType}
	 */
	public static DynamicCallContent.ResolutionType getResType(Resolution r) {
		// A manual resolution is MANUALLY_RESOLVED even when not solved; a null or unsolved
		// automatic resolution is NOT_RESOLVED.
		DynamicCallContent.ResolutionType callType = (r == null ? DynamicCallContent.ResolutionType.NOT_RESOLVED
				: (r.isManual() ? DynamicCallContent.ResolutionType.MANUALLY_RESOLVED
						: (r.isSolved() ? DynamicCallContent.ResolutionType.AUTOMATICALLY_RESOLVED
								: DynamicCallContent.ResolutionType.NOT_RESOLVED)));
		return callType;
	}

	/**
	 * Removes a resolution
	 */
	public static int removeResolution(ProjectInfo pInfo, JournalEntry entry, IProgressMonitor pmonitor) {
		// Only the journal entry is deleted through the service; the result is 0 on success, 1 on
		// a lock conflict and 100 otherwise.
		SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
		int ok = 100;
		final Properties env = ConnectionUtils.getODBSettings(pInfo.getName());
		OrientBaseGraph graph = ConnectionUtils.getTxGraph(env);
		try {
			ResolutionsProxy.deleteEntry(pInfo, entry);
			ok = 0;
		} catch (Throwable ex) {

			// As in applyResolution, only HTTP 409 in the cause gives code 1.
			if (ex.getCause() instanceof ResolutionException) {
				ResolutionException rEx = (ResolutionException) ex.getCause();
				if (rEx.httpResponseCode == HttpURLConnection.HTTP_CONFLICT) {
					L.error("could not acquire journal distributed lock");
					ok = 1;
				}
			}
			if (ok != 1) {
				L.error("while removing resolution", ex);
			}
		} finally {
			ConnectionUtils.releaseGraph(graph, env);
		}
		// The monitor is advanced even when the deletion failed.
		monitor.worked(100);
		return ok;

	}

	/**
	 * Reassigns a resolution
	 */
	public static int reassignResolution(ProjectInfo pInfo, JournalEntry unusedEntry, JournalEntry overriddenEntry,
			IProgressMonitor pmonitor) {
		// Applies the overridden entry's resolution with the unused entry's new values to the
		// database, then asks the service to reapply it.
		SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
		int ok = 100;
		final Properties env = ConnectionUtils.getODBSettings(pInfo.getName());
		OrientBaseGraph graph = ConnectionUtils.getTxGraph(env);
		try {
			Resolution toApply = convertResolution(overriddenEntry.resolution, unusedEntry.newValues);
			// The statement is found with the unused entry's program type, which is also used for
			// the ancestor below.
			Vertex stmt = getStatementForResolution(graph, toApply, unusedEntry.programType.toString());
			if (stmt == null) {
				L.error("statement for resolution {} does not exist in database", toApply);
				ok = 3;
			} else {
				if (doApplyResolution(graph, stmt, toApply, monitor.newChild(100))) {
					String ancestor = computeAncestor(toApply, unusedEntry.programType.toString());
					try {
						ResolutionsProxy.reapplyResolution(unusedEntry, overriddenEntry, toApply, ancestor, pInfo);
						ok = 0;
					} catch (RuntimeException ex) {
						if (ex.getCause() instanceof ResolutionException) {
							ResolutionException rEx = (ResolutionException) ex.getCause();
							if (rEx.httpResponseCode == HttpURLConnection.HTTP_CONFLICT) {
								L.error("could not acquire journal distributed lock");
								ok = 1;
							}
						}
						if (ok != 1) {
							L.error("there was a problem asking the service to reapply a resolution!", ex);
							// Unlike applyResolution, journal errors other than a lock conflict
							// give 100, not 50.
							ok = 100;
						}
					}

				} else {
					L.error("there was a problem while applying resolutions in database!");
					ok = 100;
				}

			}
		} catch (Throwable t) {
			L.error("while reassigning resolution", t);
			return ok;
		} finally {
			ConnectionUtils.releaseGraph(graph, env);
		}
		return ok;
	}

	// replaces the values of the resolution with the new ones
	private static Resolution convertResolution(Resolution resolution, Set<ValuesTriplet<String, Integer, String>> newValues) {
		// A manual resolution is changed in place; any other is copied into a new
		// UserAssistedResolution carrying the new values.
		if(resolution.isManual()) {
			resolution.values = newValues;
			return resolution;
		} else {
			Resolution ret = new UserAssistedResolution();
			ret.contextName = resolution.contextName;
			ret.contextPath = resolution.contextPath;
			ret.contextSeq = resolution.contextSeq;
			ret.creationDate = resolution.creationDate;
			ret.index = resolution.index;
			ret.line = resolution.line;
			ret.path = resolution.path;
			ret.priority = resolution.priority;
			ret.resType = resolution.resType;
			ret.stmtType = resolution.stmtType;
			ret.values = newValues;
			return ret;
		}
	}

	/**
	 * Types 15 and 16 map to ancestor type 8; every other type maps to itself, for example 1 to 1
	 * and 3 to 3.
	 */
	public static int getAncestorType(int type) {
		int ret = type;
		switch (type) {
		case 1:
			ret = 1;
			break;
		case 15: // embedded program types
		case 16:
			ret = 8;
			break;
		default:
			ret = type;
		}
		return ret;
	}
}
