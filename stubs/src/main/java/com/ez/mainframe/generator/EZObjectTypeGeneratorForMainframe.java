// Stand-in for the EZ Source client's generator of mainframe input types by resource type id.
package com.ez.mainframe.generator;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceDataset;
import com.ez.internal.analysis.config.inputs.EZSourceProgram;
import com.ez.internal.analysis.config.inputs.EZSourceSQLTable;
import com.ez.internal.analysis.config.inputs.EZSourceSQLTableField;

public class EZObjectTypeGeneratorForMainframe {

	private static final EZObjectTypeGeneratorForMainframe INSTANCE = new EZObjectTypeGeneratorForMainframe();

	/** an input type of a mainframe resource that has no class of its own here */
	public static class MainframeResource extends EZObjectType {
	}

	public static EZObjectTypeGeneratorForMainframe getInstanceGenerator() {
		return INSTANCE;
	}

	/** the input type of a program of the given program type id */
	public Object createInstance(Integer programTypeId) {
		if (programTypeId == null || programTypeId.intValue() <= 0) {
			throw new IllegalStateException("unknown program type " + programTypeId);
		}
		EZObjectType o = new EZSourceProgram();
		o.addProperty("programType", programTypeId);
		return o;
	}

	/** the input type of a resource of the given type id, of the given kind */
	public Object createInstance(int typeId, String kind) {
		if (!"EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE".equals(kind)) {
			return createInstance(typeId);
		}
		EZObjectType o;
		switch (typeId) {
		case 1:
			o = new EZSourceSQLTable();
			break;
		case 187:
			o = new EZSourceSQLTableField();
			break;
		case 30:
			o = new EZSourceDataset();
			break;
		default:
			o = new MainframeResource();
		}
		o.addProperty("resourceType", typeId);
		return o;
	}
}
