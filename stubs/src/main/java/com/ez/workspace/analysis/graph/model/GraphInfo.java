// Stand-in for the EZ Source client's description of an analysis graph view: the content providers of its
// inner-structure view.
package com.ez.workspace.analysis.graph.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class GraphInfo {

	private Set<StructureContentProvider> contentProviders;

	/** null until the view's content provider is set */
	public Set<StructureContentProvider> getContentProviders() {
		return contentProviders;
	}

	public void setContentProvider(StructureContentProvider provider) {
		if (contentProviders == null) {
			contentProviders = new LinkedHashSet<StructureContentProvider>();
		}
		contentProviders.add(provider);
	}
}
