// Stand-in for the EZ Source client's collector of a wizard page's resources from the relational repository.
package com.ez.report.application.ui.collectors;

import java.util.List;
import java.util.Set;

import com.ez.common.ui.BaseResourceInput4GUI;
import com.ez.ezsource.connection.EZSourceConnection;

public abstract class InputsCollector {

	protected String resourcesQuery;

	public void setResourcesQuery(String resourcesQuery) {
		this.resourcesQuery = resourcesQuery;
	}

	public abstract List<BaseResourceInput4GUI> collect(boolean useFilters, Set<String> apps, EZSourceConnection conn);
}
