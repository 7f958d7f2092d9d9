/*
 * Maps the string ids of event sources to CHECKIN ("1") and WORKFLOW ("2") through a static map
 * built once from values(), and throws when an id has no match.
 */
package valvoza.enums;

import java.util.HashMap;
import java.util.Map;

import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;

/**
 * Supported event sources.
 */
public enum ValvoZaSourceType {

	CHECKIN("1"), WORKFLOW("2");

	private String id;

	ValvoZaSourceType(final String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	private static final Map<String, ValvoZaSourceType> CONSTANTS = new HashMap<String, ValvoZaSourceType>();

	static {
		for (final ValvoZaSourceType source : values()) {
			CONSTANTS.put(source.getId(), source);
		}
	}

	/**
	 * Lookup is by exact string, so "1" gives CHECKIN, while " 1", "01" or null throw an exception
	 * carrying code 1010 and a one-space response body.
	 */
	public static ValvoZaSourceType fromSourceId(String id) {
		if (CONSTANTS.containsKey(id)) {
			return CONSTANTS.get(id);
		}

		throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_EVENT_SOURCE_NOT_FOUND, " ", "csPAEventSourceNotFoundMessage", new Object[0]);
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
	}
}
