// Stand-in for the EZ Source client's graph-export entry: a Swing panel and the data of the graph to export.
package com.ez.workspace.analysis.graph.gui;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import com.ez.workspace.analysis.graph.AnalysisGraphManager;

public abstract class AbstractExportManager {

	protected JPanel panel;
	protected Map<String, Object> data = new HashMap<String, Object>();

	public abstract String getPropertiesKey();

	public abstract String getActionKey();

	public abstract String[] getGroupSelectorDetails();

	public abstract void createPanel(Font font, int width);

	public abstract String getFileName();

	public abstract void setFileName(String fileName);

	public abstract FileFilter getFileFilter();

	public abstract boolean doExport(AnalysisGraphManager graphManager);

	public abstract boolean isOpenFileOnExportOk();

	public Map<String, Object> getData() {
		return data;
	}

	public JPanel getPanel() {
		return panel;
	}

	protected void createBorder(JComponent c, String title, int justification, int position, int top, int bottom, Font font) {
		c.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), title, justification, position, font),
				BorderFactory.createEmptyBorder(top, 0, bottom, 0)));
	}

	protected JLabel createLabel(String text, Font font) {
		JLabel l = new JLabel(text);
		l.setFont(font);
		return l;
	}

	protected JButton createButton(String text, String command, char mnemonic) {
		JButton b = new JButton(text);
		b.setActionCommand(command);
		b.setMnemonic(mnemonic);
		return b;
	}
}
