package com.ez.graphs.viewer.odb.datasetflow;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.graphs.viewer.odb.utils.DatasetUtils;
import com.ez.internal.utils.Pair;
import com.ez.mainframe.gui.preferences.PreferenceUtils;
import com.ez.mainframe.gui.utils.Utils;
import com.ez.mainframe.model.Direction;
import com.ez.mainframe.model.dataset.VSAMInput;
import com.orientechnologies.orient.core.command.OCommandRequest;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class perform a dataset flow from a given DSName see example below
 * <p>
 * DSflow (JOB1, 'EZT.DSTEST1.A')<br/>
 * Program pgm1 is executed in the first step of JOB1 and it uses EZT.DSTEST1.A as FT02<br/>
 * Program pgm2 is executed in the second step of JOB1 and it uses EZT.DSTEST1.C as FT08 and EZT.DSTEST1.B as FT09.<br/>
 * So as result we receive <code>{'EZT.DSTEST1.A'->['EZT.DSTEST1.B', 'EZT.DSTEST1.C'], 'EZT.DSTEST1.C'->.......... }</code>
 */
public class DSFlowModel {

	// @formatter:off
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n" + //$NON-NLS-1$
										   "5737-B16\n" + //$NON-NLS-1$
										   "© Copyright Example Corp. 2003, 2022.\n" + //$NON-NLS-1$
										   "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
										   "restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$
	// @formatter:on

	private static final Logger LOG = LoggerFactory.getLogger(DSFlowModel.class);

	private static final String USES_DD_EDGE = "UsesDD";

	private static final String MAPPED_TO_EDGE = "MappedTo";

	private static final String NODES_TO_MARK = "ezToMark";

	private static final String qry1 = "select in('ContextOf').in('InContext').out('ProxyFor').@rid.asString() as x from JCLPGM where @rid = EZ_MARKER1 ";

	private static final String qry2 = "select count(*) as c from ( select $a.prgRid as u from EZ_MARKER1 \n let $a = in('ResourceLink')[bRead= EZ_MARKER2 ] unwind u) "
			+ "where u in EZ_MARKER3 ";

	private static final String qry3 = "select name from Program where @rid in EZ_MARKER1 and "
			+ " @rid in (  select in('ResourceLink')[bRead = EZ_MARKER2 ].in('Uses').in('HasS') from EZ_MARKER3 ) ";

	private OrientBaseGraph dbg;

	private Set<String> inputDSNames;

	private Set<String> excludedDSNames;

	private Direction direction;

	private Integer limitObj;

	DSFlowResults flowResults = new DSFlowResults();

	boolean is4Report = false;

	private boolean generateAllChains = false;

	long T1 = 0, T2 = 0, T3 = 0, T4 = 0, T5 = 0;

	long maxT3 = 0, maxEdges = 0;

	boolean isFakeStep = false;

	protected boolean markOnlyExpandable = false;

	private Boolean showTemporaryDatasets = null;

	public DSFlowModel(OrientBaseGraph dbg, Set<String> inputDSNames, Set<String> excludedDSNames, Direction direction,
			Integer limitObj) {
		super();
		this.dbg = dbg;
		// Input sets are copied so clean() clears only this model's sets.
		this.inputDSNames = inputDSNames != null ? new HashSet<>(inputDSNames) : null;
		this.excludedDSNames = excludedDSNames != null ? new HashSet<>(excludedDSNames) : null;
		this.direction = direction;
		this.limitObj = limitObj;

	}

