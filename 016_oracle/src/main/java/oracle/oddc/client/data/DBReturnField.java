/*
 * Read-only view of a DbReturnFieldEntity. Only code in this package can create one, as
 * DBSearchField does when it loads return fields.
 */
package oracle.oddc.client.data;

import oracle.oddc.session.DbReturnFieldEntity;

public class DBReturnField {
	public static final int CaptureFieldType = 0;
	public static final int DisplayFieldType = 1;
	private DbReturnFieldEntity entity;
	
	DBReturnField(DbReturnFieldEntity vReturnFieldEntity) {
		entity = vReturnFieldEntity;
	}
	
	public String getDatabaseFieldName() {
		return entity.getDbFieldName();
	}
	
	public String getCaptureFieldName() {
		// Returns the entity's return index definition ID, the same value DBSearchField uses as
		// this field's map key.
		return entity.getDbReturnIndexDefID();
	}
	
	public int getFieldOrder() {
		return entity.getFieldOrder();
	}
	
	public int getFieldType() {
		return entity.getFieldType();
	}

}
