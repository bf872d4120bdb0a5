// Stand-in for the EZ Source client's factory of selection-page type filters: one entry per resource type found.
package com.ez.report.application.ui.collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.ez.common.ui.listselection.ImageObj4Wizard;
import com.ez.common.ui.listselection.ItemType;

public class ProgramInputsFactory4Wizard {

	private static final ProgramInputsFactory4Wizard INSTANCE = new ProgramInputsFactory4Wizard();

	public static ProgramInputsFactory4Wizard getInstance() {
		return INSTANCE;
	}

	/** the type-filter entries of the given resource types, in type order */
	public List<ImageObj4Wizard> buildAvailableImagesFromTypes(Set<Integer> types) {
		List<ImageObj4Wizard> images = new ArrayList<ImageObj4Wizard>();
		for (Integer type : new TreeSet<Integer>(types)) {
			images.add(new ImageObj4Wizard(new ItemType(type), typeName(type), null));
		}
		return images;
	}

	private static String typeName(int type) {
		switch (type) {
		case 1:
			return "COBOL";
		case 2:
			return "PL/I";
		case 65:
			return "IMS MFS map";
		case 118:
			return "ADS map";
		case 119:
			return "BMS map";
		case 120:
			return "Natural map";
		case 220:
			return "Generic map";
		default:
			return "Type " + type;
		}
	}
}
