// Stand-in for the EZ Source client's list entry of the mainframe selection pages: wraps the resource a collector found;
// the pages store the user's picks as ArrayList<BaseMainframeResource4GUI>.
package com.ez.report.application.model;

import com.ez.common.model.BaseResourceInput;
import com.ez.common.ui.BaseResourceInput4GUI;

public class BaseMainframeResource4GUI extends BaseResourceInput4GUI {

	public BaseMainframeResource4GUI(BaseResourceInput object) {
		super(object);
	}
}
