// Stand-in for the EZ Source client's list selection page: shows the items of its ListDetailProvider (fetched under the
// wizard's progress monitor each time the page shows) in an SWT list with a text filter, and stores the picked items
// as a List<ListItem> under its selection key in the wizard.
package com.ez.report.application.ui.wizard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

import com.ez.ezsource.connection.EZSourceConnection;

public class SelectSingleFromListPage extends WizardPage {

	/** an entry of the list */
	public interface ListItem {

		/** what the entry stands for; an entry without one (a heading) cannot be picked */
		Object getObject();

		String getListText();
	}

	/** an entry standing for a row of values */
	public static class ArrayListItem implements ListItem {

		private String[] stringArray;
		private String listText;
		private boolean duplicateName;

		/** the row */
		@Override
		public Object getObject() {
			return stringArray;
		}

		public String[] getStringArray() {
			return stringArray;
		}

		public void setStringArray(String[] stringArray) {
			this.stringArray = stringArray;
		}

		@Override
		public String getListText() {
			return listText;
		}

		public void setListText(String listText) {
			this.listText = listText;
		}

		/** marks an entry whose name is declared more than once */
		public void setDuplicateName(boolean duplicateName) {
			this.duplicateName = duplicateName;
		}

		public boolean hasDuplicateName() {
			return duplicateName;
		}
	}

	/** what the page lists */
	public interface ListDetailProvider {

		/** the entries, in list order; connection is the relational repository's, or null */
		List<ListItem> getItems(EZSourceConnection connection, IProgressMonitor monitor);

		String getDescription();

		String getEntityType();

		String getTitle();

		boolean isCheckBox();

		boolean hasFilters();
	}

	/** refuses entries that cannot be picked */
	public interface SelectionVerifier {

		/** null if item can be picked, otherwise why not */
		String checkSelectionOK(ListItem item);
	}

	protected Composite filterComp;
	protected Text txtFilter;
	protected Label lblFilter;
	protected org.eclipse.swt.widgets.List listControl;
	/** the entries the list shows, in list order (the provider's entries that pass the filter) */
	protected List<ListItem> items = new ArrayList<ListItem>();
	protected String selectionKey;
	protected PrepareReportWizard wizard;
	protected Image findBackgrGif;

	private List<ListItem> allItems = new ArrayList<ListItem>();
	private ListDetailProvider itemProvider;
	private SelectionVerifier selectionVerifier;
	private ProgressBar spinner;

	public SelectSingleFromListPage(String pageName) {
		super(pageName);
		setPageComplete(false);
	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		wizard = newWizard instanceof PrepareReportWizard ? (PrepareReportWizard) newWizard : null;
	}

	public void setItemProvider(ListDetailProvider itemProvider) {
		this.itemProvider = itemProvider;
	}

	/** the wizard key of the pick */
	public void setSelectionKey(String selectionKey) {
		this.selectionKey = selectionKey;
	}

