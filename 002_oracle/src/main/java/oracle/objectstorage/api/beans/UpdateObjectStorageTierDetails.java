/*
 * Holds the object name, target storage tier and optional version id for a tier change, and
 * serialises them into the JSON request body in buildUpdateObjectStorageTierDetails; the setters
 * may change any field before the body is built.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * This class lets users set/get the objectName, storageTier and VersionId
 *
 */
public class UpdateObjectStorageTierDetails {

	private String objectName;
	private String storageTier;
	private String versionId;
	
	public UpdateObjectStorageTierDetails(String objectName, String storageTier) {
		this.objectName = objectName;
		this.storageTier = storageTier;
	}
	
	public UpdateObjectStorageTierDetails(String objectName, String storageTier, String versionId) {
		this.objectName = objectName;
		this.storageTier = storageTier;
		this.versionId = versionId;
	}
	
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public String getStorageTier() {
		return storageTier;
	}

	public void setStorageTier(String storageTier) {
		this.storageTier = storageTier;
	}

	public String getVersionId() {
		return versionId;
	}
	
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	
	/**
	 * This function builds the request body required to send the UpdateObjectStorageTier API
	 * @return JsonObject
	 */
	public JsonObject buildUpdateObjectStorageTierDetails() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		// Both fields are read through the getters and always written as JSON strings; a null name
		// or tier makes the JSON-P builder throw NullPointerException.
		builder.add("objectName", getObjectName());
		builder.add("storageTier",getStorageTier());
		// Leaving versionId unset omits the key, e.g. ("a.txt","Archive") builds
		// {"objectName":"a.txt","storageTier":"Archive"}.
		if(getVersionId() != null) {
			builder.add("versionId",getVersionId());
		}
		return builder.build();
	}
	
}