	/**
	 * Do the dataset flow with configuration set in model classes
	 * 
	 * @param pmonitor
	 * @return results of flow
	 */
	public DSFlowResults doFlow(SubMonitor pmonitor) {
		long t1 = System.currentTimeMillis();

		// A null value means no setter call was made, so the preference is read once here.
		if (this.showTemporaryDatasets == null) {
			this.showTemporaryDatasets = PreferenceUtils.getPreferenceStore()
					.getBoolean("displayTemporaryDatasets");
		}
		boolean forward = Direction.doForward(direction);
		if (forward) {
			// Each direction gets half of the monitor. Backward is skipped if forward was
			// canceled.
			Map<String, Set<String>> results = doDatasetFlow(true, pmonitor.newChild(50));
			// The marker set travels inside the results map under a reserved key; it is removed
			// here so the key never shows up as a dataset in the forward results.
			Set<String> toMark = results.remove(NODES_TO_MARK);
			if (toMark != null) {
				flowResults.fwToMark = toMark;
			}
			flowResults.fwResults = results;
		}

		boolean backward = Direction.doBackward(direction);
		if (backward && !pmonitor.isCanceled()) {
			Map<String, Set<String>> results = doDatasetFlow(false, pmonitor.newChild(50));
			Set<String> toMark = results.remove(NODES_TO_MARK);
			if (toMark != null) {
				flowResults.bkwToMark = toMark;
			}
			flowResults.bkwResults = results;
		}

		LOG.info("doFlow() total time: {}; T1={}, T2={}, T3={}, T4={}, T5={} ({})",
				(System.currentTimeMillis() - t1), //
				T1, T2, T3, T4, T5, //
				(T1 + T2 + T3 + T4 + T5));

		LOG.trace("maxT3={} for {} edges", maxT3, maxEdges);

		return this.flowResults;
	}

	/**
	 * @param forward
	 * @param pmonitor
	 * @return
	 */
	private Map<String, Set<String>> doDatasetFlow(boolean forward, SubMonitor pmonitor) {
		Set<String> allDSNames = new HashSet<>();
		Set<String> dsNames = new HashSet<>();
		dsNames.addAll(inputDSNames);
		Set<String> toMark = new HashSet<>();
		Map<String, Set<String>> results = new HashMap<>();
		if (limitObj == null || limitObj > 0) {
			int count = 0;
			// The walk goes breadth first, one level per pass. A null limitObj means no limit, and
			// a limit of 0 or less skips the walk entirely. inputDSNames must still be set, so
			// this must not run after clean().
			while (!pmonitor.isCanceled() && !dsNames.isEmpty() && (limitObj == null || count < limitObj)) {
				// Datasets being expanded at this level are dropped from the marks. At the end,
				// only the last unexpanded frontier stays marked.
				toMark.removeAll(dsNames);
				pmonitor.setWorkRemaining(100);
				long start = System.currentTimeMillis();
				LOG.info("start forward {} level {} with inputs {}", forward, count, dsNames);
				pmonitor.subTask(
						Messages.getString(DSFlowModel.class, "monitor.subtask.building.data", new String[] { String.valueOf(count) })); //$NON-NLS-1$
				Set<String> localDSNames = getDSInJob(dbg, forward, dsNames, results, false, pmonitor.newChild(90));
				if (pmonitor.isCanceled()) {
					LOG.info("execution canceled at level {}", count);
					break;
				}
				allDSNames.addAll(dsNames);
				dsNames.clear();
				// Datasets already seen are never queued again, which stops cycles. Excluded ones
				// are recorded but never expanded.
				for (String dsName : localDSNames) {
					if (!allDSNames.contains(dsName)) {
						boolean isExcluded = false;
						boolean addIt = false;
						if (excludedDSNames == null) {
							addIt = true;
						} else if (!excludedDSNames.contains(dsName)) {
							addIt = true;
						} else {
							isExcluded = true;
						}
						if (addIt) {
							dsNames.add(dsName);
						}
						if (isExcluded) {
							flowResults.excluded.add(dsName);
						}
					}
				}
				toMark.addAll(dsNames);
				count++;
				LOG.info("executed forward={}, level {} in {} miliseconds", forward, count,
						(System.currentTimeMillis() - start));
			}

		}

		// Marking only happens when a level limit was given and the walk stopped with a frontier
		// left. Those are the datasets that were found but never expanded.
		if (!toMark.isEmpty() && limitObj != null) {
			LOG.debug("computes to mark expandeble nodes");
			results.put(NODES_TO_MARK, toMark);
			// This runs one more pass over the frontier with isFakeStep set, so nothing is stored.
			// The marks are narrowed to the datasets that have at least one successor.
			if (markOnlyExpandable) {
				Map<String, Set<String>> tmpresults = new HashMap<>();
				isFakeStep = true;
				getDSInJob(dbg, forward, toMark, tmpresults, true, pmonitor.newChild(10));
				toMark.clear();
				toMark.addAll(tmpresults.keySet());
				isFakeStep = false;
			}
		}

		pmonitor.setWorkRemaining(0);
		LOG.trace("direction forward={}, toMark={}", forward, toMark);
		return results;
	}

