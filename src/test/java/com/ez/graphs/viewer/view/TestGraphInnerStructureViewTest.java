package com.ez.graphs.viewer.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The test view as the workbench opens it: a lazy tree of three groups, each showing 10000 of its 50000 lines. */
class TestGraphInnerStructureViewTest {

	@Test
	void opensWithItsThreeGroupsAndTheirCounts() {
		Display display = Host.start();
		TestGraphInnerStructureView view = Host.view(display);
		Tree tree = view.treeViewer.getTree();
		assertEquals("Not resolved: 10000, Automatically resolved: 10000, Manually resolved: 10000", Arrays.stream(tree.getItems())
				.map(i -> i.getText() + ": " + i.getItemCount()).collect(Collectors.joining(", ")));
		assertEquals("P 0, line 1", tree.getItem(0).getItem(0).getText());
		tree.getShell().close();
	}
}
