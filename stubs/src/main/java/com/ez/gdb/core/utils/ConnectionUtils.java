// Stand-in for the EZ Source client's graph-database connection utilities: the project's connection settings from the
// settings file, and a new graph on them per call (a graph that loaded the records is never handed out).
package com.ez.gdb.core.utils;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientGraph;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

import standin.GraphDatabase;

public class ConnectionUtils {

	private static final Logger L = LoggerFactory.getLogger(ConnectionUtils.class);

	public static OrientGraphNoTx getNoTxGraph(Properties env) {
		L.debug("opening {}", env.getProperty("gdb.connection"));
		return new OrientGraphNoTx(env.getProperty("gdb.connection"), env.getProperty("gdb.user"), env.getProperty("gdb.pass"));
	}

	public static OrientGraph getTxGraph(Properties env) {
		L.debug("opening {} (transactional)", env.getProperty("gdb.connection"));
		return new OrientGraph(env.getProperty("gdb.connection"), env.getProperty("gdb.user"), env.getProperty("gdb.pass"));
	}

	/** gdb.connection, db, gdb.user, gdb.pass of the project's database, as the analysis builds them */
	public static Properties getODBSettings(String prjName) {
		Properties s = GraphDatabase.settings();
		Properties env = new Properties();
		env.setProperty("gdb.connection", "remote:" + s.getProperty("graphdb.host") + ":" + s.getProperty("graphdb.port") + "/" + prjName);
		env.setProperty("db", "EZ_" + prjName);
		env.setProperty("gdb.user", s.getProperty("graphdb.username"));
		env.setProperty("gdb.pass", s.getProperty("graphdb.password"));
		return env;
	}

	public static void releaseGraph(OrientBaseGraph g, Properties env) {
		if (g != null && !g.isClosed()) {
			g.shutdown();
		}
	}
}
