package com.ez.graphs.viewer.odb.internal;

import com.ez.mu.utils.ExternalizeMessages;

import java.util.ResourceBundle;

/**
 * Class for nls.
 *
 */
public class Messages extends ExternalizeMessages {
	
	public static final String COPYRIGHT = "\n\n" +
	"Licensed Materials - Property of Northwind Labs\n" +
	"5737-B16\n" +
	"© Copyright Northwind Labs 2003, 2016.\n"+
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";
	
	/**
	 * Only the static methods are used; no instances are created.
	 */
	private Messages() {
		// just for util 
	}

	/**
	 * Bundles are loaded with ResourceBundle.getBundle(String), using the default locale and the
	 * class loader of this class.
	 */
	static ExternalizeMessages.ResourceBundleBuilder builder = new ResourceBundleBuilder() {
		@Override
		public ResourceBundle getBundle(String bundlePath){
			return ResourceBundle.getBundle(bundlePath);
		}
	};
	
	/**
	 * Gets the string from a class keyed by a string in the class message bundle.<br>
	 * This method is shortcut for getString(theClass,key,null);
	 * @param resourceClass
	 * @param key
	 * @return
	 */
	public static String getString(Class resourceClass, String key) {
		// Same as the three-argument form with null message arguments.
		return getString(resourceClass,key,null, builder);
	}

	/**
	 * Gets the string from a class keyed by a string in the class message bundle.<br>
	 * @param resourceClass
	 * @param key
	 * @param messageArguments the arguments used to build the message
	 * @return
	 */
	public static String getString(Class resourceClass, String key, Object[] messageArguments) {
		return getString(resourceClass,key,messageArguments, builder);
	}

	
}
