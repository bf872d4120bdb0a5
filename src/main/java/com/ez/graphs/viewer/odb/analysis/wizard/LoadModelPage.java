/*
 * Lets the user choose a folder, lists the files in it whose names end in ".im", and shows the
 * metadata of the chosen file before it is loaded. createControl builds the page: the folder row
 * first, which also reads the current project's version and UUID, then the list and properties
 * area, then the first listing of the folder. Selecting a list entry starts a background Job that
 * reads the "metadata.properties" entry of the file as a zip archive. The UI thread then rebuilds
 * the read-only property rows, stores the model's identity, and passes the file to the wizard
 * under "loadModelFile". The page is complete only when that identity matches the current
 * project's name, version and UUID.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.mainframe.projects.utils.ProjectUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadModelPage extends WizardPage
{

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n© Copyright Acme Software Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(LoadModelPage.class);

	/**
	 * Selection state is written only in the asyncExec block of updateProperties; all four are
	 * null when the selected entry yields no metadata.
	 */
	private File selectedFile = null;
	private String selectedPrj = null;
	private String selectedPrjVersion = null;
	private String selectedPrjUUID = null;

	/**
	 * Folder currently listed; the constructor sets it to the user's home directory, and the
	 * properties Job reads it when it runs to resolve the selected name.
	 */
	private String filesPath = ""; //$NON-NLS-1$
	private List fileList = null;

	/**
	 * Two-column grid whose children are disposed and rebuilt on every selection, one label and
	 * value row per createProperty call.
	 */
	private Composite properties = null;

	/**
	 * Identity of the current project, compared in doSetPageComplete against the prjName,
	 * prjVersion and prjAvatar values in a model's metadata.
	 */
	private String prjName = null;
	private String prjVersion = null;
	private String prjUUID = null;

	public LoadModelPage(String pageName, String prjName)
	{
		super(pageName);
		filesPath = System.getProperty("user.home");
		this.prjName = prjName;
		this.setTitle(Messages.getString(LoadModelPage.class, "page.title")); //$NON-NLS-1$
		this.setDescription(Messages.getString(LoadModelPage.class, "page.description")); //$NON-NLS-1$

	}

	@Override
	public void createControl(Composite parent)
	{
		final Composite page = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, true);
		page.setLayout(gl);

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		page.setLayoutData(gd);

		Composite folderArea = createFolderArea(page);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		folderArea.setLayoutData(gd);

		Composite selectionArea = createSelectionArea(page);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		selectionArea.setLayoutData(gd);

		// updateFolder fills fileList, so it must run after createSelectionArea has created the
		// list.
		setPageComplete(false); // until a model of this project is selected
		updateFolder(new File(filesPath));

		setControl(page);
	}

	private Composite createFolderArea(final Composite parent)
	{
		Composite folderArea = new Composite(parent, SWT.BORDER);
		GridLayout gl = new GridLayout(3, false);
		folderArea.setLayout(gl);

		Label locLabel = new Label(folderArea, SWT.NONE);
		locLabel.setText(Messages.getString(LoadModelPage.class, "location.label")); //$NON-NLS-1$
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		locLabel.setLayoutData(gd);

		final Text location = new Text(folderArea, SWT.BORDER);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		location.setLayoutData(gd);
		location.setText(filesPath);
		// The path field cannot be edited by hand; only the browse button changes it, and the
		// listener reads it back as the dialog's starting folder.
		location.setEditable(false);
		location.setEnabled(false);

		Button browseButton = new Button(folderArea, SWT.PUSH);
		browseButton.setText(Messages.getString(LoadModelPage.class, "browse.button.name")); //$NON-NLS-1$
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.grabExcessVerticalSpace = true;
		browseButton.setLayoutData(gd);
		browseButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				filesPath = location.getText();
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
				dialog.setFilterPath(filesPath);
				dialog.setMessage(Messages.getString(LoadModelPage.class, "chooseImpactFolder.message")); //$NON-NLS-1$
				dialog.setText(Messages.getString(LoadModelPage.class, "chooseImpactFolder.title")); //$NON-NLS-1$
				String directory = dialog.open();
				// The dialog returns null on cancel; a chosen path that is missing or not a
				// directory is ignored and the old listing stays.
				if (directory != null)
				{
					File f = new File(directory);
					if (f.exists() && f.isDirectory())
					{
						filesPath = directory;
						location.setText(filesPath);
						updateFolder(f);
					}
				}
			}
		});

		// The version comes from the first element and the UUID from the second; for example
		// {"12", "abc"} gives prjVersion "12" and prjUUID "abc", and a null or empty result leaves
		// both null.
		String[] infos = ProjectUtils.getPrjVersion(this.prjName);
		this.prjVersion = infos != null && infos.length > 0 ? infos[0] : null;
		this.prjUUID = infos != null && infos.length > 0 ? infos[1] : null;

		return folderArea;

	}

	private Composite createSelectionArea(final Composite parent)
	{
		Composite selectionArea = new Composite(parent, SWT.BORDER);
		GridLayout gl = new GridLayout(2, true);
		selectionArea.setLayout(gl);

		// SWT.SINGLE allows at most one selected entry, so only sel[0] is used.
		fileList = new List(selectionArea, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		fileList.setLayoutData(gd);
		fileList.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String[] sel = fileList.getSelection();
				String fName = null;
				if (sel.length > 0)
				{
					fName = sel[0];
				}
				// When nothing is selected a null name is passed, which yields empty properties
				// and clears the stored selection.
				updateProperties(fName);
			}
		});

		properties = createPropertiesArea(selectionArea);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		properties.setLayoutData(gd);

		return selectionArea;
	}

	/**
	 * Adds one row to the properties grid: a label and a non-editable text, with null values shown
	 * as empty text.
	 */
	private void createProperty(String title, String value)
	{
		Label t = new Label(properties, SWT.NONE);
		t.setText(title);
		t.setLayoutData(new GridData(SWT.BEGINNING));
		Text v = new Text(properties, SWT.BORDER);
		v.setEditable(false);
		v.setText(value == null ? "" : value); //$NON-NLS-1$
		v.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private Composite createPropertiesArea(final Composite parent)
	{
		Composite propertiesArea = new Composite(parent, SWT.BORDER);
		GridLayout gl = new GridLayout(2, false);
		propertiesArea.setLayout(gl);
		return propertiesArea;
	}

	/**
	 * Handles three cases: the folder is missing, it has no ".im" files, or it has matching files;
	 * the first two clear the list and the properties and set an error.
	 */
	private void updateFolder(File folder)
	{
		if (!folder.exists() || !folder.isDirectory())
		{
			fileList.removeAll();
			setErrorMessage(Messages.getString(LoadModelPage.class, "chooseImpactFolder.noFolder.error")); //$NON-NLS-1$
			updateProperties(null);
		}
		else
		{
			// filter now all files
			String[] files = folder.list(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					// Case-sensitive suffix test, so "model.IM" is not listed.
					return name.endsWith(".im");
				}
			});

			if (files == null || files.length == 0)
			{
				fileList.removeAll();
				setErrorMessage(Messages.getString(LoadModelPage.class, "chooseImpactFolder.noModel.error")); //$NON-NLS-1$
				updateProperties(null);
			}
			else
			{
				setErrorMessage(null);
				fileList.setItems(files);
			}
		}
	}

	/**
	 * Splits the work: the zip is read in a Job off the UI thread, and widgets and fields are
	 * touched only in the Runnable posted to the Display.
	 */
	private void updateProperties(final String fName)
	{
		Job j = new Job(Messages.getString(LoadModelPage.class, "updateProperties.jobName")) //$NON-NLS-1$
		{
			@Override
			public IStatus run(IProgressMonitor pmonitor)
			{

				final Properties p = loadProperties(filesPath, fName, pmonitor);
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// Old rows are disposed first so that rows from the previous model do not
						// pile up.
						for (Control c : properties.getChildren())
						{
							c.dispose();
						}

						// Empty properties mean a null name, a missing file, no metadata entry or
						// a read error; the selection is then reset and no rows are shown.
						if (p.size() > 0)
						{
							selectedFile = new File(filesPath, fName);
							selectedPrj = p.getProperty("prjName");
							selectedPrjVersion = p.getProperty("prjVersion");
							// The model's project UUID is stored from the "prjAvatar" key.
							selectedPrjUUID = p.getProperty("prjAvatar");

							createProperty(Messages.getString(LoadModelPage.class, "property.project.label"), //$NON-NLS-1$
									selectedPrj);
							createProperty(Messages.getString(LoadModelPage.class, "property.startImpactDate.label"), //$NON-NLS-1$
									p.getProperty("startImpactDate")); //$NON-NLS-1$
							createProperty(
									Messages.getString(LoadModelPage.class, "property.buildNumber.label"), //$NON-NLS-1$
									selectedPrjVersion);

							// A "0" level is shown as the localized unlimited text; any other
							// value, such as "3", is shown as it is.
							String propertyValue = p.getProperty("max.level");
							createProperty(
									Messages.getString(LoadModelPage.class, "property.level.label"), //$NON-NLS-1$
									propertyValue.equalsIgnoreCase("0") ? Messages.getString(LoadModelPage.class,
											"property.level.unlimited.text") : propertyValue); //$NON-NLS-1$

							createProperty(Messages.getString(LoadModelPage.class, "property.forward.label"), //$NON-NLS-1$
									p.getProperty("direction.forward")); //$NON-NLS-1$
							createProperty(
									Messages.getString(LoadModelPage.class, "property.resourceType.label"), //$NON-NLS-1$
									p.getProperty("resourceType")); //$NON-NLS-1$
							// The input resource count defaults to 0; with "2", rows are added for
							// "resource.0" and "resource.1".
							int resnr = Integer.parseInt(p.getProperty("resources.nr", "0")); //$NON-NLS-1$
							for (int indx = 0; indx < resnr; indx++)
							{
								createProperty(
										Messages.getString(LoadModelPage.class, "property.inputResource.label"), //$NON-NLS-1$
										p.getProperty("resource." + indx)); //$NON-NLS-1$
							}
						}
						else
						{
							selectedFile = null;
							selectedPrj = null;
							selectedPrjVersion = null;
							selectedPrjUUID = null;
						}

						((ImpactGraphWizard) getWizard()).set("loadModelFile", selectedFile); //$NON-NLS-1$

						// Layout is needed so that the new rows become visible.
						properties.layout();
						doSetPageComplete();

					}
				});

				return Status.OK_STATUS;
			}
		};
		// Marks the Job as user-initiated, so the platform may show its progress.
		j.setUser(true);
		j.schedule();
	}

	/**
	 * Clears the error when name, version and UUID all match; with the same UUID but a different
	 * name or version it reports a build mismatch; otherwise it reports a different project. With
	 * no selected file the current error message is left as it is, and the page stays incomplete
	 * either way.
	 */
	private void doSetPageComplete()
	{
		if (selectedFile != null && prjName.equals(selectedPrj) && prjVersion.equals(selectedPrjVersion)
				&& prjUUID.equals(selectedPrjUUID))
		{
			setErrorMessage(null);
		}
		else if (selectedFile != null)
		{
			if (prjUUID.equals(selectedPrjUUID))
			{
				setErrorMessage(Messages.getString(LoadModelPage.class, "buildVersionNotMatch.error.message",
						new String[] { prjName, prjVersion }));
			}
			else
			{
				// not same project at all
				setErrorMessage(Messages.getString(LoadModelPage.class, "projectNotMatch.error.message", //$NON-NLS-1$
						new String[] { prjName, prjVersion }));
			}
		}

		setPageComplete(selectedFile != null && getErrorMessage() == null);
	}

	/**
	 * Always returns a Properties object, empty on null arguments, a missing or non-regular file,
	 * a missing metadata entry or any exception; errors are logged and not thrown.
	 */
	private Properties loadProperties(String folder, String file, IProgressMonitor pmonitor)
	{
		final SubMonitor monitor = SubMonitor.convert(pmonitor);
		monitor.setTaskName(Messages.getString(LoadModelPage.class, "readingProperties.taskName", //$NON-NLS-1$
				new String[] { file }));

		Properties p = new Properties();
		ZipFile zip = null;
		InputStream is = null;
		if (folder != null && file != null)
		{
			File f = new File(folder, file);
			if (f.exists() && f.isFile())
			{
				try
				{
					zip = new ZipFile(f);
					ZipEntry ze = zip.getEntry("metadata.properties"); //$NON-NLS-1$
					if (ze != null)
					{
						is = zip.getInputStream(ze);
						if (is != null)
						{
							p.load(is);
						}
					}
				}
				catch (Exception e)
				{
					L.error("could not open file" + file, e); //$NON-NLS-1$
				}
				finally
				{
					// The stream and the zip are closed separately, so a failure closing one still
					// lets the other close.
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							L.error("could not close impact model property stream", e); //$NON-NLS-1$
						}
					}
					if (zip != null)
					{
						try
						{
							zip.close();
						}
						catch (IOException e)
						{
							L.error("could not close impact model file " + file, e); //$NON-NLS-1$
						}
					}
				}
			}
		}

		return p;
	}

}
