// Stand-in for the EZ Source graph-database server: a real embedded OrientDB 2.2.37 server on the host, port, user and
// password of the settings file, holding the sample project database EZDEMO (created from its data file when missing).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.orientechnologies.orient.client.remote.OServerAdmin;
import com.orientechnologies.orient.server.OServer;
import com.orientechnologies.orient.server.config.OServerConfiguration;
import com.orientechnologies.orient.server.config.OServerEntryConfiguration;
import com.orientechnologies.orient.server.config.OServerNetworkConfiguration;
import com.orientechnologies.orient.server.config.OServerNetworkListenerConfiguration;
import com.orientechnologies.orient.server.config.OServerNetworkProtocolConfiguration;
import com.orientechnologies.orient.server.config.OServerUserConfiguration;
import com.orientechnologies.orient.server.network.protocol.binary.ONetworkProtocolBinary;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

public class GraphDatabase {

	private static final Logger L = LoggerFactory.getLogger(GraphDatabase.class);

	public static final String SAMPLE_DB = "EZDEMO";
	private static final String SAMPLE_DATA = "/standin/ezdemo.graph";

	private static OServer server;

	/** the settings file /ezsource.properties */
	public static Properties settings() {
		Properties p = new Properties();
		try (InputStream in = GraphDatabase.class.getResourceAsStream("/ezsource.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p;
	}

	/**
	 * starts the server unless something already listens on its address, then creates EZDEMO if it is missing; the
	 * server's threads are daemons (started from a daemon thread), so they never keep the JVM alive
	 */
	public static synchronized void ensureStarted() {
		Properties s = settings();
		String host = s.getProperty("graphdb.host");
		int port = Integer.parseInt(s.getProperty("graphdb.port"));
		if (server != null || isListening(host, port)) {
			L.debug("graph database already listening on {}:{}", host, port);
			return;
		}
		Exception[] failure = new Exception[1];
		Thread starter = new Thread(() -> {
			try {
				start(s, host, port);
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "graph database start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			throw new IllegalStateException("cannot start the graph database", failure[0]);
		}
	}

	private static void start(Properties s, String host, int port) throws Exception {
		File home = new File(s.getProperty("graphdb.home")).getAbsoluteFile();
		File databases = new File(home, "databases");
		databases.mkdirs();
		System.setProperty("ORIENTDB_HOME", home.getPath());
		OServer srv = new OServer(false);
		srv.startup(configuration(host, port, s.getProperty("graphdb.username"), s.getProperty("graphdb.password"), databases));
		srv.activate();
		server = srv;
		L.info("graph database started on {}:{}, databases in {}", host, port, databases);
		if (!new File(databases, SAMPLE_DB).isDirectory()) {
			createSample(srv);
		}
	}

	private static OServerConfiguration configuration(String host, int port, String user, String password, File databases) {
		OServerConfiguration cfg = new OServerConfiguration();
		cfg.network = new OServerNetworkConfiguration();
		cfg.network.protocols = new ArrayList<>(List.of(new OServerNetworkProtocolConfiguration("binary", ONetworkProtocolBinary.class.getName())));
		OServerNetworkListenerConfiguration listener = new OServerNetworkListenerConfiguration();
		listener.ipAddress = host;
		listener.portRange = String.valueOf(port);
		listener.protocol = "binary";
		cfg.network.listeners = new ArrayList<>(List.of(listener));
		cfg.users = new OServerUserConfiguration[] { new OServerUserConfiguration(user, password, "*") };
		cfg.properties = new OServerEntryConfiguration[] { new OServerEntryConfiguration("server.database.path", databases.getPath()) };
		return cfg;
	}

	/** creates EZDEMO (plocal, in the server's folder) and loads it; the loading graph is shut down afterwards */
	private static void createSample(OServer srv) throws IOException {
		String url = "plocal:" + srv.getDatabaseDirectory() + SAMPLE_DB;
		L.info("creating the sample database {}", url);
		OrientGraphNoTx g = new OrientGraphNoTx(url);
		try (InputStream in = GraphDatabase.class.getResourceAsStream(SAMPLE_DATA)) {
			g.setUseLightweightEdges(false);
			SampleLoader.load(g, in);
		} catch (IOException | RuntimeException e) {
			g.drop(); // so that the next start loads it again
			throw e;
		}
		g.shutdown();
	}

	/** true if the server holds the project's database */
	public static boolean hasDatabase(String project) {
		Properties s = settings();
		try {
			OServerAdmin admin = new OServerAdmin("remote:" + s.getProperty("graphdb.host") + ":" + s.getProperty("graphdb.port") + "/" + project)
					.connect(s.getProperty("graphdb.username"), s.getProperty("graphdb.password"));
			try {
				return admin.existsDatabase();
			} finally {
				admin.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static boolean isListening(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** starts the server on its own and waits (Ctrl-C stops it) */
	public static void main(String[] args) {
		ensureStarted();
		Properties s = settings();
		String url = "remote:" + s.getProperty("graphdb.host") + ":" + s.getProperty("graphdb.port") + "/" + SAMPLE_DB;
		if (server == null) {
			System.out.println("a graph database is already listening: " + url);
			return;
		}
		System.out.println("graph database on " + url + " (Ctrl-C to stop)");
		server.waitForShutdown();
	}
}
