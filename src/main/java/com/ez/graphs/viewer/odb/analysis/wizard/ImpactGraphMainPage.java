/*
 * Builds the first page of an impact-analysis wizard and records the user's choices as key/value
 * entries in the hosting PrepareReportWizard's pool. createControl lays out optional direction,
 * target, depth and excluded-file groups; in target-selection mode it also adds new/load radio
 * buttons that enable or disable those groups. Each widget listener writes its value to the pool
 * through set(key, value) and then recomputes page completeness, mostly as isLoadAction() ||
 * checkDirection() && checkDepthValue() && checkTargetSelection(). getWizard() is cast to
 * PrepareReportWizard throughout, so the page must already be attached to that wizard when
 * createControl runs.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.ui.wizard.PrepareReportWizard;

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
 * Wizard page whose widget fields stay null for any group its constructor flags leave unbuilt.
 */
public class ImpactGraphMainPage extends WizardPage {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n© Copyright Example Corp. 2003, 2016."
            + "\nUS Government Users Restricted Rights - Use, duplication or disclosure"
            + "\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    /**
     * Logs depth text that is not a number.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ImpactGraphMainPage.class);
    /**
     * Forward/backward radios and their group; all three stay null when showDirectionChoice is
     * false.
     */
    private Group directionGroup;
    private Button forward;
    private Button backward;
    /**
     * Adds a key in wizard pool to indicate action chosen.
     */
    public final static String ACTION_SELECTION = "actionToogle"; //$NON-NLS-1$
    /**
     * Value stored under ACTION_SELECTION while the new-analysis radio is selected.
     */
    public final static String NEW_ACTION = "newAction"; //$NON-NLS-1$
    /**
     * Value stored under ACTION_SELECTION while the load-analysis radio is selected;
     * isLoadAction() compares against it.
     */
    public final static String LOAD_MODEL = "loadModel"; //$NON-NLS-1$
    public final static String ENTER_VARIABLE_NAME = "enterVariableName"; //$NON-NLS-1$
    /**
     * Stored under the "targetSelectionOption" pool key while the datasource radio is selected.
     */
    public final static String BROWSE_DATASOURCE = "browseDatasourceType"; //$NON-NLS-1$
    /**
     * Adds a key in wizard pool to store the variable name the user has chosen.
     */
    public final static String VARIABLE_NAME = "varName"; //$NON-NLS-1$
    /**
     * Adds a key in wizard pool to store the datasource type the user has chosen.
     *
     * @see #BROWSE_DATASOURCE
     */
    public final static String DATASOURCE_TYPE = "datasourceType"; //$NON-NLS-1$
    /**
     * Pool key for a Boolean: true when the forward radio is selected, false when backward is.
     */
    public final static String IMPACT_DIRECTION = "direction"; //$NON-NLS-1$
    /**
     * Pool key for the Integer depth written by setDepth(); NOLIMIT_DEPTH_VALUE is written when no
     * depth is given.
     */
    public final static String MAX_CYCLES = "max cycles"; //$NON-NLS-1$
    /**
     * Depth stored when the depth checkbox is unchecked, empty or unparsable; an entered depth is
     * valid only between MIN_DEPTH_VALUE and MAX_DEPTH_VALUE inclusive.
     */
    public final static int NOLIMIT_DEPTH_VALUE = 0;
    public final static int MIN_DEPTH_VALUE = 1;
    public final static int MAX_DEPTH_VALUE = 1000;
    /**
     * Localized labels shown in the target combo; the selected label text itself is what goes into
     * the pool under DATASOURCE_TYPE.
     */
    public final static String SQL_TABLE = Messages.getString(ImpactGraphMainPage.class, "sqltable.type");
    public final static String DATASET = Messages.getString(ImpactGraphMainPage.class, "dataset.type");
    public final static String DAL_FILE = Messages.getString(ImpactGraphMainPage.class, "dal.type");
    public final static String BMS_PROXY = Messages.getString(ImpactGraphMainPage.class, "bms.proxy.type");
    
    /**
     * Created only when targetSelection is true; SWT makes these two radios exclusive because they
     * share one parent composite.
     */
    private Button newAnalysis = null;
    private Button loadAnalysis = null;
    /** whether the page offers the new/load analysis choice and the target selection */
    protected boolean targetSelection = false;
    private Group targetSelectionGroup;
    /**
     * Target widgets, created only in target-selection mode; the three radios share
     * targetSelectionGroup and so exclude each other.
     */
    private Combo targetSelectionCombo = null;
    private Button datasourceChoice = null;
    private Button locInIncludesButton = null;
    private Button locInProgramsButton = null;
    /**
     * Controls whether createControl builds the direction group and whether the listeners touch
     * forward/backward.
     */
    private boolean showDirectionChoice;
    private Group depthChoiceGroup;
    private Button depthChoice;
    private Text depthText;
    /**
     * Description chosen in the constructor; checkDepthValue() restores it as a plain message
     * whenever depth input is valid or unused.
     */
    private String description;
    private Group excludedResGroup;
    private Text excludedResText;
    private Button excludedBrowse;
    
    /**
     * Page descriptions with and without direction choice, and the message shown while loading a
     * saved analysis.
     */
    private static final String DESCRIPTION_TEXT = Messages.getString(ImpactGraphMainPage.class, "page.description");
    private static final String DESCRIPTION_DIRECTION_TEXT = Messages.getString(ImpactGraphMainPage.class, "page.desc.direction");
    private static final String DESCRIPTION_LOAD_ANALYSIS_TEXT = Messages.getString(ImpactGraphMainPage.class, "load.analysis");
    
    /**
     * Leaves targetSelection false, so the page shows only direction, depth and excluded-file
     * groups.
     */
    public ImpactGraphMainPage(String pageName, boolean showDirectionChoice) {
        super(pageName);
        if (showDirectionChoice)
            description = DESCRIPTION_DIRECTION_TEXT;
        else
            description = DESCRIPTION_TEXT;
        setDescription(description);
        this.showDirectionChoice = showDirectionChoice;
    }
    
    /**
     * @see #ImpactGraphMainPage(String, boolean)
     */
    public ImpactGraphMainPage(String pageName, boolean showDirectionChoice, boolean targetSelection) {
        super(pageName);
        if (showDirectionChoice)
            description = DESCRIPTION_DIRECTION_TEXT;
        else
            description = DESCRIPTION_TEXT;
        setDescription(description);
        this.showDirectionChoice = showDirectionChoice;
        // Only the stored flag differs from the two-argument constructor; widgets are not created
        // until createControl.
        this.targetSelection = targetSelection;
    }
    
    /**
     * One-column page; the branch on targetSelection decides whether the option groups sit under a
     * new-analysis radio or directly on the page.
     */
    public void createControl(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, true);
        page.setLayout(gl);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        page.setLayoutData(gd);
        
        if (targetSelection) {
            newAnalysis = new Button(page, SWT.RADIO);
            newAnalysis.setText(Messages.getString(ImpactGraphMainPage.class, "new.analysis.button.label"));
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.grabExcessHorizontalSpace = false;
            newAnalysis.setLayoutData(gd);
            // New analysis is the default, and the pool is written at once so ACTION_SELECTION
            // matches the radio before any event fires.
            newAnalysis.setSelection(true);
            ((PrepareReportWizard) getWizard()).set(ImpactGraphMainPage.ACTION_SELECTION, ImpactGraphMainPage.NEW_ACTION);
            
            // Re-enables every option widget and restores the depth text's state from the
            // checkbox, undoing what the load listener disabled.
            newAnalysis.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    if (newAnalysis.getSelection()) {
                        if (showDirectionChoice) {
                            forward.setEnabled(true);
                            backward.setEnabled(true);
                        }
                        depthChoice.setEnabled(true);
                        depthText.setEnabled(depthChoice.getSelection());
                        datasourceChoice.setEnabled(true);
                        targetSelectionCombo.setEnabled(true);
                        locInIncludesButton.setEnabled(true);
                        locInProgramsButton.setEnabled(true);
                        excludedBrowse.setEnabled(true);
                        // Called for its message side effect: it replaces the load-analysis
                        // message with the description or the depth error.
                        checkDepthValue();
                        ((PrepareReportWizard) getWizard()).set(ImpactGraphMainPage.ACTION_SELECTION, ImpactGraphMainPage.NEW_ACTION);
                        // && binds tighter than ||, so this reads isLoadAction() || (direction &&
                        // depth && target); just after NEW_ACTION is stored the left side is false
                        // and all three checks decide.
                        setPageComplete(isLoadAction()||checkDirection() && checkDepthValue() && checkTargetSelection());
                    }
                }
                
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
            
            // Container for the option groups, indented 50 pixels so they appear to belong to the
            // new-analysis radio.
            Composite groups = new Composite(page, SWT.NONE);
            
            gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalIndent = 50; // in pixels
            groups.setLayoutData(gd);
            
            gl = new GridLayout(1, true);
            groups.setLayout(gl);
            if (showDirectionChoice)
                createDirectionGroup(groups);
            createTargetSelectionGroup(groups);
            createDepthChoiceGroup(groups);
            createExcludedResourcesGroup(groups);
            
            // Created after the groups so it appears below them on the page.
            loadAnalysis = new Button(page, SWT.RADIO);
            loadAnalysis.setText(Messages.getString(ImpactGraphMainPage.class, "load.analysis.button.label"));
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            loadAnalysis.setLayoutData(gd);
            // Loading a saved analysis disables every option widget, since none of them apply to
            // it.
            loadAnalysis.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    if (loadAnalysis.getSelection()) {
                        if (showDirectionChoice) {
                            forward.setEnabled(false);
                            backward.setEnabled(false);
                        }
                        depthChoice.setEnabled(false);
                        depthText.setEnabled(false);
                        datasourceChoice.setEnabled(false);
                        locInIncludesButton.setEnabled(false);
                        locInProgramsButton.setEnabled(false);
                        targetSelectionCombo.setEnabled(false);
                        // Shown as a plain message, replacing any depth error left on the page.
                        setMessage(DESCRIPTION_LOAD_ANALYSIS_TEXT, WizardPage.NONE);
                        ((PrepareReportWizard) getWizard()).set(ImpactGraphMainPage.ACTION_SELECTION, ImpactGraphMainPage.LOAD_MODEL);
                        // The excluded file is dropped from both the text and the pool (next
                        // statement); re-selecting new analysis re-enables Browse but does not
                        // restore the path.
                        excludedBrowse.setEnabled(false);
                        excludedResText.setText(""); //$NON-NLS-1$
                        ((PrepareReportWizard) getWizard()).set("excludeResFromFile", null);
                        
                        // ACTION_SELECTION now holds LOAD_MODEL, so isLoadAction() is true and the
                        // page is complete whatever the other widgets hold.
                        setPageComplete(isLoadAction()|| checkDirection() && checkDepthValue() && checkTargetSelection());
                    }
                }
                
                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
        } else {
            // Without target selection there is no new/load choice and no target group, so
            // checkTargetSelection() returns true.
            if (showDirectionChoice)
                createDirectionGroup(page);
            createDepthChoiceGroup(page);
            createExcludedResourcesGroup(page);
        }
        setControl(page);
        // Initial completeness: with forward default-selected and depth unchecked, the checks all
        // pass unless the target group has no valid choice.
        setPageComplete(isLoadAction()||checkDirection() && checkDepthValue() && checkTargetSelection());
    }
    
    /**
     * True only when the pool holds exactly LOAD_MODEL; a missing entry counts as not loading. The
     * page writes this key only in target-selection mode.
     */
    private boolean isLoadAction() {
        PrepareReportWizard wiz = (PrepareReportWizard) getWizard();
        if (wiz.getValue(ImpactGraphMainPage.ACTION_SELECTION)!=null &&
        		wiz.getValue(ImpactGraphMainPage.ACTION_SELECTION).equals(ImpactGraphMainPage.LOAD_MODEL))
            return true;
        return false;
    }
    
    /**
     * Two equal columns: the datasource radio and its combo share the first row, and the two
     * variable radios span both columns below.
     */
    private void createTargetSelectionGroup(Composite page) {
        
        targetSelectionGroup = new Group(page, SWT.NONE);
        targetSelectionGroup.setText(Messages.getString(ImpactGraphMainPage.class, "target.selection.group"));
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        targetSelectionGroup.setLayoutData(gd);
        GridLayout gl = new GridLayout(2, true);
        targetSelectionGroup.setLayout(gl);
        
        datasourceChoice = new Button(targetSelectionGroup, SWT.RADIO);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        datasourceChoice.setText(Messages.getString(ImpactGraphMainPage.class, "target.datasources"));
        // Datasource is the default target, and its option is written to the pool (next statement)
        // to match.
        datasourceChoice.setSelection(true);
        ((PrepareReportWizard) getWizard()).set("targetSelectionOption", ImpactGraphMainPage.BROWSE_DATASOURCE);
        datasourceChoice.setLayoutData(gd);
        
        targetSelectionCombo = new Combo(targetSelectionGroup, SWT.READ_ONLY);
        // Order fixes the default: index 0 is DATASET, so DATASOURCE_TYPE starts as the DATASET
        // label.
        String[] fakeAvaiableResources = new String[] { DATASET, SQL_TABLE, DAL_FILE, BMS_PROXY };
        targetSelectionCombo.setItems(fakeAvaiableResources);
        targetSelectionCombo.setEnabled(true); // by default
        // Read-only combo with a selection, so getSelectionIndex() is not -1 until the items
        // change.
        targetSelectionCombo.select(0);// by default
        
        ((PrepareReportWizard) getWizard()).set(ImpactGraphMainPage.DATASOURCE_TYPE, targetSelectionCombo.getItem(0));
        
        // Variable targets: these store only an option string and leave DATASOURCE_TYPE holding
        // its last combo value.
        locInProgramsButton = new Button(targetSelectionGroup, SWT.RADIO);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 2;
        locInProgramsButton.setText(Messages.getString(ImpactGraphMainPage.class, "target.variable.in.programs"));
        locInProgramsButton.setLayoutData(gd);
        
        locInIncludesButton = new Button(targetSelectionGroup, SWT.RADIO);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = 2;
        locInIncludesButton.setText(Messages.getString(ImpactGraphMainPage.class, "target.variables.in.includes"));
        locInIncludesButton.setLayoutData(gd);
        
        // Records the chosen combo label only while the datasource radio is selected; otherwise a
        // combo change leaves the pool alone.
        targetSelectionCombo.addSelectionListener(new SelectionListener() {
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            public void widgetSelected(SelectionEvent e) {
                if (targetSelectionCombo.getSelection() != null)
                    if (datasourceChoice.getSelection()) {
                        ((PrepareReportWizard) getWizard()).set("targetSelectionOption",
                                ImpactGraphMainPage.BROWSE_DATASOURCE);
                        ((PrepareReportWizard) getWizard()).set(ImpactGraphMainPage.DATASOURCE_TYPE,
                                targetSelectionCombo.getItem(targetSelectionCombo.getSelectionIndex()));
                        // Target selection is not rechecked here; datasource is selected at this
                        // point, and completeness rests on load action, direction and depth.
                        setPageComplete(isLoadAction() || checkDirection() && checkDepthValue());
                    }
            }
        });
        
        // Switching back to datasource re-enables the combo and writes its current item again,
        // since a variable radio overwrote targetSelectionOption.
        datasourceChoice.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                if (datasourceChoice.getSelection()) {
                    targetSelectionCombo.setEnabled(true);
                    if (targetSelectionCombo.getSelectionIndex() != -1) {
                        ((PrepareReportWizard) getWizard()).set("targetSelectionOption",
                                ImpactGraphMainPage.BROWSE_DATASOURCE);
                        ((PrepareReportWizard) getWizard()).set(ImpactGraphMainPage.DATASOURCE_TYPE,
                                targetSelectionCombo.getItem(targetSelectionCombo.getSelectionIndex()));
                       
                        setPageComplete(isLoadAction() || checkDirection() && checkDepthValue());
                    }
                }
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        // SWT fires this on both deselection and selection of a radio, so the getSelection() test
        // keeps only the newly selected one.
        locInProgramsButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                if (locInProgramsButton.getSelection()) {
                    ((PrepareReportWizard) getWizard()).set("targetSelectionOption",
                            "locVarInPrograms");
                    // The combo is disabled because its value is ignored when a variable target is
                    // chosen.
                    targetSelectionCombo.setEnabled(false);
                    setPageComplete(isLoadAction() || checkDirection() && checkDepthValue());
                }
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        locInIncludesButton.addSelectionListener(new SelectionListener() {
            
            public void widgetSelected(SelectionEvent e) {
                if (locInIncludesButton.getSelection()) {
                    ((PrepareReportWizard) getWizard()).set("targetSelectionOption",
                            "locVarInIncludes");
                    targetSelectionCombo.setEnabled(false);
                    setPageComplete(isLoadAction() || checkDirection() && checkDepthValue());
                }
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }
    
    /**
     * Builds the forward/backward radios; the direction value is written to the pool once, at
     * creation.
     */
    private void createDirectionGroup(Composite page) {
        directionGroup = new Group(page, SWT.NONE);
        directionGroup.setText(Messages.getString(ImpactGraphMainPage.class, "direction.grp.txt"));
        GridLayout gl = new GridLayout(1, true);
        directionGroup.setLayout(gl);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        directionGroup.setLayoutData(gd);
        DirectionAdapter da = new DirectionAdapter();
        forward = new Button(directionGroup, SWT.RADIO);
        forward.setText(Messages.getString(ImpactGraphMainPage.class, "forward.btn.txt"));
        // Forward is the default, so IMPACT_DIRECTION starts as true.
        forward.setSelection(true);
        forward.addSelectionListener(da);
        // Safe before backward exists because setDirection() reads only forward.
        setDirection();
        backward = new Button(directionGroup, SWT.RADIO);
        backward.setText(Messages.getString(ImpactGraphMainPage.class, "backward.btn.txt"));
        backward.setSelection(false);
        // One adapter serves both radios; whichever event arrives, it re-reads forward, so the
        // stored Boolean always matches the current choice.
        backward.addSelectionListener(da);
    }
    
    /**
     * Checkbox plus text field in two unequal columns; the depth limit applies only while the
     * checkbox is checked.
     */
    private void createDepthChoiceGroup(Composite page) {
        depthChoiceGroup = new Group(page, SWT.NONE);
        depthChoiceGroup.setText(Messages.getString(ImpactGraphMainPage.class, "depth.grp.txt"));
        GridLayout gl = new GridLayout(2, false);
        depthChoiceGroup.setLayout(gl);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        depthChoiceGroup.setLayoutData(gd);
        depthChoice = new Button(depthChoiceGroup, SWT.CHECK);
        depthChoice.setText(Messages.getString(ImpactGraphMainPage.class, "depth.btn.txt"));
        // Unchecked by default, so the text starts disabled and MAX_CYCLES starts at
        // NOLIMIT_DEPTH_VALUE.
        depthChoice.setSelection(false);
        depthChoice.addSelectionListener(new SelectionListener() {
            
            public void widgetSelected(SelectionEvent e) {
                boolean selected = depthChoice.getSelection();
                depthText.setEnabled(selected);
                // Validation runs before the pool is updated; setDepth() then stores the typed
                // number when checked, or 0 when unchecked.
                setPageComplete(isLoadAction() || checkDepthValue() && checkDirection() && checkTargetSelection());
                setDepth();
            }
            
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
        // Every edit rewrites MAX_CYCLES and revalidates, so the pool always holds the latest
        // parsable value, even one outside 1..1000.
        depthText.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                setDepth();
                setPageComplete(checkDepthValue() && checkDirection() && checkTargetSelection());
            }
        });
        // Writes the initial depth (0) so MAX_CYCLES exists in the pool before the user touches
        // the group.
        setDepth();
    }
    

    /**
     * Adds the controls for choosing a file of resources to be excluded from the analysis.
     */
    private void createExcludedResourcesGroup(Composite groups) {
        excludedResGroup = new Group(groups, SWT.NONE);
        excludedResGroup.setText(Messages.getString(ImpactGraphMainPage.class, "excluded.res.grp.txt"));
        GridLayout gl = new GridLayout(2, false);
        excludedResGroup.setLayout(gl);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        excludedResGroup.setLayoutData(gd);
        
        excludedResText = new Text(excludedResGroup, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalIndent = 5;
        gd.minimumWidth = 50;
        gd.widthHint = 100;
        excludedResText.setLayoutData(gd);
        // Disabled so the path can be set only through the Browse dialog.
        excludedResText.setEnabled(false);
        excludedBrowse = new Button(excludedResGroup, SWT.PUSH);
        excludedBrowse.setText(Messages.getString(ImpactGraphMainPage.class, "exclude.browse.button"));
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        excludedBrowse.setLayoutData(gd);
        excludedBrowse.setSelection(false);
        excludedBrowse.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // open() returns null when the dialog is cancelled; the previous path, text and
                // pool entry are then kept.
                FileDialog fileDg = new FileDialog(excludedBrowse.getShell(), SWT.SINGLE);
                String filePath = fileDg.open();
                if (filePath != null) {
                    excludedResText.setText(filePath);
                    ((PrepareReportWizard) getWizard()).set("excludeResFromFile", filePath);
                }
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }
    
    /**
     * Overload with no arguments; it shows the localized range text, filled with the bounds 1 and
     * 1000, as an ERROR-type message.
     */
    private void setErrorMessage() {
        setMessage(Messages.getString(ImpactGraphMainPage.class, "wrongDepth.error.message",
                new String[] { String.valueOf(MIN_DEPTH_VALUE), String.valueOf(MAX_DEPTH_VALUE) }),
                WizardPage.ERROR);
    }
    
    /**
     * Autoboxed: true stores forward, false stores backward.
     */
    private void setDirection() {
        boolean direction = forward.getSelection();

        ((PrepareReportWizard) getWizard()).set(IMPACT_DIRECTION, direction);
    }
    
    /**
     * Stores 0 unless the box is checked and the text parses; "25" stores 25, "abc" logs and
     * stores 0, and "1001" stores 1001 because range is enforced only by checkDepthValue().
     */
    private void setDepth() {
        int depthInt = NOLIMIT_DEPTH_VALUE;
        if (depthChoice != null && depthChoice.getSelection()) {
            String depth = depthText.getText();
            if (!depth.isEmpty()) {
            	try	{
            		depthInt = Integer.valueOf(depth);
            	}
	            catch (NumberFormatException ex) {
	                LOG.info("wrong value for depth; default ("+NOLIMIT_DEPTH_VALUE+") is used", ex);
	            }
            	
            }
        }
        ((PrepareReportWizard) getWizard()).set(MAX_CYCLES, depthInt);
    }
    
    /**
     * True when target selection is off, when datasource is chosen with a combo item selected, or
     * when either variable radio is chosen.
     */
    private boolean checkTargetSelection() {
        boolean ret = false;
        if (!targetSelection)
            ret = true;
        else if (datasourceChoice.getSelection() && targetSelectionCombo.getSelectionIndex() != -1)
            ret = true;
        else if (locInIncludesButton.getSelection() || locInProgramsButton.getSelection())
            ret = true;
        
        return ret;
    }
    /**
     * Both radios null means no direction group was built, which counts as valid; with the group
     * built, forward's default selection makes this true.
     */
    private boolean checkDirection() {
        return (forward == null && backward == null) || (forward != null && forward.getSelection())
                || (backward != null && backward.getSelection());
    }


    /**
     * Validates the depth value and sets the appropriate message for this page.
     */
    boolean checkDepthValue() {
        // Side effect: it sets the page message. A null depthChoice, meaning the group was never
        // built, passes without touching the message.
        boolean complete = true;
        if (depthChoice != null) {
            if (depthChoice.getSelection()) {
                String depth = depthText.getText();
                try {
                    int depthInt;
                    // Examples with the box checked: "" is incomplete, "0" and "1001" fail the
                    // 1..1000 range, and "25" passes; each failure shows the range error.
                    if (depth.isEmpty())
                        complete = false; // if depth string is empty --> page not complete
					else {
						depthInt = Integer.valueOf(depth);
						complete = depthInt >= MIN_DEPTH_VALUE && depthInt <= MAX_DEPTH_VALUE;
					}
                    if (complete){
                    	setMessage(description, WizardPage.NONE);

                    } else
                        setErrorMessage();
                } catch (NumberFormatException ex) {
                    LOG.warn("wrong value for depth", ex);
                    setErrorMessage();
                    complete = false;
                }
            } else {
            	// Unchecked depth needs no value, so any earlier range error is cleared back to
            	// the description.
            	setMessage(description, WizardPage.NONE);
            }
        }

        return complete;
    }
    
    /**
     * Shared by both direction radios: it stores the current direction and then recomputes
     * completeness.
     */
    protected class DirectionAdapter extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            setDirection();
            setPageComplete(isLoadAction() || checkDirection() && checkTargetSelection() && checkDepthValue());
        }
    }
    
    /**
     * Only delegates to WizardPage; every completeness update on this page goes through it.
     */
    @Override
    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
    }
}
