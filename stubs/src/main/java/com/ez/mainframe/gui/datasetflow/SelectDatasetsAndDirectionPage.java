// Stand-in for the EZ Source client's dataset-flow page: lists the datasets its collector (by default an
// ODBDatasetCollector) finds in the project when the page first shows, lets the user pick any number of them and, on a
// page with direction, the direction of the flow. The pick goes to the wizard as "selected resources" (the datasets to
// start from: a pick is needed, and the page's error shows while there is none) or as "excluded resources" (the pick
// may stay empty); the direction as "direction" (a Direction, FORWARD until changed).
package com.ez.mainframe.gui.datasetflow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import com.ez.gdb.core.collectors.ODBDatasetCollector;
import com.ez.mainframe.model.Direction;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectAbstractProgramsPage;

public class SelectDatasetsAndDirectionPage<T> extends SelectAbstractProgramsPage {

	private final boolean startDatasets;
	private final boolean withDirection;
	private boolean collected;

	public SelectDatasetsAndDirectionPage(String pageName) {
		this(pageName, null, null, true, false, true);
	}

	/**
	 * @param startDatasets true: the datasets to start from (a pick is needed); false: the datasets to exclude
	 * @param useFilters passed to the collector
	 * @param withDirection whether the page offers the direction
	 */
	public SelectDatasetsAndDirectionPage(String pageName, String title, String description, boolean startDatasets,
			boolean useFilters, boolean withDirection) {
		super(pageName, title, description, true, useFilters);
		this.startDatasets = startDatasets;
		this.withDirection = withDirection;
		setSelectedPropName(startDatasets ? "selected resources" : "excluded resources");
		setResourcesCollector(new ODBDatasetCollector());
		setRunSearch(true);
		setPageComplete(!startDatasets);
	}

	/** the client's dataset-flow report lists more than the names; that report is not here, so the names show alone */
	public void setShowAppendixValue(boolean show) {
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		if (!withDirection) {
			return;
		}
		PrepareReportWizard wizard = (PrepareReportWizard) getWizard();
		wizard.set("direction", Direction.FORWARD);
		Group group = new Group((Composite) getControl(), SWT.NONE);
		group.setText("Direction");
		group.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		for (Direction d : Direction.values()) {
			Button b = new Button(group, SWT.RADIO);
			b.setText(d.name().charAt(0) + d.name().substring(1).toLowerCase());
			b.setSelection(d == Direction.FORWARD);
			b.addListener(SWT.Selection, e -> {
				if (b.getSelection()) {
					wizard.set("direction", d);
				}
			});
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && !collected) {
			collected = true;
			fillUIWithProgress();
		}
	}

	@Override
	protected void updateState() {
		super.updateState();
		if (!startDatasets) {
			setPageComplete(true);
		} else if (!isPageComplete() && getErrorMessage() == null) {
			setErrorMessage(errMsgNoResource);
		}
	}
}
