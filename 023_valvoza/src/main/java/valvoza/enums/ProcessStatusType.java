/*
 * Turns status text into ProcessStatusType, using a static map that holds each constant's own name
 * plus two extra outcome keys.
 */
package valvoza.enums;

import zendatra.common.Report;

import java.util.HashMap;
import java.util.Map;

/**
 * supported process status and outcome.
 * 
 */
public enum ProcessStatusType {

	NEW("NEW"), 
	ACTIVE("ACTIVE"), 
	COMPLETED("COMPLETED"), 
	TERMINATED("TERMINATED"), 
	SUSPENDED("SUSPENDED"), 
	FAULTED("FAULTED"),
	UNKNOWN("UNKNOWN");

	private String status;

	ProcessStatusType(final String status) {
		this.status = status;
	}

	public String getStatus() {
		return this.status;
	}

	private static final Map<String, ProcessStatusType> CONSTANTS = new HashMap<String, ProcessStatusType>();

	static {
		for (final ProcessStatusType statusType : values()) {
			CONSTANTS.put(statusType.getStatus(), statusType);
		}
		// outcome values mapped onto process statuses
		CONSTANTS.put("SUCCESSFUL", COMPLETED);
		CONSTANTS.put("FAILED", FAULTED);
	}

	/**
	 * Input is upper-cased before lookup, so "completed" gives COMPLETED. Null or unknown text
	 * returns null instead of throwing, so callers must check the result. Every call writes a
	 * debug line with the input and the result.
	 */
	public static ProcessStatusType fromStatus(String status) {
		ProcessStatusType statusType = null;
		if(status !=null){
			statusType = CONSTANTS.get(status.toUpperCase());
		}
		Report.debug("valvoza", "Status : "+status + " ,StatusType : "+statusType,null);

		return statusType;
		
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172756 $";
	}
}
