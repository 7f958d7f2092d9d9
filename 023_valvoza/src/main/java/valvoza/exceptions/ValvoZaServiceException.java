/*
 * Unchecked exception whose message is built by LocaleUtils.encodeMessage from a message key and
 * its parameters. The longer constructor also records an integer error code and a response body.
 */
package valvoza.exceptions;

import zendatra.common.LocaleUtils;

/**
 * Custom exception for the Process Automation service
 * 
 */
public class ValvoZaServiceException extends RuntimeException {
	
	/**
	 * Stays 0 when the three-argument constructor is used, just as responseBody stays null.
	 */
	private int errorCode;
	
	private String responseBody;
	
	private String errorMessageKey;
	
	private Object errorMessageParams[];

	/**
	 * Being a RuntimeException, it passes through methods with no throws clause;
	 * ProcessInvocationService catches it as Exception and wraps it in a ServiceException.
	 */
	public ValvoZaServiceException(final Throwable throwable, final String msgKey, final Object... params) {
		super(LocaleUtils.encodeMessage(msgKey, null, params), throwable);
		this.errorMessageKey = msgKey;
		this.errorMessageParams=params;
	}
	
	public ValvoZaServiceException(final Throwable throwable, final int errorCode, final String responseBody, final String msgKey, final Object... params) {
		super(LocaleUtils.encodeMessage(msgKey, null, params), throwable);
		this.errorMessageKey = msgKey;
		this.errorMessageParams=params;
		this.errorCode = errorCode;
		this.responseBody = responseBody;
	}	
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}	

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
	}
	
}
