// Stand-in for the EZ Source client's error log: messages and statuses go to the log (no dialog is asked for here).
package com.ez.internal.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

	private static final Logger L = LoggerFactory.getLogger(LogUtil.class);

	public static void displayErrorMessage(Throwable t, String message, Plugin plugin, boolean showDialog) {
		L.error(message, t);
	}

	/** a status of the bundle; without OSGi there is no bundle, and the status names none */
	public static Status createStatus(int severity, Bundle bundle, String message, Throwable t) {
		return new Status(severity, bundle != null ? bundle.getSymbolicName() : "(no bundle)", message, t);
	}

	public static void displayErrorMessage(IStatus status, boolean showDialog) {
		if (status.getSeverity() == IStatus.ERROR) {
			L.error(status.getMessage(), status.getException());
		} else {
			L.info(status.getMessage());
		}
	}
}
