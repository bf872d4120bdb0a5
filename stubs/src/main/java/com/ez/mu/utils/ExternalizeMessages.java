// Stand-in for the EZ Source client's message externalization: looks up <SimpleClassName>.<key> in the bundle
// <package of the class>.messages and formats it; a missing key gives !<SimpleClassName>.<key>! and never throws.
package com.ez.mu.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ExternalizeMessages {

	public interface ResourceBundleBuilder {
		ResourceBundle getBundle(String path);
	}

	@SuppressWarnings("rawtypes")
	protected static String getString(Class resourceClass, String key, Object[] args, ResourceBundleBuilder builder) {
		String fullKey = resourceClass.getSimpleName() + "." + key;
		try {
			String text = builder.getBundle(resourceClass.getPackage().getName() + ".messages").getString(fullKey);
			return args == null ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException e) {
			return "!" + fullKey + "!";
		}
	}
}
