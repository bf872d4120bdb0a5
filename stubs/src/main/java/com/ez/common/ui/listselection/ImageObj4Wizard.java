// Stand-in for the EZ Source client's entry of a selection page's type filter: a resource type and its name. The
// pages show the types as text, so the image is not kept.
package com.ez.common.ui.listselection;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImageObj4Wizard {

	private final ItemType itemType;
	private final String text;

	public ImageObj4Wizard(ItemType itemType, String text, ImageDescriptor image) {
		this.itemType = itemType;
		this.text = text;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getText() {
		return text;
	}
}
