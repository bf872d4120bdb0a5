// Stand-in for the EZ Source client's report wizard: a JFace wizard whose pages share a map of values (the filter
// copies them into the analysis on Finish), with long operations run under the dialog's progress monitor.
package com.ez.report.application.ui.wizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareReportWizard extends Wizard {

	private static final Logger L = LoggerFactory.getLogger(PrepareReportWizard.class);

	/** work a page hands to the wizard's container (a progress monitor in the dialog, off the UI thread) */
	public interface LongOperation {

		void runOperation(IProgressMonitor monitor) throws Exception;

		Wizard getWizard();
	}

	private final Map<String, Object> values = new HashMap<String, Object>();
	private IWizardPage changeFrom;
	private IWizardPage changeTo;

	public PrepareReportWizard() {
		setNeedsProgressMonitor(true);
	}

	/** stores a value; null removes it */
	public void set(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	/** the value under key if it is a collection, otherwise null */
	@SuppressWarnings("rawtypes")
	public Collection getList(String key) {
		Object value = values.get(key);
		return value instanceof Collection ? (Collection) value : null;
	}

	/** the path a SelectPathPage stored, or null */
	public Object getSelectedPath() {
		return values.get("selected path");
	}

	/** every value the pages stored */
	public Map<String, Object> getValues() {
		return Collections.unmodifiableMap(values);
	}

	/**
	 * Runs the operation in the container of its wizard (forked, cancelable, with the dialog's progress monitor), or
	 * directly when the wizard has no container yet. A failure is logged and ends the operation.
	 */
	public void runLongOperation(final LongOperation operation) {
		Wizard wizard = operation.getWizard() != null ? operation.getWizard() : this;
		IWizardContainer container = wizard.getContainer();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					operation.runOperation(monitor == null ? new NullProgressMonitor() : monitor);
				} catch (InterruptedException | InvocationTargetException e) {
					throw e;
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			}
		};
		try {
			if (container != null && container.getShell() != null) {
				container.run(true, true, runnable);
			} else {
				runnable.run(new NullProgressMonitor());
			}
		} catch (InvocationTargetException e) {
			L.error("long operation failed", e.getCause());
		} catch (InterruptedException e) {
			L.info("long operation cancelled");
		}
	}

	/** the dialog is about to move from one page to another: a page can tell whether it is reached by Back */
	public void setChangeDirection(IWizardPage from, IWizardPage to) {
		changeFrom = from;
		changeTo = to;
	}

	/** true if the last change set by setChangeDirection goes back to page from the page that follows it */
	public boolean isChangeBackTo(IWizardPage page) {
		return changeTo == page && changeFrom != null && changeFrom.getPreviousPage() == page;
	}

	@Override
	public boolean performFinish() {
		return true;
	}
}
