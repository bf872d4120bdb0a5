// Stand-in for the EZ Source parser's output: loads the sample project's graph from a plain data file (format described
// at the top of stubs/src/main/resources/standin/ezdemo.graph) through the Blueprints/OrientDB schema and graph API.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;
import com.tinkerpop.blueprints.impls.orient.OrientEdge;
import com.tinkerpop.blueprints.impls.orient.OrientVertex;

public class SampleLoader {

	private static final Logger L = LoggerFactory.getLogger(SampleLoader.class);

	public static void load(OrientBaseGraph g, InputStream data) throws IOException {
		Map<String, OrientVertex> vertices = new HashMap<>();
		int edges = 0;
		BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
		String line;
		int no = 0;
		while ((line = in.readLine()) != null) {
			no++;
			List<String> t = tokens(line);
			if (t.isEmpty() || t.get(0).startsWith("#")) {
				continue;
			}
			try {
				switch (t.get(0)) {
				case "vclass":
					if (t.size() > 2) {
						g.createVertexType(t.get(1), t.get(2));
					} else {
						g.createVertexType(t.get(1));
					}
					break;
				case "eclass":
					if (t.size() > 2) {
						g.createEdgeType(t.get(1), t.get(2));
					} else {
						g.createEdgeType(t.get(1));
					}
					break;
				case "v":
					if (vertices.containsKey(t.get(1))) {
						throw new IllegalArgumentException("vertex " + t.get(1) + " defined twice");
					}
					vertices.put(t.get(1), g.addVertex("class:" + t.get(2), properties(t.subList(3, t.size()), vertices)));
					break;
				case "e":
					OrientEdge e = g.addEdge(null, vertex(vertices, t.get(2)), vertex(vertices, t.get(3)), t.get(1));
					Object[] props = properties(t.subList(4, t.size()), vertices);
					if (props.length > 0) {
						e.setProperties(props);
					}
					edges++;
					break;
				default:
					throw new IllegalArgumentException("unknown line kind " + t.get(0));
				}
			} catch (RuntimeException ex) {
				throw new IllegalArgumentException("sample data line " + no + ": " + line, ex);
			}
		}
		L.info("loaded {} vertices and {} edges", vertices.size(), edges);
	}

	/** key=value pairs into Blueprints' alternating key/value array */
	private static Object[] properties(List<String> pairs, Map<String, OrientVertex> vertices) {
		Object[] kv = new Object[pairs.size() * 2];
		for (int i = 0; i < pairs.size(); i++) {
			String p = pairs.get(i);
			int eq = p.indexOf('=');
			kv[2 * i] = p.substring(0, eq);
			kv[2 * i + 1] = value(p.substring(eq + 1), vertices);
		}
		return kv;
	}

	private static Object value(String v, Map<String, OrientVertex> vertices) {
		if (v.startsWith("'")) {
			return v.substring(1, v.length() - 1);
		} else if (v.startsWith("@")) {
			return vertex(vertices, v.substring(1)).getIdentity().toString();
		} else if (v.startsWith("&")) {
			return vertex(vertices, v.substring(1)).getIdentity();
		} else if (v.equals("true") || v.equals("false")) {
			return Boolean.valueOf(v);
		}
		return Integer.valueOf(v);
	}

	private static OrientVertex vertex(Map<String, OrientVertex> vertices, String key) {
		OrientVertex v = vertices.get(key);
		if (v == null) {
			throw new IllegalArgumentException("vertex " + key + " is not defined (yet)");
		}
		return v;
	}

	/** splits at blanks, except inside '…' */
	private static List<String> tokens(String line) {
		List<String> t = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (char c : line.trim().toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
			}
			if (!quoted && Character.isWhitespace(c)) {
				if (sb.length() > 0) {
					t.add(sb.toString());
					sb.setLength(0);
				}
			} else {
				sb.append(c);
			}
		}
		if (sb.length() > 0) {
			t.add(sb.toString());
		}
		return t;
	}
}
