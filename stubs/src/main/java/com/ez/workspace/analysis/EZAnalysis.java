// Stand-in for the EZ Source client's analysis interface: context values, inputs, execution.
package com.ez.workspace.analysis;

import java.util.List;

public interface EZAnalysis {

	void addContextValue(String key, Object value);

	Object getContextValue(String key);

	@SuppressWarnings("rawtypes")
	void setInputs(List inputs);

	void execute();
}
