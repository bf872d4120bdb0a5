/*
 * Shows the records and fillers of a program or include as a multi-select list, with a text filter
 * that can switch to regular-expression matching, and publishes the user's choice to the
 * PrepareReportWizard under selectionKey. fillPage loads the data through getData inside the
 * wizard's long-running operation; init then clears any earlier selection and marks the page
 * incomplete, so the page only completes after the user picks again. Typing in the filter or
 * pressing the regex toggle re-runs filterItems, which relies on the overridden checkFilter.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Select Variable page
 * displays the list of records/fillers found in a program or include
 * 
 */

public class SelectVariablePage extends SelectSingleFromListPage {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n5737-B16\n"
			+ "© Copyright Acme Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n";

	/**
	 * Logger for this class
	 */
	private static final Logger L = LoggerFactory.getLogger(SelectVariablePage.class);

	/**
	 * checks whether the page was filled or not
	 */
	boolean filled = false;

	/**
	 * the selected indexes that need to be selected when reversing from next page
	 */
	List<Integer> indexes = null;

	private Button filterRegExprBtn;

	/**
	 * constructor
	 * requires the title of the page
	 * 
	 * @param pageName
	 */
	public SelectVariablePage(final String pageName) {

		super(pageName);
	}

	/**
	 * OVERRIDDEN to add few more options(regular expressions)<br>
	 * creates the filters area into the provided composite
	 * 
	 * @param page
	 *            container
	 */
	@Override
	protected void createFiltersArea(final Composite page) {

		GridData gd;

		filterComp = new Composite(page, SWT.NONE);
		GridLayout gl = new GridLayout();
		// Five columns keep the filter row on one line: image, text field, regex toggle, what
		// createSpinner adds, and the right-aligned label.
		gl.numColumns = 5;
		gl.horizontalSpacing = 1;
		// GridLayout adds marginLeft and marginRight to its default marginWidth of 5, so -5 on
		// each side lines the row up with the page edges.
		gl.marginLeft = -5;
		gl.marginRight = -5;
		gl.marginTop = 10;
		filterComp.setLayout(gl);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		filterComp.setLayoutData
			(gd);

		Label lblImg = new Label(filterComp, SWT.NONE);
		lblImg.setImage(findBackgrGif);

		gd = new GridData();
		gd.widthHint = 15;
		
		lblImg.setLayoutData(
			gd);

		txtFilter = new Text(filterComp, SWT.BORDER);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		txtFilter.setLayoutData
			(gd);

		// Filtering runs on every key release, so the list updates while the user types.
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {

				filterItems();

			}

		});
		

		

		// A toggle button keeps its pressed state, which checkFilter reads through getSelection to
		// choose between regex and plain matching.
		filterRegExprBtn = new Button(filterComp, SWT.TOGGLE);
		filterRegExprBtn.setText("(.)*");
		filterRegExprBtn.setToolTipText(Messages.getString(SelectVariablePage.class, "reg.expr.tooltip"));
		gd = new GridData();
		filterRegExprBtn
			.setLayoutData(gd);
		filterRegExprBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {

				filterItems();

			}
		});

		createSpinner();

		lblFilter = new Label(filterComp, SWT.RIGHT);
		gd = new GridData();
		gd.widthHint = 35;
		gd.horizontalAlignment = GridData.END;
		lblFilter.setLayoutData
			(gd);

	}

	/**
	 * OVERRIDEN => to account for regular expression
	 */
	@Override
	protected boolean checkFilter(final String target, final String pattern) {

		boolean useRegEx = filterRegExprBtn.getSelection();
		boolean res = false;
		
		if ((pattern == null) || (target == null))
			res = false;
		
		// In regex mode the whole target must match, because Pattern.matches anchors at both ends:
		// the pattern WS-.* accepts WS-TOTAL but not A-WS-TOTAL, while an empty pattern accepts
		// every item.
		if (useRegEx) {
			try {

				// Compiling first makes a malformed pattern such as "[A" fail before any matching;
				// the catch colours the filter text red and the item is rejected because res stays
				// false.
				Pattern.compile(pattern);
				if (pattern.isEmpty()) {
					res = true;
				} else {
					res = Pattern.matches(pattern, target);
				}
			

			} catch (PatternSyntaxException e) {

				txtFilter.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			}
		} else {
			res = super.checkFilter(target, pattern);
		}
		return res;
	}

	/**
	 * fills the page
	 */
	@Override
	public void fillPage() {

		((PrepareReportWizard)getWizard()).runLongOperation(new PrepareReportWizard.LongOperation() {

			public void runOperation(final IProgressMonitor pmonitor) throws Exception {

				SubMonitor monitor = null;

				// All 100 ticks go to getData, so its progress fills the whole monitor.
				monitor = SubMonitor.convert(pmonitor, 100);

				getData(null, monitor.newChild(100));

				monitor.done();
			}

			public Wizard getWizard() {

				return SelectVariablePage.this.wizard;
			}
		});

		// Runs after the data load, so the fresh list starts with nothing selected.
		init();
		if (indexes != null) {
			Iterator<Integer> iterator = indexes.iterator();
			while (iterator.hasNext()) {
				int idx = iterator.next();
				listControl.select(idx);
			}
		}

	}

	public void forceFillPage() {

		filled = false;
		fillPage();
	}

	/**
	 * OVERRIDDEN
	 * initializes the items
	 */
	@Override
	protected void init() {

		// After the inherited reset, the stored indexes and the wizard's value under selectionKey
		// are cleared and the page is marked incomplete, so a later page cannot read items chosen
		// from the previous list.
		super.init();
		indexes = null;
		((PrepareReportWizard)getWizard()).set(selectionKey, null);
		setPageComplete(false);
	}

	/**
	 * selects multiple values
	 */
	@Override
	protected void selectValue(final int[] indexes) {

		// Items whose object is null are skipped, and the page completes only if at least one
		// selected item has an object. For example, selecting indices 2 and 5 where item 5 has no
		// object stores just item 2 and completes the page. Unlike the single-index overload, this
		// path makes no checkSelectionOK call.
		boolean pageComplete = true;

		if (indexes.length > 0) {
			List<ListItem> sel = new ArrayList<ListItem>();

			for (int index : indexes) {
				ListItem selItem = items.get(index);
				if (selItem.getObject() != null) {
					sel.add(selItem);
				}
				L.debug("selected: " + selItem.getListText());
			}
			if (!sel.isEmpty()) {
				((PrepareReportWizard)getWizard()).set(selectionKey, sel);
				
				setMessage(null);
			} else{
				pageComplete = false;
			}
		} else {
			pageComplete = false;
		}

		setPageComplete(pageComplete);
	}

	/**
	 * selects single value
	 */
	@Override
	protected void selectValue(int index) {

		if (index != -1) {
			// A non-null message means the item was rejected: the list is cleared, the message is
			// shown as a warning, the stored selection is removed, and index becomes -1 so the
			// page is marked incomplete.
			String message = checkSelectionOK(index);
			if (message != null) {
				listControl.deselectAll();
				setMessage(message, WARNING);
				index = -1;
				((PrepareReportWizard)getWizard()).set(selectionKey, null);
			} else {
				ListItem selItem = items.get(index);
				// Even a single choice is stored as a one-element list, the same shape the array
				// overload stores.
				List<ListItem> list = new ArrayList<ListItem>();
				list.add(selItem);
				((PrepareReportWizard)getWizard()).set(selectionKey, list);
				setMessage(null);
				L.debug("selected: " + selItem.getListText());
			}
		}

		setPageComplete(index != -1);

	}

	@Override
	protected void createListOfInputs(Composite page) {

		// SWT.MULTI allows several rows to be picked, which is why the listener passes every
		// selected index to the array overload of selectValue.
		listControl = new org.eclipse.swt.widgets.List(page, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		listControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				int[] indexes = listControl.getSelectionIndices();
				selectValue(indexes);
			}
		});

	}

}
