/*
 * Builds the main wizard page for impact reports and copies every choice the user makes straight
 * into the owning PrepareReportWizard through its set(key, value) calls, so the wizard holds
 * current values without a separate read step. createControl lays out the optional direction and
 * target groups, then the depth and excluded-resources groups, and each builder stores its initial
 * defaults as it goes. Every listener re-runs the check methods, whose conjunction decides whether
 * the page is complete. The widget fields stay null until createControl runs, so the check methods
 * treat a null widget as a group that is not shown.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.ui.wizard.PrepareReportWizard;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page for impact reports. Consists of following groups: <b>select direction
 * group</b> (optional), <b>target selection group</b> (optional), <b>set depth
 * group</b> and <b>excluded resources group</b>. Validates input data.
 */
public class ImpactReportMainPage extends WizardPage {

	/**
	 * The <code>ImpactReportMainPage</code> constructor
	 * 
	 * @param pageName
	 *            the name of the page
	 * @param showDirectionChoice
	 *            whether the direction group is shown
	 */
	public ImpactReportMainPage(String pageName, boolean showDirectionChoice) {
		// Both constructors pick the page description from the direction flag and keep it in a
		// field, because checkDepthValue later restores it as the normal message after a depth
		// error clears.
		super(pageName);
		if (showDirectionChoice) {
			description = DESCRIPTION_DIRECTION_TEXT;
		} else {
			description = DESCRIPTION_TEXT;
		}
		setDescription(description);
		this.showDirectionChoice = showDirectionChoice;
	}
	
	/**
	 * Same as the two-argument constructor, but also lets the caller hide the target selection
	 * group by passing false.
	 */
	public ImpactReportMainPage(String pageName, boolean showDirectionChoice, boolean targetSelection) {
		super(pageName);
		if (showDirectionChoice) {
			description = DESCRIPTION_DIRECTION_TEXT;
		} else {
			description = DESCRIPTION_TEXT;
		}
		setDescription(description);
		this.showDirectionChoice = showDirectionChoice;
		this.targetSelection = targetSelection;
	}

	/**
	 * The field initializer runs before either constructor body, so the two-argument constructor
	 * leaves this true and the target group is shown.
	 */
	protected boolean targetSelection = true;
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n5737-B16\n" 
		+ "\u00A9 Copyright Acme Vendor 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n"
		+ "restricted by GSA ADP Schedule Contract with Acme Vendor.\n\n";
	
	/**
	 * Only setDepth and checkDepthValue use this logger, to record depth text that cannot be
	 * parsed.
	 */
	private static final Logger L = LoggerFactory.getLogger(ImpactReportMainPage.class); 

	// ---------------- Direction group fields ---------------- //
	private Group directionGroup;
	private Button forward;
	private Button backward;

	// ---------------- Input Choice group fields ---------------- //	
	private Group targetSelectionGroup;
	private Combo targetSelectionCombo = null;
	private Button datasourceChoice = null;
	private Button locInIncludesButton = null;
	private Button locInProgramsButton = null;

	// Public set of wizard parameters and options
	public static final String ACTION_SELECTION = "actionToogle";
	public static final String NEW_ACTION = "newAction";
	public static final String LOAD_MODEL = "loadModel";
	public static final String ENTER_VARIABLE_NAME = "enterVariableName";
	public static final String BROWSE_DATASOURCE = "browseDatasourceType";
	public static final String VARIABLE_NAME = "varName";
	/**
	 * DATASOURCE_TYPE, IMPACT_DIRECTION and MAX_CYCLES are keys this page writes into the wizard,
	 * holding the combo label, a forward flag and the depth integer.
	 */
	public static final String DATASOURCE_TYPE = "datasourceType";
	public static final String IMPACT_DIRECTION = "direction";
	public static final String MAX_CYCLES = "max cycles";
	
