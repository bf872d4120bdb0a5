/*
 * Labels tree cells by element name: a GraphInnerElement shows its name, and any other object gets
 * null text and no image.
 */
package com.ez.graphs.viewer.view;

import com.ez.workspace.analysis.graph.model.GraphInnerElement;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public class GraphInnerLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		if(element instanceof GraphInnerElement){
			if(((GraphInnerElement) element).getName() == null)
				return null;
			return ((GraphInnerElement) element).getName();
		}
		return null;
	}

	@Override
	public void update(ViewerCell cell) {
		// The text is placed on the cell before super.update runs, so the styled provider works
		// from the current name.
		cell.setText(getText(cell.getElement()));
		super.update(cell);
	}

}
