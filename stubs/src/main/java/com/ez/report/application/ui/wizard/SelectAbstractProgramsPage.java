// Stand-in for the EZ Source client's resource selection page: lists what its collector finds in the project (the
// wizard's PROJECT_INFO), with a text filter and, when the collector reports several types, a type filter; stores the
// user's pick as ArrayList<BaseMainframeResource4GUI> under its selected-property name in the wizard.
package com.ez.report.application.ui.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.common.model.BaseResourceInput;
import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.gdb.core.collectors.ODBAbstractCollector;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.report.application.model.BaseMainframeResource4GUI;

public abstract class SelectAbstractProgramsPage extends WizardPage {

	private static final Logger L = LoggerFactory.getLogger(SelectAbstractProgramsPage.class);

	private final boolean multiSelection;
	private final boolean useFilters;
	private String selectedPropName;
	private String leftGroupLabel;
	private String rightGroupLabel;
	protected String errMsgNoResource;
	private ODBAbstractCollector collector;
	private boolean runSearch;

	/** what the collector found, sorted by listed name; null until it ran */
	private List<BaseResourceInput4GUI> available;
	private List<ImageObj4Wizard> types;
	private String collectError;
	/** the entries the available list shows, in list order */
	private final List<BaseResourceInput4GUI> shown = new ArrayList<BaseResourceInput4GUI>();
	private final Set<BaseResourceInput4GUI> picked = new LinkedHashSet<BaseResourceInput4GUI>();

	private Group leftGroup;
	private Group rightGroup;
	private Text filterText;
	private Combo typeCombo;
	private org.eclipse.swt.widgets.List availableList;
	private org.eclipse.swt.widgets.List pickedList;

	protected SelectAbstractProgramsPage(String pageName, String title, String description, boolean multiSelection,
			boolean useFilters) {
		super(pageName, title, null);
		setDescription(description);
		this.multiSelection = multiSelection;
		this.useFilters = useFilters;
		setPageComplete(false);
	}

	public void setSelectedPropName(String selectedPropName) {
		this.selectedPropName = selectedPropName;
	}

	public void setLeftGroupLabel(String label) {
		leftGroupLabel = label;
		if (leftGroup != null && !leftGroup.isDisposed()) {
			leftGroup.setText(label == null ? "" : label);
		}
	}

	public void setRightGroupLabel(String label) {
		rightGroupLabel = label;
		if (rightGroup != null && !rightGroup.isDisposed()) {
			rightGroup.setText(label == null ? "" : label);
		}
	}

	/** the message shown when the collector finds nothing to pick */
	public void setErrMsgNoResource(String message) {
		errMsgNoResource = message;
	}

	public void setResourcesCollector(ODBAbstractCollector collector) {
		this.collector = collector;
	}

	/** whether the next fillUIWithProgress runs the collector (otherwise it shows what was collected before) */
	public void setRunSearch(boolean runSearch) {
		this.runSearch = runSearch;
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(multiSelection ? 2 : 1, true));

