/*
 * Holds one search field entity and the return fields that belong to it, which loadReturnFields
 * fetches from the server on demand.
 */
package oracle.oddc.client.data;

import java.util.List;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.DbReturnFieldEntity;
import oracle.oddc.session.DbSearchFieldEntity;

public class DBSearchField {
	private DbSearchFieldEntity entity;
	private DBReturnFields returnFields = new DBReturnFields();
	
	DBSearchField(DbSearchFieldEntity vSearchEntity) {
		entity = vSearchEntity;
	}
	
	public DbSearchFieldEntity getEntity() {
		return entity;
	}

	public DBReturnFields getReturnFields()
	{
		return returnFields;
	}
	
	/**
	 * Asks the server for the return fields of the active profile's lookup profile and this search
	 * field, and adds each one under its return index definition ID; earlier entries stay, and
	 * entries with the same ID are replaced.
	 */
	public void loadReturnFields() throws CaptureException {
		String searchID = CaptureStateManager.getActiveProfile().getDBLookupProfileId();
		List<DbReturnFieldEntity> returnEntities = ServerManager.getClientBeanPort().loadDBReturnFields(searchID, entity.getDbSearchFieldID());
		for (DbReturnFieldEntity returnEntity : returnEntities) {
			DBReturnField returnField = new DBReturnField(returnEntity);
			returnFields.put(returnEntity.getDbReturnIndexDefID(), returnField);
		}
	}
	
}
