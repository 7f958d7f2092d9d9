/*
 * Wraps a server database search definition. execDBLookup sends each search straight to the server
 * port and wraps the reply in a DBLookupResult; the short overload boxes exactMatch and passes
 * null for all four sort arguments. searchFields stays empty until loadSearchFields fetches the
 * fields for this search ID. That method loads each field's return fields and stores the field
 * under its index field ID.
 */
package oracle.oddc.client.data;

import java.util.List;

import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.DbSearchEntity;
import oracle.oddc.session.DbSearchFieldEntity;
import oracle.oddc.session.DbSearchResults;

public class DBLookupProfile
{

	public final static Integer SORT_ASC = 0;

	public final static Integer SORT_DESC = 1;

	private DbSearchEntity entity;

	private DBSearchFields searchFields = new DBSearchFields();

	public DBLookupProfile(DbSearchEntity dbSearchEntity)
	{
		entity = dbSearchEntity;
	}

	public DBLookupResult execDBLookup(String searchID, String fieldID, String value, boolean exactMatch, Integer maxRows)
			throws CaptureException
	{
		Boolean ptrExactMatch = exactMatch;
		return execDBLookup(searchID, fieldID, value, ptrExactMatch, null, null, null, null, maxRows);
	}

	public DBLookupResult execDBLookup(String searchID, String fieldID, String value, Boolean exactMatch,
			String primarySortField, Integer primarySortOrder, String secondarySortField,
			Integer secondarySortOrder, Integer maxRows) throws CaptureException
	{

		DbSearchResults results = ServerManager.getClientBeanPort().execDBSearch(searchID, fieldID, value,
				exactMatch, primarySortField, primarySortOrder, secondarySortField, secondarySortOrder,
				maxRows);

		return new DBLookupResult(results);
	}

	public DbSearchEntity getEntity()
	{
		return entity;
	}

	public DBSearchFields getSearchFields()
	{
		return searchFields;
	}

	/**
	 * Package-private; a repeated index field ID, within one call or across calls, replaces the
	 * earlier entry.
	 */
	void loadSearchFields() throws CaptureException
	{

		List<DbSearchFieldEntity> searchEntities = ServerManager.getClientBeanPort().loadDBSearchFields(
				entity.getSearchID());
		for (DbSearchFieldEntity searchEntity : searchEntities)
		{
			DBSearchField searchField = new DBSearchField(searchEntity);
			searchField.loadReturnFields();
			searchFields.put(searchEntity.getIndexFieldID(), searchField);
		}
	}
	
	public String getId() {
		return entity.getSearchID();
	}
}