	private Set<String> getDSInJob(OrientBaseGraph dbg, boolean forward, Set<String> dsNames,
			Map<String, Set<String>> results, boolean forMarkOnly, SubMonitor pmonitor) {
		SubMonitor monitor = SubMonitor.convert(pmonitor);
		// Outside report mode, details for both directions go into the forward storage.
		boolean detailsStorageFw = forward;
		if (!is4Report) {
			detailsStorageFw = true;
		}
		// A null ret in the fake step means no successors are collected. Callers check for null
		// before adding.
		Set<String> ret = isFakeStep ? null : new HashSet<>();
		String temporaryDatasetsCondition = this.showTemporaryDatasets ? " " : " isTemp = 'false' and ";
		// The query gets one positional "?" per name, and dsNames supplies the values. For
		// example, three names give "?,?,?".
		String markNo = String.join(",", Collections.nCopies(dsNames.size(), "?"));
		String query = "select dsid , in('MappedTo')[0].@rid.asString() as ddcard, generation, sid from DSName \n"
				+ " where" + "TEMP_DATASET_CONDIDTION" // condition on display temporary datasets
				+ "dsid in list ( AD_IN_LIST )";

		LOG.trace("executed query {}", query);
		Iterable<OrientVertex> ible = dbg.command(
				new OCommandSQL(query.replace("TEMP_DATASET_CONDIDTION", temporaryDatasetsCondition).replace("AD_IN_LIST", markNo)))
				.execute(dsNames);
		Map<Pair<String, Set<String>>, Boolean> cache = new HashMap<>();
		Map<String, Set<String>> ctxCache = new HashMap<>();
		OCommandRequest req2 = null, req3 = null;
		String dsIdToSkip = null;
		cycle2: for (OrientVertex v : ible) {
			if (monitor.isCanceled()) {
				break;
			}
			String dsid = v.getProperty("dsid");
			// Once a dataset is marked in the fake step, its later rows are skipped. Only the most
			// recently marked dsid is remembered.
			if (dsIdToSkip != null && dsIdToSkip.equals(dsid)) {
				continue cycle2;
			}

			String ddcardRid = v.getProperty("ddcard");
			Vertex ddcardV1 = dbg.getVertex(ddcardRid);
			monitor.subTask(Messages.getString(DSFlowModel.class, "monitor.subtask.processing",
					new String[] { Utils.escapeMetaCharacters(dsid) }));
			boolean storeIt = true;
			// Base info is stored once per dataset and storage direction. In report mode, the ""
			// entry of the details holds it.
			if (is4Report) {
				Map<String, Pair<Set<Object[]>, Integer>> res = flowResults.getDetails(detailsStorageFw).get(dsid);
				Pair<Set<Object[]>, Integer> value = res != null ? res.get("") : null;
				if (value != null) {
					storeIt = false;
				}
			} else {
				storeIt = !flowResults.containsKey(dsid, detailsStorageFw);
			}
			if (storeIt) {
				String generation = v.getProperty("generation");
				Integer sid = v.getProperty("sid");
				String ddName = ddcardV1.getProperty("name");
				addDSInfo(dsid, sid, generation, ddName, detailsStorageFw);
			}
			// This assumes every ddcard has an incoming ProxyFor edge. Without a jclPgmRid, the
			// dataset is recorded but has no successors.
			Edge proxyForE = ddcardV1.getEdges(com.tinkerpop.blueprints.Direction.IN, "ProxyFor").iterator().next();
			String jclPgmRid = (String) proxyForE.getProperty("jclPgmRid");

			if (jclPgmRid == null) {
				continue cycle2;
			}
			OrientVertex jclPgmV = dbg.getVertex(jclPgmRid);
			String execPgmName = jclPgmV.getProperty("name");
			if (!DatasetUtils.isUtility(execPgmName)) {// if is not a utility
				boolean hasContext = jclPgmV.countEdges(com.tinkerpop.blueprints.Direction.IN, "ContextOf") > 0;
				long t1 = 0, t2, t;
				if (hasContext) { // the jcl has context
					Set<String> prgRids = ctxCache.get(jclPgmRid);
					if (prgRids == null) {
						prgRids = new HashSet<>();
						t1 = System.currentTimeMillis();
						String qry1_ = qry1.replace("EZ_MARKER1", jclPgmRid);
						OCommandRequest req1_ = dbg.command(new OCommandSQL(qry1_));
						@SuppressWarnings("unchecked")
						Iterable<OrientVertex> iter = req1_.execute();
						for (OrientVertex r : iter) {
							String prgs = r.getProperty("x");
							// x arrives as a list string such as "[#12:3, #12:7]". Brackets are
							// stripped and it is split on ", ". Values of length 2 or less, like
							// "[]", add nothing.
							if (prgs != null && prgs.length() > 2) {
								String str = prgs.substring(1, prgs.length() - 1);
								String[] result = str.split(", ");
								for (String p : result) {
									if (!prgRids.contains(p)) {
										prgRids.add(p);
									}
								}
							}
						}
						t2 = System.currentTimeMillis();
						t = (t2 - t1);
						T1 += t;
						// The context program rids are cached per JCL program for this call only.
						ctxCache.put(jclPgmRid, prgRids);
					}
					boolean foundFirst = false;
					Vertex ddNameProxy = proxyForE.getVertex(com.tinkerpop.blueprints.Direction.OUT);
					boolean alreadyProcessed = false;
					// The read-check result is cached by ddname proxy and program set, so the same
					// pair is queried once.
					Pair<String, Set<String>> pair = new Pair<String, Set<String>>(ddNameProxy.getId().toString(),
							prgRids);
					Boolean p = cache.get(pair);
					alreadyProcessed = p != null;
					// check if programs in context use this datasets for read
					if (!alreadyProcessed) {
						t1 = System.currentTimeMillis();
						String qry2_ = qry2.replace("EZ_MARKER1", ddNameProxy.getId().toString())
								.replace("EZ_MARKER2", forward ? "1" : "2").replace("EZ_MARKER3", prgRids.toString());
						req2 = dbg.command(new OCommandSQL(qry2_));

						@SuppressWarnings("unchecked")
						Iterable<OrientVertex> iter = req2.execute();
						for (OrientVertex vv : iter) {
							Long count = vv.getProperty("c");
							// if count != 0 then program use for read or write this dataset
							if (count > 0) {
								foundFirst = true;
							}
						}
						cache.put(pair, foundFirst);
						t2 = System.currentTimeMillis();
						t = (t2 - t1);
						T2 += t;
					} else {
						foundFirst = p.booleanValue();
					}
					if (foundFirst && !monitor.isCanceled()) {
						Integer sLine = getLine(ddcardV1);
						Vertex stepV = ddcardV1.getVertices(com.tinkerpop.blueprints.Direction.IN, USES_DD_EDGE).iterator().next();
						Iterable<Vertex> ddcardsInStep = stepV.getVertices(com.tinkerpop.blueprints.Direction.OUT, USES_DD_EDGE);
						Map<Vertex, Set<String>> pgmCache = new HashMap<>();
						t1 = System.currentTimeMillis();
						// This is the step's ddcard count, kept with the slowest T3 time for the
						// trace log.
						long b = ((OrientVertex) stepV).countEdges(com.tinkerpop.blueprints.Direction.OUT, USES_DD_EDGE);
						cycle: for (Vertex vx : ddcardsInStep) {
							if (monitor.isCanceled()) {
								break;
							}
							boolean out = false;

							OrientVertex ddcardv2 = (OrientVertex) vx; // for each ddcards

							// The starting ddcard itself is skipped. The rest are paired with the
							// programs that use them in the opposite mode.
							processPgms: if (!ddcardv2.getId().toString().equals(ddcardRid)) {

								Vertex ddNameProxy2 = ddcardv2.getVertices(com.tinkerpop.blueprints.Direction.IN, "ProxyFor").iterator().next();

								Set<String> pgmNames = pgmCache.get(ddNameProxy2);

								if (pgmNames == null) {
									pgmNames = new HashSet<>();
									// find programs that uses the ddcard name to connect the next or previous step
									// pgms with context
									String qry3_ = qry3.replace("EZ_MARKER2", forward ? "2" : "1").replace(
											"EZ_MARKER3", ddNameProxy2.getId().toString());
									String qry3__ = qry3_.replace("EZ_MARKER1", prgRids.toString());
									req3 = dbg.command(new OCommandSQL(qry3__));

									@SuppressWarnings("unchecked")
									Iterable<OrientVertex> iter = req3.execute();
									for (OrientVertex ovx : iter) {
										String execPgmName2 = ovx.getProperty("name");
										pgmNames.add(execPgmName2);

									}
									// Program names are cached per ddname proxy, but only within
									// this step.
									pgmCache.put(ddNameProxy2, pgmNames);
								}

								String stepRid = stepV.getId().toString();

								for (String pgm : pgmNames) {
									// Each matching program name is reported as the executing
									// program for that edge.
									execPgmName = pgm;
									boolean found = processSecondDS(dsid, ddcardv2, ret, results, execPgmName, stepRid,
											sLine, detailsStorageFw);

									if (forMarkOnly && found) {
										results.put(dsid, null);
										out = true;
										dsIdToSkip = dsid;
										break processPgms;
									}
								}
							}
							if (out) {
								break cycle;
							}
						}
						t2 = System.currentTimeMillis();
						t = (t2 - t1);
						maxT3 = Math.max(maxT3, t);
						// maxEdges follows the step that produced the current maxT3.
						maxEdges = maxT3 == t ? b : maxEdges;
						T3 += t;
						pgmCache.clear();
					}
				} else {
					t1 = System.currentTimeMillis();
					LOG.debug("execpgm {} without a PGMContext", execPgmName);
					String ddcardName1 = ddcardV1.getProperty("name");
					// Without a PGMContext, ddcard names alone decide which cards pair up,
					// depending on direction.
					if (DatasetUtils.isInputForUnknownPgm(forward, ddcardName1)) {
						Integer sLine = getLine(ddcardV1);
						Vertex stepV = ddcardV1.getVertices(com.tinkerpop.blueprints.Direction.IN, USES_DD_EDGE).iterator().next();
						String stepRid = stepV.getId().toString();
						Iterable<Vertex> ddcardsInStep = stepV.getVertices(com.tinkerpop.blueprints.Direction.OUT, USES_DD_EDGE);
						cycle: for (Vertex vx : ddcardsInStep) {
							if (monitor.isCanceled()) {
								break;
							}
							OrientVertex ddcardv2 = (OrientVertex) vx; // for each ddcards
							String ddcardName2 = ddcardv2.getProperty("name");
							if (!ddcardv2.getId().toString().equals(ddcardV1.getId().toString())
									&& DatasetUtils.arePairForUnknownPgm(forward, ddcardName1, ddcardName2)) {
								boolean found = processSecondDS(dsid, ddcardv2, ret, results, execPgmName, stepRid,
										sLine, detailsStorageFw);
								if (forMarkOnly && found) {
									results.put(dsid, null);
									dsIdToSkip = dsid;
									break cycle;
								}
							}
						}
					}

					t2 = System.currentTimeMillis();
					t = (t2 - t1);
					T4 += t;
				}
			} else { // this is utility
				long t1 = System.currentTimeMillis();
				String ddcardName1 = ddcardV1.getProperty("name");
				LOG.debug("{} is a utility! Verify ddcard {}", execPgmName, ddcardName1);
				int idxCard1 = DatasetUtils.getSpecial(ddcardName1);
				if (!monitor.isCanceled() && DatasetUtils.verifyUtilityDDCard(forward, idxCard1)) {
					Integer sLine = getLine(ddcardV1);
					Vertex stepV = ddcardV1.getVertices(com.tinkerpop.blueprints.Direction.IN, USES_DD_EDGE).iterator().next();
					String stepRid = stepV.getId().toString();
					Iterable<Vertex> ddcardsInStep = stepV.getVertices(com.tinkerpop.blueprints.Direction.OUT, USES_DD_EDGE);
					boolean found = false;
					cycle: for (Vertex vx : ddcardsInStep) {
						if (monitor.isCanceled()) {
							break;
						}
						OrientVertex ddcardv2 = (OrientVertex) vx; // for each ddcards
						if (!ddcardv2.getId().toString().equals(ddcardV1.getId().toString())) {
							String ddcardName2 = ddcardv2.getProperty("name");
							int idxCard2 = DatasetUtils.getSpecial(ddcardName2);
							// The card kinds swap by direction, so arePair always gets the source
							// kind first.
							int type = forward ? idxCard1 : idxCard2;
							int cType = forward ? idxCard2 : idxCard1;
							try {
								if (DatasetUtils.arePair(type, cType)) {
									found = processSecondDS(dsid, ddcardv2, ret, results, execPgmName, stepRid, sLine,
											detailsStorageFw);
									if (forMarkOnly && found) {
										results.put(dsid, null);
										dsIdToSkip = dsid;
										break cycle;
									}
								}
							} catch (Exception e) {
								LOG.debug("ddcard1={} and ddcard2={} are not pair in utility {}", ddcardName1,
										ddcardName2, execPgmName);
							}

						}

					}
					// An unpaired SORTIN or SDSETI card gets a synthetic "Printer" target.
					if (!monitor.isCanceled() && !found && (DatasetUtils.is(DatasetUtils.SORTIN, idxCard1)
							|| DatasetUtils.is(DatasetUtils.SDSETI, idxCard1))) {
						if (!forward) {
							LOG.warn("wrong direction for type {}", idxCard1);
						}
						String dsid2 = "Printer";
						if (ret != null) {
							ret.add(dsid2);
						}
						Object[] data = null;
						if (is4Report) {
							// Slots 3 to 5 hold program, step and line. Slots 0 to 2 are filled in
							// putToResults.
							Object[] os = new Object[6];
							os[3] = execPgmName;
							os[4] = stepV.getId();
							os[5] = sLine;
							data = os;
						}
						putToResults(results, dsid, dsid2, null, null, data, detailsStorageFw);
						results.put(dsid, null);
					}
				}
				long t2 = System.currentTimeMillis();
				long t = (t2 - t1);
				T5 += t;
			}
		}
		cache.clear();
		req2 = null;
		req3 = null;
		return ret;
	}

