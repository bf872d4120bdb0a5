/*
 * Supplies the rows of a single-choice list in a report wizard: either programs or includes,
 * optionally limited to one application. getItems reads the wizard values "targetSelectionOption"
 * and "selected id" to pick one of four queries that subclasses supply, runs it on the connection,
 * passes the rows through the optional filter, and wraps each row in an ArrayListItem. The title
 * and entity type returned by the getters are updated as a side effect of getItems. It returns
 * null when the run is cancelled, the query fails or no rows remain.
 */
package com.ez.graphs.viewer.odb.analysis.wizard;

import com.ez.ezdao.api.EZSourceDataType;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.EZSourceConnectionException;
import com.ez.graphs.viewer.odb.internal.Messages;
import com.ez.report.application.ui.wizard.PrepareReportWizard;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ArrayListItem;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ListDetailProvider;
import com.ez.report.application.ui.wizard.SelectSingleFromListPage.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider for program or include detail
 */
public abstract class ProgramOrIncludesDetailProvider implements ListDetailProvider
{
	private static final Logger L = LoggerFactory.getLogger(ProgramOrIncludesDetailProvider.class);

	/**
	 * Localized type labels, used as the entity type and inside the detailed title.
	 */
	private static final String RESOURCE_TYPE_PROGRAM =  Messages.getString(ProgramOrIncludesDetailProvider.class, "program.type"); //$NON-NLS-1$
	private static final String RESOURCE_TYPE_INCLUDE =  Messages.getString(ProgramOrIncludesDetailProvider.class, "include.type"); //$NON-NLS-1$

	private PrepareReportWizard wizard;
	private String description;
	private String title;
	private String entityType;

	/**
	 * Optional filter set through setFilter; while it is null, query rows pass through unchanged.
	 */
	ProgramOrIncludesDetailFilter filter = null;
	
	/**
	 * Basic constructor
	 */
	public ProgramOrIncludesDetailProvider(final PrepareReportWizard wizard)
	{
		super();
		this.wizard = wizard;
		this.title = Messages.getString(ProgramOrIncludesDetailProvider.class, "title");
		this.description = Messages.getString(ProgramOrIncludesDetailProvider.class, "description");
	}
	
	public void setFilter(ProgramOrIncludesDetailFilter filter)
	{
		this.filter = filter;
	}
	

	@Override
	public List<ListItem> getItems(EZSourceConnection bridge, IProgressMonitor monitor)
	{
		IProgressMonitor progress = monitor;
		if (null == progress)
			progress = new NullProgressMonitor();

		SubMonitor sub = SubMonitor.convert(progress, IProgressMonitor.UNKNOWN);
		sub.setTaskName(Messages.getString(ProgramOrIncludesDetailProvider.class, "get.res.task.name")); //$NON-NLS-1$

		List<ListItem> items = null;

		String[][] rez;
		// determine option
		boolean forPrograms = false;
		// Defaults to includes: only "locVarInPrograms" selects programs, and any other value or
		// no value keeps includes.
		if (wizard.getValue("targetSelectionOption") != null)
		{
			if (wizard.getValue("targetSelectionOption").equals("locVarInPrograms")) //$NON-NLS-1$
				forPrograms = true;
			else if (wizard.getValue("targetSelectionOption").equals("locVarInIncludes")) //$NON-NLS-1$
				forPrograms = false;
		}

		// The selected application item; the second string of its array becomes the single query
		// parameter.
		ArrayListItem appList = (ArrayListItem) wizard.getValue("selected id");
		Set<String> apps = null;
		// Cancellation is checked between stages, and a cancelled run returns null without
		// updating the title.
		if (progress.isCanceled())
			return null;

		if (appList != null)
		{
			String[] app = appList.getStringArray();
			apps = new HashSet<String>();
			apps.add(app[1]);
		}

		// execute query
		String query = null;
		if (forPrograms) // programs selection
		{
			entityType = RESOURCE_TYPE_PROGRAM;
			if (apps == null || apps.size() == 0)
				query = getProgramsQuery();
			else
				query = getProgramsForAppQuery();
		}
		else
		{
			entityType = RESOURCE_TYPE_INCLUDE;
			if (apps == null || apps.size() == 0)
				query = getIncludesQuery();
			else
				query = getIncludesForAppQuery();
		}
		
		if (progress.isCanceled())
			return null;

		rez = null;
		try
		{

			List<EZSourceDataType> types = new ArrayList<EZSourceDataType>();

			// One Integer type is given per parameter; with one application the types are
			// [Integer] and the parameters are [app[1]].
			if (apps != null && !apps.isEmpty())
			{
				types = Arrays.asList(new EZSourceDataType[apps.size()]);
				Collections.fill(types, EZSourceDataType.Integer);
				rez = bridge.executeSQL(query, types, new ArrayList(apps));
			}
			else
			{
				rez = bridge.executeSQL(query);
			}

		}
		catch (EZSourceConnectionException e)
		{
			L.error("getItems()", e); //$NON-NLS-1$
			items = null;
		}
		
		if (progress.isCanceled())
			return null;	
		
		// got successfully the data
		if (rez != null)
		{
			items = filterResults(rez, forPrograms);
		}

		// The title now names the resource type, such as the program label, once items have been
		// fetched.
		this.title = Messages.getString(ProgramOrIncludesDetailProvider.class, "title.detailed", new String[]{this.entityType}); 
		this.description = Messages.getString(ProgramOrIncludesDetailProvider.class, "description");

		return items;
	}
	
	/**
	 * Returns null instead of an empty list when the filter or the query leaves no rows; each
	 * remaining row becomes one ArrayListItem in order.
	 */
	private List<ListItem> filterResults(String[][] rez, boolean forPrograms)
	{
		List<ListItem> items = null;

		if (filter != null)
			rez = filter.filterResults(rez, forPrograms);
		
		if (rez != null && rez.length > 0)
		{

			items = new ArrayList<ListItem>();
			for (int i = 0; i < rez.length; i++)
			{
				ArrayListItem li = new ArrayListItem();
				li.setStringArray(rez[i]);
				items.add(li);
			}
		}
		else
		{
			items = null;
		}

		return items;

	}

	/**
	 * 
	 * @return the query for retrieving all programs
	 */
	protected abstract String getProgramsQuery();

	/**
	 * 
	 * @return the query for retrieving programs related to an application
	 */
	protected abstract String getProgramsForAppQuery();

	/**
	 * 
	 * @return the query for retrieving all includes
	 */
	protected abstract String getIncludesQuery();

	/**
	 * 
	 * @return the query for retrieving includes related to an application
	 */
	protected abstract String getIncludesForAppQuery();

	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	 * Null until getItems has reached the choice between programs and includes.
	 */
	@Override
	public String getEntityType()
	{
		return entityType;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public boolean isCheckBox()
	{
		// The list allows a single choice, with no check boxes.
		return false;
	}

	@Override
	public boolean hasFilters()
	{
		return true;
	}
}
