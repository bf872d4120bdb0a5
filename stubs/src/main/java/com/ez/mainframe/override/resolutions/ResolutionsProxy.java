// Stand-in for the EZ Source client's resolutions journal service. Each project has a journal of the applied
// resolutions, kept in a file next to the graph databases (<graphdb.home>/journal/<project>.journal; none until the
// first entry). A client holds the journal's lock (<project>.lock, made atomically) while it changes it: when another
// one holds it, the change fails with a ResolutionException 409 inside a RuntimeException, as the service answers.
// For a call with no entry the service answers with an unsolved resolution if the project's repository (the graph
// database) has a statement of the call's type at that place, and with null otherwise.
package com.ez.mainframe.override.resolutions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.gdb.core.utils.Utils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.override.resolutions.model.JournalEntry;
import com.ez.mainframe.override.resolutions.model.Resolution;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

import standin.GraphDatabase;

public class ResolutionsProxy {

	private static final Logger L = LoggerFactory.getLogger(ResolutionsProxy.class);

	private static final String CALL_QUERY = "select from Statement let $s = outE('SourceInfo')[0]"
			+ " where typeId = ? and $s.sLine = ? and $s.in.full = ?";

	/** the last applied resolution of the call in the context, an unsolved one if none was applied, null if there is no such call */
	public static Resolution getLastApplied(ProjectInfo project, String path, int line, Integer stmtType, Integer resType, Integer idx,
			String contextName, String contextPath, Integer contextSeq, boolean unused) {
		Resolution call = new Resolution();
		call.path = path;
		call.line = line;
		call.stmtType = stmtType;
		call.resType = resType;
		call.index = idx;
		call.contextName = contextName;
		call.contextPath = contextPath;
		call.contextSeq = contextSeq;
		List<JournalEntry> journal = getEntries(project);
		for (int i = journal.size() - 1; i >= 0; i--) {
			if (journal.get(i).resolution.equalNoValues(call)) {
				return journal.get(i).resolution;
			}
		}
		OrientGraphNoTx g = ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings(project.getName()));
		try {
			Iterable<?> stmts = g.command(new OCommandSQL(CALL_QUERY)).execute(stmtType, line, Utils.convertToODBPath(path));
			return stmts.iterator().hasNext() ? call : null;
		} finally {
			g.shutdown();
		}
	}

	/** records the applied resolution; unless it is to be saved (a resolution applied again), the journal stays as it is */
	public static void registerResolution(Resolution resolution, boolean save, String programType, String programId, String ancestor,
			ProjectInfo project) {
		if (save) {
			change(project, journal -> journal.add(new JournalEntry(resolution, programType, programId, ancestor)));
		}
	}

	public static void deleteEntry(ProjectInfo project, JournalEntry entry) {
		change(project, journal -> journal.remove(entry));
	}

	/** the values of the unused entry, applied to the call of the overridden one, replace both */
	public static void reapplyResolution(JournalEntry unusedEntry, JournalEntry overriddenEntry, Resolution resolution, String ancestor,
			ProjectInfo project) {
		change(project, journal -> {
			journal.remove(unusedEntry);
			journal.remove(overriddenEntry);
			journal.add(new JournalEntry(resolution, unusedEntry.programType, overriddenEntry.programId, ancestor));
		});
	}

	/** the entries of the project's journal, oldest first */
	@SuppressWarnings("unchecked")
	public static List<JournalEntry> getEntries(ProjectInfo project) {
		File file = file(project, ".journal");
		if (!file.isFile()) {
			return new ArrayList<JournalEntry>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (List<JournalEntry>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException(new ResolutionException(500, "cannot read " + file + ": " + e));
		}
	}

	private static void change(ProjectInfo project, Consumer<List<JournalEntry>> edit) {
		File lock = file(project, ".lock");
		try {
			lock.getParentFile().mkdirs();
			if (!lock.createNewFile()) {
				throw new RuntimeException(new ResolutionException(409, "the resolutions journal of " + project.getName() + " is locked"));
			}
			try {
				List<JournalEntry> journal = getEntries(project);
				edit.accept(journal);
				try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(project, ".journal")))) {
					out.writeObject(journal);
				}
				L.info("resolutions journal of {}: {} entries", project.getName(), journal.size());
			} finally {
				lock.delete();
			}
		} catch (IOException e) {
			throw new RuntimeException(new ResolutionException(500, "cannot write the resolutions journal of " + project.getName() + ": " + e));
		}
	}

	/** the project's journal file (.journal) or lock file (.lock) */
	public static File file(ProjectInfo project, String kind) {
		return new File(new File(GraphDatabase.settings().getProperty("graphdb.home"), "journal"), project.getName() + kind);
	}
}
