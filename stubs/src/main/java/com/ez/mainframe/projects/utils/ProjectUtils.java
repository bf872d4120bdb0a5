// Stand-in for the EZ Source client's project helpers: the project's build version and uuid, read from the Metadata
// record of its graph database.
package com.ez.mainframe.projects.utils;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.gdb.core.utils.ConnectionUtils;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientElement;

public class ProjectUtils {

	private static final Logger L = LoggerFactory.getLogger(ProjectUtils.class);

	/** {prjVersion, prjAvatar} of the project, or null when its database holds no Metadata or cannot be opened */
	public static String[] getPrjVersion(String prjName) {
		Properties env = ConnectionUtils.getODBSettings(prjName);
		OrientBaseGraph graph = null;
		try {
			graph = ConnectionUtils.getNoTxGraph(env);
			@SuppressWarnings("unchecked")
			Iterable<OrientElement> rows = (Iterable<OrientElement>) graph
					.command(new OCommandSQL("select prjVersion, prjAvatar from Metadata")).execute();
			for (OrientElement row : rows) {
				Object version = row.getProperty("prjVersion");
				Object uuid = row.getProperty("prjAvatar");
				return new String[] { version == null ? null : version.toString(), uuid == null ? null : uuid.toString() };
			}
			L.warn("project {}: no Metadata in its graph database", prjName);
		} catch (RuntimeException e) {
			L.error("project {}: cannot read its version", prjName, e);
		} finally {
			ConnectionUtils.releaseGraph(graph, env);
		}
		return null;
	}
}