	private int getLine(Vertex ddcardV1) {
		// This returns 0 when the ddcard has no SourceInfo edge.
		int ret = 0;
		if (((OrientVertex) ddcardV1).countEdges(com.tinkerpop.blueprints.Direction.OUT, "SourceInfo") == 0) {
			LOG.warn("source info not found for {}", ddcardV1.getId().toString());
		} else {
			ret = ddcardV1.getEdges(com.tinkerpop.blueprints.Direction.OUT, "SourceInfo").iterator().next().getProperty("sLine");
		}
		return ret;
	}

	private boolean processSecondDS(String dsid, OrientVertex ddcardv2, Set<String> ret,
			Map<String, Set<String>> results, String execPgmName, String stepRid, Integer lineInJob, boolean forward) {
		boolean found = false;
		boolean has = ddcardv2.countEdges(com.tinkerpop.blueprints.Direction.OUT, MAPPED_TO_EDGE) > 0;
		if (has) {
			Vertex dsName2 = null;
			Iterator<Vertex> it = ddcardv2.getVertices(com.tinkerpop.blueprints.Direction.OUT, MAPPED_TO_EDGE).iterator();
			// The first mapped dataset that passes the temporary-dataset filter is used. If none
			// passes, false is returned and nothing is recorded.
			while (it.hasNext()) {
				dsName2 = it.next();
				if (this.showTemporaryDatasets || !( (Boolean) dsName2.getProperty("isTemp"))) {
					found = true;
					break;
				}
			}
			if (!found) {
				return found;
			}
			String dsid2 = dsName2.getProperty("dsid");
			if (ret != null) {
				ret.add(dsid2);
			}
			Object[] data = null;
			if (is4Report) {
				Object[] os = new Object[6];
				os[3] = execPgmName;
				os[4] = stepRid;
				os[5] = lineInJob;
				data = os;
			} else {
				// Outside report mode, only slots 0 to 2 get filled, so duplicate checks compare
				// on those alone.
				data = new Object[6];
			}
			putToResults(results, dsid, dsid2, dsName2, ddcardv2.getProperty("name"), data, forward);
		}
		return found;
	}