	/**
	 * Written as the MAX_CYCLES value whenever no depth is given: the box is unchecked, the text
	 * is empty, or the text does not parse.
	 */
	public static final int NOLIMIT_DEPTH_VALUE = 0;  
	/**
	 * MIN and MAX bound the accepted depth inclusively in checkDepthValue, so 1 and 1000 pass
	 * while 0 and 1001 fail, and both numbers are inserted into the error text.
	 */
	public static final int MIN_DEPTH_VALUE = 1;
	public static final int MAX_DEPTH_VALUE = 1000;

	/**
	 * These are localized labels. DATASET and SQL_TABLE become the combo items, and the chosen
	 * label itself is stored as the datasource type.
	 */
	public static final String SQL_TABLE = Messages.getString(ImpactReportMainPage.class, "sqltable.type");
	public static final String DATASET = Messages.getString(ImpactReportMainPage.class, "dataset.type");
	public static final String DAL_FILE = Messages.getString(ImpactReportMainPage.class, "dal.type");
	public static final String BMS_PROXY = Messages.getString(ImpactReportMainPage.class, "bms.proxy.type");
		
	// ---------------- Depth group fields ---------------- //
	private boolean showDirectionChoice;
	private Group depthChoiceGroup;
	private Button depthChoice;
	private Text depthText;
	/**
	 * Holds the text picked in the constructor so that the depth checks can put it back as a plain
	 * message.
	 */
	private String description;
	
	private Group excludedResGroup;
	private Text excludedResText;
	private Button excludedBrowse;

	// ---------------- ---------------- ---------------- //

	private static final String DESCRIPTION_TEXT = Messages.getString(ImpactReportMainPage.class, "page.description");
	/**
	 * Used in place of DESCRIPTION_TEXT when the direction group is shown.
	 */
	private static final String DESCRIPTION_DIRECTION_TEXT = Messages.getString(ImpactReportMainPage.class, "page.desc.direction");

	/** {@inheritDoc} */
	public void createControl(Composite parent) {
		Composite groups = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalIndent = 50;
		gd.verticalIndent = 50;
		groups.setLayoutData(gd);
		GridLayout gl = new GridLayout(1, true);
		groups.setLayout(gl);

		// The groups are built in this order. The direction and target builders must run before
		// the depth listeners fire, because those listeners call checkDirection and
		// checkTargetSelection, which read their widgets.
		if (showDirectionChoice) {
			createDirectionGroup(groups);
		}

		if (targetSelection) {
			createTargetSelectionGroup(groups);
		}
				
		createDepthChoiceGroup(groups);
		createExcludedResourcesGroup(groups);		

		// Replaces the indented layout data set above with a plain horizontal-fill GridData once
		// all the groups exist.
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		groups.setLayoutData(gd);

		setControl(groups);
		// Sets the first completion state from the defaults the builders just stored. With forward
		// selected, the first datasource chosen and the depth box unchecked, every check passes.
		setPageComplete(checkDirection() && checkDepthValue() && checkTargetSelection());
		
	}

/**
 * Delegates to WizardPage without adding behaviour.
 */
public void setPageComplete(boolean complete) {
	super.setPageComplete(complete);
	
}
	
    /**
     * Creates Target Selection Group.
     * 
     * @param page
     *            the parent of the group
     */
	private void createTargetSelectionGroup(Composite page) {
		
		targetSelectionGroup = new Group(page, SWT.NONE);

		targetSelectionGroup.setText(Messages.getString(ImpactReportMainPage.class, "target.selection.group"));
		
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;		
		targetSelectionGroup.setLayoutData(gd);
		
		// Two equal columns: the datasource radio and the combo share the first row, and each
		// location radio below spans both columns.
		GridLayout gl = new GridLayout(2, true);
		targetSelectionGroup.setLayout(gl);
		
		datasourceChoice = new Button(targetSelectionGroup, SWT.RADIO);						
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);		
		datasourceChoice.setText(Messages.getString(ImpactReportMainPage.class, "target.datasources"));
		// Selecting the datasource radio at creation and storing BROWSE_DATASOURCE keeps the
		// wizard in step with what is on screen before the user acts.
		datasourceChoice.setSelection(true);
		((PrepareReportWizard) getWizard()).set("targetSelectionOption", BROWSE_DATASOURCE);
		datasourceChoice.setLayoutData(gd);		
		
