/*
 * A model item for one transaction in the selection list, holding its name and numeric type code,
 * together with the mapping from graph proxy class names to those codes. This class supplies no
 * type text or image and returns null for both.
 */
package com.ez.graphs.viewer.odb.analysis.collectors;

import com.ez.common.model.BaseResourceInput;
import com.ez.common.ui.listselection.Listable;

import org.eclipse.jface.resource.ImageDescriptor;

public class TransactionInput extends BaseResourceInput implements Listable {

	private static final long serialVersionUID = 1L;
	public static final Integer TRANSACTION_TYPE = 14;
	public static final Integer IMS_TRANSACTION_TYPE = 20;
	public static final Integer GENERIC_TRANSACTION_TYPE = 219;

	public TransactionInput(String name, Integer type) {
		super(name, type);
	}

	@Override
	public ImageDescriptor getTypeImageDescriptor() {
		return null;
	}

	@Override
	public String getTypeText() {
		return null;
	}

	/**
	 * Returns 14 for "TranProxy", 219 for "GenericTranProxy" and 20 for any other class name,
	 * including "IMSTransactionProxy"; a null argument throws a NullPointerException.
	 */
	public static Integer getTransactionType(String tranClass) {
		return tranClass.equals("TranProxy") ? TRANSACTION_TYPE
				: tranClass.equals("GenericTranProxy") ? GENERIC_TRANSACTION_TYPE : IMS_TRANSACTION_TYPE;
	}

}
