// Stand-in for the EZ Source client's preferences service: reads the settings file /ezsource.properties.
package com.ez.eclient.preferences.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DynamicPreferencesService {

	private final Properties settings = new Properties();

	public DynamicPreferencesService() {
		try (InputStream in = DynamicPreferencesService.class.getResourceAsStream("/ezsource.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read /ezsource.properties", e);
		}
	}

	/** the value of key (the node is not used: one settings file), or the default */
	public String getString(String node, String key, String defaultValue, Object scope) {
		return settings.getProperty(key, defaultValue);
	}
}
