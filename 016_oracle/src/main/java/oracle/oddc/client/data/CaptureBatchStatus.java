/*
 * Wraps a batch status entity and exposes its ID and value. The value goes through
 * Utility.nonNullString and doubles as toString, so the status displays by its value.
 */
package oracle.oddc.client.data;

import oracle.oddc.client.Utility;
import oracle.oddc.session.BatchStatusEntity;

public class CaptureBatchStatus {

	private BatchStatusEntity entity;

	public CaptureBatchStatus(BatchStatusEntity batchStatusEntity) {
		this.entity = batchStatusEntity;
	}

	public String getValue() {
		return Utility.nonNullString(entity.getValue());
	}

	public String getId() {
		return entity.getStatusID();
	}

	BatchStatusEntity getEntity() {
		return entity;
	}

	@Override
	public String toString() {
		return getValue();
	}
}
