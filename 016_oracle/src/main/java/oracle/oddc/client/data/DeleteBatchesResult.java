/*
 * Outcome of a batch delete: the batches removed, the deleted indexes and an error text, filled in
 * by subclasses or same-package code.
 */
package oracle.oddc.client.data;

import java.util.List;

public class DeleteBatchesResult {
	protected List<CaptureBatch> batchesDeleted;
	protected int[] indexesDeleted;
	protected String errorsString;
	
	public List<CaptureBatch> getBatchesDeleted() {
		return batchesDeleted;
	}
	
	public int[] getIndexesDeleted() {
		return indexesDeleted;
	}
	
	public String getErrorsString() {
		return errorsString;
	}
}
