// Stand-in for the EZ Source client's listable resource: what a selection list may show of a resource's kind.
package com.ez.common.ui.listselection;

import org.eclipse.jface.resource.ImageDescriptor;

public interface Listable {

	ImageDescriptor getTypeImageDescriptor();

	String getTypeText();
}
