/*
 * Maps provider name strings to the provider enum, with OPA as the only constant. A static map
 * keyed by each constant's lowercased name is filled once when the class loads. fromProviderName
 * resolves a name through that map or throws.
 */
package valvoza.enums;

import java.util.HashMap;
import java.util.Map;

import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;

/**
 * Supported Process Automation Providers.
 * Oracle Process Automation - OPA
 * 
 */
public enum ValvoZaProviderType {

	OPA("opa");

	private String providerName;

	ValvoZaProviderType(final String providerName) {
		this.providerName = providerName;
	}

	public String getProviderName() {
		return this.providerName;
	}

	private static final Map<String, ValvoZaProviderType> CONSTANTS = new HashMap<String, ValvoZaProviderType>();

	static {
		for (final ValvoZaProviderType workflowProviderType : values()) {
			// Keys are lowercased here but lookups are not, so a name must already be lowercase to
			// match.
			CONSTANTS.put(workflowProviderType.providerName.toLowerCase(), workflowProviderType);
		}
	}

	/**
	 * Exact-key lookup: "opa" resolves to OPA, while "OPA" or null throws with code 1001.
	 */
	public static ValvoZaProviderType fromProviderName(String name) {
		if (CONSTANTS.containsKey(name)) {
			return CONSTANTS.get(name);
		}

		throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_PROVIDER_NOT_FOUND_ERROR_MSGID, " ", "csPAProviderNotFound", new Object[0]);
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
	}
}
