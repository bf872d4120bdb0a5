// Stand-in for the EZ Source client's registered analysis type: makes a new analysis of its class.
package com.ez.workspace.analysis;

import org.eclipse.jface.resource.ImageDescriptor;

public class EZAnalysisType {

	private final String name;
	private final Class<? extends EZAnalysis> implementor;

	public EZAnalysisType(String name, Class<? extends EZAnalysis> implementor) {
		this.name = name;
		this.implementor = implementor;
	}

	public EZAnalysis getImplementorInstance() {
		try {
			return implementor.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + implementor, e);
		}
	}

	public ImageDescriptor getIconDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}
}