	/**
	 * @param dsid
	 * @param data
	 * @param previous
	 * @param forward
	 */
	private void addDSInfo(String dsid, Object[] data, String previous, boolean forward) {
		flowResults.storeData(dsid, data, previous, forward);
	}

	// data slots: 0 sid, 1 generation, 2 dd name, 3 program, 4 step, 5 line
	private void addDSInfo(String dsid, Integer sid, String generation, String ddName, boolean forward) {
		Object[] os = new Object[7];
		os[0] = sid;
		os[1] = generation;
		os[2] = ddName;
		addDSInfo(dsid, os, "", forward);
	}

	/**
	 * @param results
	 * @param dsid
	 * @param dsid2
	 */
	private void putToResults(Map<String, Set<String>> results, String dsid, String dsid2, Vertex dsNameV,
			String ddName, Object[] data, boolean forward) {
		// The key is created even in the fake step. The keys of a fake-step map are exactly the
		// datasets with a successor.
		Set<String> dsids2 = results.get(dsid);
		if (dsids2 == null) {
			dsids2 = new HashSet<>();
			results.put(dsid, dsids2);
		}

		if (!isFakeStep) {
			dsids2.add(dsid2);
			String generation = null;
			Integer sid = null;
			if (dsNameV != null) {
				generation = dsNameV.getProperty("generation");
				sid = dsNameV.getProperty("sid");
			}

			if (data != null) {
				data[0] = sid;
				data[1] = generation;
				data[2] = ddName;
				boolean storeIt = true;
				if (is4Report) {
					Map<String, Pair<Set<Object[]>, Integer>> v = flowResults.getDetails(forward).get(dsid2);
					Pair<Set<Object[]>, Integer> value = v != null ? v.get(dsid) : null;
					if (value != null) {
						boolean countIt = true;
						for (Object[] o : value.getFirst()) {
							// The edge count goes up only when this detail row is not already in
							// the set.
							countIt = !Arrays.equals(o, data);
							if (!countIt) {
								break;
							}
						}
						if (countIt) {
							Integer no = value.getSecond();
							value.setSecond(no + 1);
						}
						// A repeated edge keeps its details only when all chains are requested.
						storeIt = this.generateAllChains;
					} else {
						value = new Pair<>(null, 1);
						if (v == null) {
							v = new HashMap<>();
							flowResults.getDetails(forward).put(dsid2, v);
						}
						v.put(dsid, value);
					}
				} else {
					// Outside report mode, a dataset's details are stored the first time it is
					// reached.
					storeIt = !flowResults.containsKey(dsid2, forward);
				}

				if (storeIt) {
					LOG.trace("{} to {} = {}", dsid, dsid2, Arrays.toString(data));
					addDSInfo(dsid2, data, dsid, forward);
				} else {
					LOG.trace("{} not stored from {} to {}", Arrays.toString(data), dsid, dsid2);
				}
			}
		}
	}