		targetSelectionCombo = new Combo(targetSelectionGroup, SWT.READ_ONLY);
		String[] fakeAvaiableResources = new String[] {DATASET, SQL_TABLE};
		targetSelectionCombo.setItems(fakeAvaiableResources);
		targetSelectionCombo.setEnabled(true);
		// Item 0 is DATASET, so DATASATE_TYPE starts as that label until the user picks another.
		targetSelectionCombo.select(0);

		((PrepareReportWizard) getWizard()).set(DATASOURCE_TYPE, targetSelectionCombo.getItem(0));
			
		locInProgramsButton = new Button(targetSelectionGroup, SWT.RADIO);						
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);	
		gd.horizontalSpan=2;
		locInProgramsButton.setText(Messages.getString(
			ImpactReportMainPage.class, "target.variable.in.programs"));
		locInProgramsButton.setLayoutData(gd);
		
		locInIncludesButton = new Button(targetSelectionGroup, SWT.RADIO);						
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan=2;
		locInIncludesButton.setText(Messages.getString(
			ImpactReportMainPage.class, "target.variables.in.includes"));
		locInIncludesButton.setLayoutData(gd);
		
		targetSelectionCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts only while the datasource radio is chosen, so picking a combo item while a
				// location radio is selected changes nothing in the wizard.
				if (targetSelectionCombo.getSelection() != null && datasourceChoice.getSelection()) {
					((PrepareReportWizard) getWizard()).set("targetSelectionOption", BROWSE_DATASOURCE);
					((PrepareReportWizard) getWizard()).set(DATASOURCE_TYPE, targetSelectionCombo.getItem(targetSelectionCombo.getSelectionIndex()));
					setPageComplete(checkDirection() && checkDepthValue());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});
		
		datasourceChoice.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio being deselected as well as to the one
				// being selected, so each radio listener tests its own state before writing the
				// option.
				if (datasourceChoice.getSelection()) {
					// Re-enables the combo that the location radios disable. The wizard values are
					// rewritten only when an item is selected.
					targetSelectionCombo.setEnabled(true);
					if (targetSelectionCombo.getSelectionIndex() != -1) {
						((PrepareReportWizard) getWizard()).set("targetSelectionOption", BROWSE_DATASOURCE);
						((PrepareReportWizard) getWizard()).set(DATASOURCE_TYPE, targetSelectionCombo.getItem(targetSelectionCombo.getSelectionIndex()));
						setPageComplete(checkDirection() && checkDepthValue());
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});

		locInProgramsButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (locInProgramsButton.getSelection()) {
					((PrepareReportWizard) getWizard()).set("targetSelectionOption", "locVarInPrograms");	
					// Once a location option is chosen the combo has no meaning, so it is
					// disabled, but its last value stays in DATASOURCE_TYPE.
					targetSelectionCombo.setEnabled(false);
					setPageComplete(checkDirection() && checkDepthValue());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});
		
		locInIncludesButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (locInIncludesButton.getSelection()) {
					((PrepareReportWizard) getWizard()).set("targetSelectionOption", "locVarInIncludes");
					targetSelectionCombo.setEnabled(false);
					setPageComplete(checkDirection() && checkDepthValue());
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});	
	}

    /**
     * Creates Direction Group.
     * 
     * @param page
     *            the parent of the group
     */
	private void createDirectionGroup(Composite page) {
		directionGroup = new Group(page, SWT.NONE);

		directionGroup.setText(Messages.getString(ImpactReportMainPage.class, "direction.grp.txt"));

		GridLayout gl = new GridLayout(1, true);
		directionGroup.setLayout(gl);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		directionGroup.setLayoutData(gd);

		DirectionAdapter da = new DirectionAdapter();

		forward = new Button(directionGroup, SWT.RADIO);
		forward.setText(Messages.getString(ImpactReportMainPage.class, "forward.btn.txt"));
		// Forward starts selected, and setDirection runs right away so the wizard holds true
		// before backward exists. setDirection reads only forward, so the missing backward button
		// does no harm here.
		forward.setSelection(true);
		forward.addSelectionListener(da);
		setDirection();

		backward = new Button(directionGroup, SWT.RADIO);
		backward.setText(Messages.getString(ImpactReportMainPage.class, "backward.btn.txt"));
		backward.setSelection(false);
		// Both radios share one adapter. Either event simply re-reads forward, so handling the
		// deselect and the select events in turn leaves the same value.
		backward.addSelectionListener(da);
	}

    /**
     * Creates Depth Choice Group.
     * 
     * @param page
     *            the parent of the group
     */
	private void createDepthChoiceGroup(Composite page) {
		depthChoiceGroup = new Group(page, SWT.NONE);

		depthChoiceGroup.setText(Messages.getString(ImpactReportMainPage.class, "depth.grp.txt"));

		GridLayout gl = new GridLayout(2, false);
		depthChoiceGroup.setLayout(gl);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		depthChoiceGroup.setLayoutData(gd);

		depthChoice = new Button(depthChoiceGroup, SWT.CHECK);
		depthChoice.setText(Messages.getString(ImpactReportMainPage.class, "depth.btn.txt"));
		// Unchecked means no depth limit. The text box starts disabled to match and is enabled
		// only while the box is checked.
		depthChoice.setSelection(false);
		depthChoice.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = depthChoice.getSelection();
				depthText.setEnabled(selected);
				// The check runs before setDepth here, so the page message is updated first, then
				// MAX_CYCLES is stored. For example, checking the box with empty text marks the
				// page incomplete, shows the range error and stores 0.
				setPageComplete(checkDepthValue() && checkDirection() && checkTargetSelection());
				setDepth();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		depthText = new Text(depthChoiceGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalIndent = 5;
		gd.minimumWidth = 50;
		gd.widthHint = 50;
		depthText.setLayoutData(gd);
		depthText.setEnabled(false);
		depthText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke stores the parsed depth first and then re-checks the page.
				// Typing "25" stores 25 and completes the page, while "abc" stores 0 and blocks
				// it.
				setDepth();
				setPageComplete(checkDepthValue() && checkDirection() && checkTargetSelection());
			}
		});
		// Stores the starting depth, which is 0 because the box is unchecked.
		setDepth();
	}

    /**
     * Creates Excluded Resources Group.
     * 
     * @param groups
     *            the parent of the group
     */
	private void createExcludedResourcesGroup(Composite groups) {
		excludedResGroup = new Group(groups, SWT.NONE);

		excludedResGroup.setText(Messages.getString(ImpactReportMainPage.class, "excluded.res.grp.txt"));

		GridLayout gl = new GridLayout(2, false);
		gl.marginRight = 5;
		excludedResGroup.setLayout(gl);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		excludedResGroup.setLayoutData(gd);

		excludedResText = new Text(excludedResGroup, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalIndent = 5;
		gd.minimumWidth = 50;
		gd.widthHint = 200;
		gd.grabExcessHorizontalSpace = true;
		excludedResText.setLayoutData(gd);
		// The text box is disabled, so a path gets in only through the browse dialog below, and
		// the wizard key is written only then.
		excludedResText.setEnabled(false);

		excludedBrowse = new Button(excludedResGroup, SWT.PUSH);
		excludedBrowse.setText(Messages.getString(ImpactReportMainPage.class, "exclude.browse.button"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		excludedBrowse.setLayoutData(gd);
		excludedBrowse.setSelection(false);
		excludedBrowse.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDg = new FileDialog(excludedBrowse.getShell(), SWT.SINGLE);
				String filePath = fileDg.open();
				// FileDialog.open returns null when the user cancels, and in that case the text
				// and the wizard value are left as they were.
				if (filePath != null) {
					excludedResText.setText(filePath);
					((PrepareReportWizard) getWizard()).set("excludeResFromFile", filePath);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	// ---------------- helper methods ---------------- //
	private void setErrorMessage() {
		// Shows the localized range message at error level, filled with the minimum and maximum
		// depth, for example 1 and 1000.
		setMessage(Messages.getString(ImpactReportMainPage.class, "wrongDepth.error.message", 
		        new String[] {String.valueOf(MIN_DEPTH_VALUE), String.valueOf(MAX_DEPTH_VALUE)}), 
		        IMessageProvider.ERROR);
	}

	// ---------------- code for selection group ---------------- //
	protected class DirectionAdapter extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			setDirection();
			// Re-runs all three checks, since a direction change can complete a page that was
			// blocked by another group.
			setPageComplete(checkDirection() && checkTargetSelection() && checkDepthValue());
		}
	}

	private void setDirection() {
		// true means forward and false means backward. The value is stored as a boolean under
		// IMPACT_DIRECTION.
		boolean direction = forward.getSelection();
		((PrepareReportWizard) getWizard()).set(IMPACT_DIRECTION, direction);
	}

	// ---------------- code for depth group ---------------- //
	private void setDepth() {
		int depthInt = NOLIMIT_DEPTH_VALUE;
		// The null test covers calls made before the depth group is built. Parse failures fall
		// back to 0 after a log entry, so the stored value is always an int and never stale text.
		if (depthChoice != null && depthChoice.getSelection()) {
			String depth = depthText.getText();
			if (!depth.isEmpty()) {
				try {
					depthInt = Integer.valueOf(depth);
				} catch (NumberFormatException ex) {
					L.info("wrong value for depth; default (0) is used", ex);
				}
			}
		}
		((PrepareReportWizard) getWizard()).set(MAX_CYCLES, depthInt);
	}

	private boolean checkTargetSelection() {
		boolean ret = false;
		// Always true when the target group is hidden. Otherwise it needs either the datasource
		// radio with a combo item chosen, or one of the two location radios. The combo is
		// read-only and has an item selected from the start, so its index is -1 only if that
		// selection is lost.
		if (targetSelection) {
			if (datasourceChoice.getSelection() && targetSelectionCombo.getSelectionIndex() != -1) {
				ret = true;
			} else if (locInIncludesButton.getSelection() || locInProgramsButton.getSelection()) {
				ret = true;
			}
		} else {
			ret = true;
		}
		return ret;
	}

	private boolean checkDirection() {
		// True when the direction group was never built (both buttons null), or when either radio
		// is selected.
		return (forward == null && backward == null) || (forward != null && forward.getSelection())
				|| (backward != null && backward.getSelection());
	}

	/**
	 * Package-visible so that code in the same package can ask for depth validity. Besides
	 * returning the result, it sets the page message: the description when the depth is valid or
	 * unchecked, otherwise the range error.
	 */
	boolean checkDepthValue() {
		boolean complete = true;
		if (depthChoice != null) {
			if (depthChoice.getSelection()) {
				String depth = depthText.getText();
				try {
					if (depth.isEmpty()) {
						complete = false;
					} else {
						int depthInt = Integer.valueOf(depth);
						// MIN_DEPTH_VALUE - 1 makes the lower bound inclusive, so the accepted
						// range is 1 through 1000. A typed 0 fails even though 0 is the no-limit
						// value.
						complete = (depthInt > MIN_DEPTH_VALUE - 1) && (depthInt <= MAX_DEPTH_VALUE);
					}

					if (complete) {
						setMessage(description, IMessageProvider.NONE);
					} else {
						setErrorMessage();
					}
				} catch (NumberFormatException ex) {
					// Covers text such as "12a" and numbers too large for an int, for example
					// "99999999999". Both give the same error as a value out of range.
					L.warn("wrong value for depth", ex);
					setErrorMessage();
					complete = false;
				}
			} else {
				// With the box unchecked any leftover text is ignored, the page message goes back
				// to the description and the method returns true.
				setMessage(description, IMessageProvider.NONE);
			}
		}   
		return complete;
	}
}