	public void setSelectionVerifier(SelectionVerifier selectionVerifier) {
		this.selectionVerifier = selectionVerifier;
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(1, false));
		findBackgrGif = createFindImage(parent.getDisplay());
		page.addDisposeListener(e -> findBackgrGif.dispose());
		createFiltersArea(page);
		createListOfInputs(page);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 250;
		gd.widthHint = 400;
		listControl.setLayoutData(gd);
		setControl(page);
	}

	/** the filter row: find image, filter text, busy indicator, count of shown entries */
	protected void createFiltersArea(Composite page) {
		filterComp = new Composite(page, SWT.NONE);
		filterComp.setLayout(new GridLayout(4, false));
		filterComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(filterComp, SWT.NONE).setImage(findBackgrGif);
		txtFilter = new Text(filterComp, SWT.BORDER);
		txtFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filterItems();
			}
		});
		createSpinner();
		lblFilter = new Label(filterComp, SWT.RIGHT);
		GridData gd = new GridData();
		gd.widthHint = 60;
		lblFilter.setLayoutData(gd);
	}

	/** the busy indicator of the filter row, shown while the entries are fetched or filtered */
	protected void createSpinner() {
		spinner = new ProgressBar(filterComp, SWT.INDETERMINATE);
		GridData gd = new GridData();
		gd.widthHint = 30;
		spinner.setLayoutData(gd);
		spinner.setVisible(false);
	}

	/** the list, single selection: a click picks the entry */
	protected void createListOfInputs(Composite page) {
		listControl = new org.eclipse.swt.widgets.List(page, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		listControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectValue(listControl.getSelectionIndex());
			}
		});
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			fillPage();
		}
	}

	/** fetches the provider's entries under the wizard's progress monitor, then shows them */
	public void fillPage() {
		setBusy(true);
		wizard.runLongOperation(new PrepareReportWizard.LongOperation() {
			@Override
			public void runOperation(IProgressMonitor monitor) {
				getData(null, monitor);
			}

			@Override
			public Wizard getWizard() {
				return wizard;
			}
		});
		setBusy(false);
		init();
	}

	/** fetches the provider's entries (off the UI thread: no widget here) */
	protected void getData(Object connection, IProgressMonitor monitor) {
		List<ListItem> got = itemProvider == null ? null : itemProvider.getItems((EZSourceConnection) connection, monitor);
		allItems = got == null ? new ArrayList<ListItem>() : got;
	}

	/** shows the fetched entries with the provider's title and description, filter emptied, nothing picked */
	protected void init() {
		if (itemProvider != null) {
			setTitle(itemProvider.getTitle());
			setDescription(itemProvider.getDescription());
		}
		if (listControl == null || listControl.isDisposed()) {
			items = new ArrayList<ListItem>(allItems);
			return;
		}
		if (itemProvider != null) {
			listControl.setToolTipText(itemProvider.getEntityType());
			boolean filters = itemProvider.hasFilters();
			filterComp.setVisible(filters);
			((GridData) filterComp.getLayoutData()).exclude = !filters;
			filterComp.getParent().layout();
		}
		txtFilter.setText("");
		filterItems();
	}

	/** shows the entries that pass the filter; those of the previous selection that are still shown stay selected */
	protected void filterItems() {
		if (listControl == null || listControl.isDisposed()) {
			return;
		}
		setBusy(true);
		List<ListItem> selected = new ArrayList<ListItem>();
		for (int i : listControl.getSelectionIndices()) {
			selected.add(items.get(i));
		}
		String pattern = txtFilter.getText();
		items = new ArrayList<ListItem>();
		listControl.removeAll();
		for (ListItem item : allItems) {
			if (checkFilter(item.getListText(), pattern)) {
				items.add(item);
				listControl.add(item.getListText() == null ? "" : item.getListText());
				if (selected.contains(item)) {
					listControl.select(items.size() - 1);
				}
			}
		}
		lblFilter.setText(items.size() + "/" + allItems.size());
		filterComp.layout();
		setBusy(false);
	}

	/** true if the entry's text contains the pattern, ignoring case; an empty pattern lets everything through */
	protected boolean checkFilter(String target, String pattern) {
		if (pattern == null || pattern.trim().isEmpty()) {
			return true;
		}
		return target != null && target.toUpperCase().contains(pattern.trim().toUpperCase());
	}

	/** picks the entry at index of the list (-1: none) */
	protected void selectValue(int index) {
		selectValue(index == -1 ? new int[0] : new int[] { index });
	}

	/** picks the entries at indexes of the list that the verifier accepts */
	protected void selectValue(int[] indexes) {
		List<ListItem> sel = new ArrayList<ListItem>();
		String refused = null;
		for (int index : indexes) {
			String message = checkSelectionOK(index);
			if (message == null) {
				sel.add(items.get(index));
			} else {
				refused = message;
				listControl.deselect(index);
			}
		}
		wizard.set(selectionKey, sel.isEmpty() ? null : sel);
		setMessage(refused, WARNING);
		setPageComplete(!sel.isEmpty());
	}

	/** null if the entry at index can be picked, otherwise why not */
	protected String checkSelectionOK(int index) {
		return selectionVerifier == null ? null : selectionVerifier.checkSelectionOK(items.get(index));
	}

	/**
	 * Selects the entries whose list text (without its indentation) is one of texts, or ends with " " + one of them
	 * (a variable's name after its level), and fires the list's selection event, as a click does. Call on the UI
	 * thread once the page shows.
	 *
	 * @return how many entries are selected
	 */
	public int select(String... texts) {
		List<String> wanted = Arrays.asList(texts);
		listControl.deselectAll();
		for (int i = 0; i < items.size(); i++) {
			String text = items.get(i).getListText() == null ? "" : items.get(i).getListText().trim();
			for (String w : wanted) {
				if (text.equals(w) || text.endsWith(" " + w)) {
					listControl.select(i);
				}
			}
		}
		listControl.notifyListeners(SWT.Selection, new Event());
		return listControl.getSelectionCount();
	}

	private void setBusy(boolean busy) {
		if (spinner != null && !spinner.isDisposed()) {
			spinner.setVisible(busy);
		}
	}

	/** a magnifying glass */
	private static Image createFindImage(Display display) {
		Image image = new Image(display, 16, 16);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillRectangle(0, 0, 16, 16);
		gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setLineWidth(2);
		gc.drawOval(2, 2, 8, 8);
		gc.drawLine(10, 10, 14, 14);
		gc.dispose();
		return image;
	}
}
