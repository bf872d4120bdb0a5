// Stand-in for the EZ Source client's call-graph utilities: the FILE attribute (source locations) of a graph member,
// and opening an editor, which is the client's: here it shows the file and the line it was asked for.
package com.ez.cobol.callgraph.utils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.ez.mainframe.data.utils.TextSelectionInFile;
import com.tomsawyer.graph.TSGraphMember;

public class Utils {

	public static void setFileAttribute(TSGraphMember member, Set<TextSelectionInFile> locations) {
		member.setAttribute("FILE", new HashSet<TextSelectionInFile>(locations));
	}

	public static void setFileAttribute(TSGraphMember member, TextSelectionInFile location) {
		HashSet<TextSelectionInFile> locations = new HashSet<TextSelectionInFile>();
		locations.add(location);
		member.setAttribute("FILE", locations);
	}

	/** an editor window per location, titled with the file and the line; the same on standard output */
	public static void openEditor(Set<TextSelectionInFile> locations, String project) {
		for (TextSelectionInFile loc : locations) {
			String title = loc.getFileName() + (loc.getBounds() == null ? "" : ", line " + loc.getBounds()[0]);
			System.out.println("Go to source (project " + project + "): " + title);
			Display.getDefault().asyncExec(() -> {
				Shell editor = new Shell(Display.getDefault());
				editor.setText(title);
				editor.setLayout(new FillLayout());
				new Label(editor, SWT.NONE).setText("Editor of project " + project + " at " + title);
				editor.pack();
				editor.open();
			});
		}
	}
}
