package com.ez.graphs.viewer.odb;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ez.graphs.viewer";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * The shared instance; made on first use when no OSGi framework started the plug-in (it has no bundle then).
	 */
	public static synchronized Activator getDefault() {
		if (plugin == null) {
			plugin = new Activator();
		}
		return plugin;
	}

	/**
	 * The image of the plug-in-relative path (e.g. "icons/resolution.png"), loaded from the plug-in's jar.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(Activator.class.getResource("/" + path));
	}
}