		leftGroup = new Group(page, SWT.NONE);
		leftGroup.setText(leftGroupLabel == null ? "" : leftGroupLabel);
		leftGroup.setLayout(new GridLayout(2, false));
		leftGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		filterText = new Text(leftGroup, SWT.BORDER | SWT.SEARCH);
		filterText.setMessage("filter");
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterText.addModifyListener(e -> showAvailable());
		typeCombo = new Combo(leftGroup, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData());
		typeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showAvailable();
			}
		});
		availableList = new org.eclipse.swt.widgets.List(leftGroup,
				(multiSelection ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.heightHint = 250;
		gd.widthHint = 300;
		availableList.setLayoutData(gd);
		availableList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}
		});

		if (multiSelection) {
			rightGroup = new Group(page, SWT.NONE);
			rightGroup.setText(rightGroupLabel == null ? "" : rightGroupLabel);
			rightGroup.setLayout(new GridLayout(1, false));
			rightGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			pickedList = new org.eclipse.swt.widgets.List(rightGroup, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			pickedList.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		setControl(page);
		fillTypes();
		showAvailable();
	}

	/**
	 * Runs the collector on the wizard's project (if setRunSearch(true)) under the wizard's progress monitor and shows
	 * what it found. The pick starts empty, unless the page is reached by Back: then the pick stored in the wizard is kept.
	 */
	public void fillUIWithProgress() {
		final PrepareReportWizard wizard = (PrepareReportWizard) getWizard();
		if (runSearch && collector != null) {
			Object kept = wizard.isChangeBackTo(this) ? wizard.getValue(selectedPropName) : null;
			ProjectInfo project = (ProjectInfo) wizard.getValue("PROJECT_INFO");
			final String prjName = project == null ? null : project.getName();
			final ODBAbstractCollector c = collector;
			final List<BaseResourceInput4GUI> found = new ArrayList<BaseResourceInput4GUI>();
			collectError = null;
			wizard.runLongOperation(new PrepareReportWizard.LongOperation() {
				@Override
				public void runOperation(IProgressMonitor monitor) {
					try {
						for (Object o : c.collect(useFilters, null, prjName, monitor)) {
							found.add((BaseResourceInput4GUI) o);
						}
					} catch (Exception e) {
						L.error("{}: collecting the resources of {} failed", getName(), prjName, e);
						collectError = "Cannot list the resources of " + prjName + ": " + e;
					}
				}

				@Override
				public Wizard getWizard() {
					return wizard;
				}
			});
			found.sort(Comparator.comparing((BaseResourceInput4GUI r) -> r.getObject().getListableName(),
					String.CASE_INSENSITIVE_ORDER));
			available = found;
			types = c.getAvailableImages();
			picked.clear();
			if (kept instanceof Collection) {
				for (Object k : (Collection<?>) kept) {
					BaseResourceInput old = ((BaseResourceInput4GUI) k).getObject();
					for (BaseResourceInput4GUI r : available) {
						if (r.getObject().getClass() == old.getClass()
								&& r.getObject().getListableName().equals(old.getListableName())) {
							picked.add(r);
						}
					}
				}
			}
			storePick();
		}
		if (getControl() != null) {
			fillTypes();
			showAvailable();
		} else {
			updateState();
		}
	}

	/**
	 * Selects the listed entries whose resource name or listed name is one of names and fires the list's selection
	 * event, as a click does (a single-selection page keeps the last match). Call on the UI thread.
	 *
	 * @return how many entries are selected
	 */
	public int select(String... names) {
		List<String> wanted = Arrays.asList(names);
		availableList.deselectAll();
		for (int i = 0; i < shown.size(); i++) {
			BaseResourceInput r = shown.get(i).getObject();
			if (wanted.contains(r.getName()) || wanted.contains(r.getListableName())) {
				availableList.select(i);
			}
		}
		availableList.notifyListeners(SWT.Selection, new Event());
		return availableList.getSelectionCount();
	}

	private void fillTypes() {
		if (typeCombo == null || typeCombo.isDisposed()) {
			return;
		}
		typeCombo.removeAll();
		boolean show = types != null && types.size() > 1;
		if (show) {
			typeCombo.add("All types");
			for (ImageObj4Wizard t : types) {
				typeCombo.add(t.getText());
			}
			typeCombo.select(0);
		}
		typeCombo.setVisible(show);
		((GridData) typeCombo.getLayoutData()).exclude = !show;
		typeCombo.getParent().layout();
	}

	/** refills the available list from what was collected, the text filter and the type filter */
	private void showAvailable() {
		if (availableList == null || availableList.isDisposed()) {
			return;
		}
		String filter = filterText.getText().trim().toUpperCase();
		Integer type = typeCombo.isVisible() && typeCombo.getSelectionIndex() > 0
				? types.get(typeCombo.getSelectionIndex() - 1).getItemType().getType() : null;
		shown.clear();
		availableList.removeAll();
		if (available != null) {
			for (BaseResourceInput4GUI r : available) {
				BaseResourceInput res = r.getObject();
				if ((filter.isEmpty() || res.getListableName().toUpperCase().contains(filter))
						&& (type == null || type.equals(res.getTypeCode()))) {
					shown.add(r);
					availableList.add(res.getTypeText() == null ? res.getListableName()
							: res.getListableName() + "  [" + res.getTypeText() + "]");
					if (picked.contains(r)) {
						availableList.select(availableList.getItemCount() - 1);
					}
				}
			}
		}
		showPicked();
		updateState();
	}

	/** the click handler: the pick becomes the list's selection (for a multiple selection, the hidden picks stay) */
	private void selectionChanged() {
		if (!multiSelection) {
			picked.clear();
		} else {
			picked.removeAll(shown);
		}
		for (int i : availableList.getSelectionIndices()) {
			picked.add(shown.get(i));
		}
		storePick();
		showPicked();
		updateState();
	}

	private void storePick() {
		ArrayList<BaseMainframeResource4GUI> pick = new ArrayList<BaseMainframeResource4GUI>();
		for (BaseResourceInput4GUI r : picked) {
			pick.add((BaseMainframeResource4GUI) r);
		}
		((PrepareReportWizard) getWizard()).set(selectedPropName, pick.isEmpty() ? null : pick);
	}

	private void showPicked() {
		if (pickedList != null && !pickedList.isDisposed()) {
			pickedList.removeAll();
			for (BaseResourceInput4GUI r : picked) {
				pickedList.add(r.getObject().getListableName());
			}
		}
	}

	protected void updateState() {
		if (collectError != null) {
			setErrorMessage(collectError);
		} else if (available != null && available.isEmpty()) {
			setErrorMessage(errMsgNoResource != null ? errMsgNoResource : "Nothing to select.");
		} else {
			setErrorMessage(null);
		}
		setPageComplete(!picked.isEmpty());
	}
}
