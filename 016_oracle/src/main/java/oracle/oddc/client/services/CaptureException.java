/*
 * Checked exception declared by every ODDCClientSession method except listener, login and cookie
 * calls.
 */
package oracle.oddc.client.services;

public class CaptureException extends Exception {
	public CaptureException(Throwable ex){
		super(ex);
	}
	
	public CaptureException(String message, Throwable ex){
		super(message, ex);
	}
	
	public CaptureException(String message){
		super(message);
	}
	
	public CaptureException(){
		super();
	}
}
