// Stand-in for the EZ Source client's connection to the project's relational repository: an embedded H2 database in
// MSSQLServer mode, made the first time from the script /standin/<project in lower case>.sql when there is one.
package com.ez.ezsource.connection;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

import com.ez.ezdao.api.EZSourceDataType;

public class EZSourceConnection {

	private final String url;

	public EZSourceConnection(String projectName) {
		url = "jdbc:h2:mem:" + projectName + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
		synchronized (EZSourceConnection.class) {
			try (Connection c = DriverManager.getConnection(url);
					ResultSet made = c.getMetaData().getTables(null, null, "PROGRAMS", null)) {
				InputStream script = EZSourceConnection.class.getResourceAsStream("/standin/" + projectName.toLowerCase() + ".sql");
				if (!made.next() && script != null) {
					RunScript.execute(c, new InputStreamReader(script, StandardCharsets.UTF_8));
				}
			} catch (SQLException e) {
				throw new EZSourceNativeException("cannot open the repository of " + projectName, e);
			}
		}
	}

	/** runs a query on the repository: one String[] per row, one String per column */
	public String[][] executeSQL(String sql) throws EZSourceConnectionException {
		return executeSQL(sql, new ArrayList<EZSourceDataType>(), new ArrayList<Object>());
	}

	/** runs a query with its ? parameters of the given types */
	@SuppressWarnings("rawtypes")
	public String[][] executeSQL(String sql, List<EZSourceDataType> types, List params) throws EZSourceConnectionException {
		try (Connection c = DriverManager.getConnection(url); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.size(); i++) {
				st.setObject(i + 1, types.get(i) == EZSourceDataType.Integer ? Integer.valueOf(params.get(i).toString()) : params.get(i));
			}
			List<String[]> rows = new ArrayList<String[]>();
			try (ResultSet rs = st.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getString(i + 1);
					}
					rows.add(row);
				}
			}
			return rows.toArray(new String[0][]);
		} catch (SQLException e) {
			throw new EZSourceConnectionException("query failed: " + sql, e);
		}
	}
}
