package com.ez.graphs.viewer.odb.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.ez.gdb.core.utils.ConnectionUtils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.override.resolutions.ResolutionsProxy;
import com.orientechnologies.orient.client.remote.OServerAdmin;
import com.orientechnologies.orient.core.sql.OCommandSQL;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

import standin.GraphDatabase;
import standin.SampleLoader;

/** A project holding a copy of the sample, for the tests that rewrite the database: made from the sample data, dropped with its journal. */
final class SampleCopy {

	static ProjectInfo create(String name) throws IOException {
		OServerAdmin admin = admin(name);
		if (admin.existsDatabase()) {
			admin.dropDatabase("plocal");
		}
		admin.createDatabase("graph", "plocal");
		admin.close();
		OrientGraphNoTx g = ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings(name));
		g.setUseLightweightEdges(false);
		try (InputStream in = GraphDatabase.class.getResourceAsStream("/standin/ezdemo.graph")) {
			SampleLoader.load(g, in);
		}
		g.shutdown();
		return new ProjectInfo(name, true);
	}

	static void drop(ProjectInfo project) throws IOException {
		admin(project.getName()).dropDatabase("plocal").close();
		ResolutionsProxy.file(project, ".journal").delete();
		ResolutionsProxy.file(project, ".lock").delete();
	}

	/** the names of the programs the dynamic CALL calls: its ProgramCall edges, found by their program usage */
	static List<String> calledByTheDynamicCall(ProjectInfo project) {
		OrientGraphNoTx g = ConnectionUtils.getNoTxGraph(ConnectionUtils.getODBSettings(project.getName()));
		List<String> names = new ArrayList<String>();
		try {
			Iterable<Vertex> calls = g.command(new OCommandSQL("select in.name as name from ProgramCall where prgUsage.in('UsesPUI').typeId contains 390")).execute();
			calls.forEach(v -> names.add(v.getProperty("name")));
		} finally {
			g.shutdown();
		}
		return names;
	}

	private static OServerAdmin admin(String name) throws IOException {
		Properties s = GraphDatabase.settings();
		return new OServerAdmin("remote:" + s.getProperty("graphdb.host") + ":" + s.getProperty("graphdb.port") + "/" + name)
				.connect(s.getProperty("graphdb.username"), s.getProperty("graphdb.password"));
	}
}
