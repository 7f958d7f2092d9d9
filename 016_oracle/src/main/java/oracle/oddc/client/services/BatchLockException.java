/*
 * Checked exception that ODDCClientSession declares on lockBatch, createBatch and most batchLockID
 * calls.
 */
package oracle.oddc.client.services;

public class BatchLockException extends Exception {
	public BatchLockException(Throwable ex){
		super(ex);
	}
	
	public BatchLockException(String message, Throwable ex){
		super(message, ex);
	}
	
	public BatchLockException(String message){
		super(message);
	}
	
	public BatchLockException(){
		super();
	}
}
