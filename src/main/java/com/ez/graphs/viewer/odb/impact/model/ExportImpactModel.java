/*
 * Supplies an export option that saves an impact model folder as one archive file. createPanel
 * builds a row with a file name field and a browse button, and the name accessors read or write
 * that field. doExport takes the model folder from data and adds the run's start date from its
 * metadata file to the chosen name. It then zips the folder to that name and copies the folder's
 * results file next to it.
 */
package com.ez.graphs.viewer.odb.impact.model;

import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.gui.AbstractExportManager;
import com.ez.workspace.utils.FileUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportImpactModel extends AbstractExportManager {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\u00a9 Copyright Acme Software 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Acme Software.\n\n";
	private static final Logger L = LoggerFactory.getLogger(ExportImpactModel.class);

	/**
	 * Created by createPanel, so getFileName and setFileName need createPanel to have run first.
	 */
	JTextField fileText = null;

	/* (non-Javadoc)
	 * @see com.ez.workspace.analysis.graph.gui.AbstractExportManager#getPropertiesKey()
	 */
	@Override
	public String getPropertiesKey() {
		return "exportImpactProperties";
	}

	/* (non-Javadoc)
	 * @see com.ez.workspace.analysis.graph.gui.AbstractExportManager#getActionKey()
	 */
	@Override
	public String getActionKey() {
		return "exp_impact";
	}

	/* (non-Javadoc)
	 * @see com.ez.workspace.analysis.graph.gui.AbstractExportManager#getGroupSelectorDetails()
	 */
	@Override
	public String[] getGroupSelectorDetails() {
		return new String[] { "Export Impact Model as file", getActionKey(), "M" };
	}

	@Override
	public void createPanel(Font font, int width) {
		panel = createImpactPanel(font, width);
	}

	private JPanel createImpactPanel(Font font, int width) {
		JPanel container = new JPanel();
		createBorder(container, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_BOTTOM, 5, 5, font);
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		JLabel fileLabel = createLabel("File_Name:", font);
		fileText = new JTextField();
		// The default target is Untitled.im in the user's home directory.
		String path = System.getProperty("user.home") + File.separator + "Untitled.im";
		fileText.setText(path);
		// Width comes from the caller while height stays the field's own preferred height. Capping
		// the maximum at that size stops BoxLayout from stretching the field.
		fileText.setPreferredSize(new Dimension(width, (int) fileText.getPreferredSize().getHeight()));
		fileText.setMaximumSize(fileText.getPreferredSize());
		fileLabel.setDisplayedMnemonic('f');
		fileLabel.setLabelFor(fileText);

		JButton browseButton = createButton("Browse...", "browse", 'b');
		browseButton.setFont(font);
		browseButton.setMaximumSize(new Dimension(40, 35));

		JPanel fieldRow = new JPanel();
		fieldRow.setLayout(new BoxLayout(fieldRow, BoxLayout.X_AXIS));
		fileLabel.setAlignmentY(0.5f);
		fileText.setAlignmentY(0.5f);
		browseButton.setAlignmentY(0.5f);
		fieldRow.add(fileLabel);
		fieldRow.add(Box.createRigidArea(new Dimension(9, 0)));
		fieldRow.add(fileText);
		fieldRow.add(Box.createRigidArea(new Dimension(9, 0)));
		// The glue pushes the browse button to the right end when the row is wider than its parts.
		fieldRow.add(Box.createHorizontalGlue());
		fieldRow.add(browseButton);
		fieldRow.setAlignmentX(Component.LEFT_ALIGNMENT);
		container.add(Box.createRigidArea(new Dimension(0, 5)));
		container.add(fieldRow);		
		
		return container;
	}


	@Override
	public String getFileName() {
		return fileText.getText();
	}

	@Override
	public void setFileName(String fName) {
		fileText.setText(fName);
	}

	@Override
	public FileFilter getFileFilter() {
		return new FileNameExtensionFilter("Impact model files", "im");
	}

	@Override
	public boolean doExport(AnalysisGraphManager graphMngr) {
		boolean ok = true;
		try {
			String zipName = getFileName();

			//add metadata info
			File gphModelFile = (File)data.get("impactGraphModelFile");
			// data must hold the model folder under impactGraphModelFile. A missing entry raises
			// an exception here that the catch turns into a false result.
			File metadataFile = new File(gphModelFile.getAbsolutePath() + File.separator + "metadata.properties");

			if(metadataFile.exists()){
				Properties prop = new Properties();
				try (FileInputStream in = new FileInputStream(metadataFile)) {
					prop.load(in);
				}

				// The start date goes before the extension, so "a.im" becomes "a-<date>.im" and
				// "a" becomes "a-<date>.im". A missing startImpactDate key inserts the text null.
				if(zipName.endsWith(".im")){
					zipName = zipName.substring(0, zipName.length()-3);
					zipName = zipName + "-" + prop.getProperty("startImpactDate")+ ".im";
				}else{
					zipName = zipName + "-" + prop.getProperty("startImpactDate")+ ".im";
				}
			}else{
				// Without metadata, the chosen name is used unchanged.
				L.error("no metadata.properties file for impact");
			}

			if(gphModelFile != null && gphModelFile.exists()){
				// The folder is zipped to a temporary file first, and then that file is copied to
				// the chosen name.
				File tempZip = FileUtils.zipIt(gphModelFile);
				File dstZip = new File(zipName);
				org.apache.commons.io.FileUtils.copyFile(tempZip, dstZip);
				//also copy the impact results file
				String resImpactFile = gphModelFile.getAbsolutePath() + File.separator + "impact-results.imx";
				// The results file is copied beside the archive under the archive's name plus "x",
				// so a.im gives a.imx. If it is missing, the copy throws and the export returns
				// false even though the archive was already written.
				org.apache.commons.io.FileUtils.copyFile(new File(resImpactFile), new File(dstZip.getParentFile(), dstZip.getName() + "x"));
			}else{
				L.error("could not export this graph. folder instance not found");
				ok = false;
			}

			
		} catch (Exception e) {
			// Any failure is logged and reported as a false result instead of being thrown.
			L.error("could not export impact model", e);
			ok = false;
		}
		return ok;
	}

	@Override
	public boolean isOpenFileOnExportOk() {
		// The exported file is not opened afterwards.
		return false;
	}

}