	public void dispose() {
		clean();
		if (flowResults != null) {
			flowResults.clear();
			flowResults = null;
		}
	}

	public void clean() {
		if (this.inputDSNames != null) {
			this.inputDSNames.clear();
			this.inputDSNames = null;
		}
		if (this.excludedDSNames != null) {
			this.excludedDSNames.clear();
			this.excludedDSNames = null;
		}
	}

	public static Set<String> prepareInputs(Collection<VSAMInput> inputs) {
		if (inputs == null) {
			return null;
		}
		Set<String> inputDSNames = new HashSet<>();
		for (VSAMInput vsamInput : inputs) {
			String dsid = vsamInput.getName();
			String memberName = vsamInput.getMemberName();
			if (memberName != null && !memberName.isEmpty()) {
				// A member name is joined with "|". For example, "EZT.LIB" with member "M1" gives
				// "EZT.LIB|M1". Null inputs give null.
				dsid = dsid.concat("|").concat(memberName);
			}
			inputDSNames.add(dsid);
		}
		return inputDSNames;
	}

	/**
	 * @param is4Report
	 * @param generateAllChains
	 */
	public void setReportCongfigs(boolean is4Report, boolean generateAllChains) {
		this.is4Report = is4Report;
		if (this.is4Report) {
			// generateAllChains only has an effect in report mode, so it is forced false
			// otherwise.
			this.generateAllChains = generateAllChains;
		} else {
			this.generateAllChains = false;
		}
	}

	/**
	 * @param markOnlyExpandable
	 */
	public void setMarkOnlyExpandable(boolean markOnlyExpandable) {
		this.markOnlyExpandable = markOnlyExpandable;

	}

	/**
	 * @param showTemporaryDatasets
	 */
	public void setShowTemporaryDatasets(boolean showTemporaryDatasets) {
		this.showTemporaryDatasets = showTemporaryDatasets;
		
	}
}
