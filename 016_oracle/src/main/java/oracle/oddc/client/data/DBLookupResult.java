/*
 * Unwraps the field info list and the result rows from a server search reply once, at
 * construction, and the getters return those same list objects.
 */
package oracle.oddc.client.data;

import java.util.List;

import oracle.oddc.session.DbSearchFieldInfo;
import oracle.oddc.session.DbSearchResultRow;
import oracle.oddc.session.DbSearchResults;

public class DBLookupResult
{
	private List<DbSearchFieldInfo> searchFieldInfoList;
	private List<DbSearchResultRow> searchResultRows;
	public DBLookupResult(DbSearchResults searchResults)
	{
		searchFieldInfoList = searchResults.getFieldInfoListWrapper().getFieldInfoList();
		searchResultRows = searchResults.getResultsListWrapper().getResultsList();
	}
	public List<DbSearchFieldInfo> getSearchFieldInfoList()
	{
		return searchFieldInfoList;
	}
	public List<DbSearchResultRow> getSearchResultRows()
	{
		return searchResultRows;
	}
	
}
