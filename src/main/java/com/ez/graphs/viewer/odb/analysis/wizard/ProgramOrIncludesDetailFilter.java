package com.ez.graphs.viewer.odb.analysis.wizard;

/**
 * Interface that allows filtering the result from resource details lists
 */
public interface ProgramOrIncludesDetailFilter
{
	/**
	 * Filters out a list of results
	 * @param toFilter the list to filter
	 * @param forProgram if true the filtering is for programs, otherwise for includes
	 * 
	 * @return the filtered list
	 */
	public abstract String[][] filterResults(String[][] toFilter, boolean forProgram);
}
