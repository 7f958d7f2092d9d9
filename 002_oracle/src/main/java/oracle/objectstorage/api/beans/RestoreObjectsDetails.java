/*
 * Holds the arguments of a restore request (an object name, a duration in hours and an optional
 * version id) and turns them into the JSON request body through buildRestoreObjectsDetails.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * This class holds information related to RestoreObjectsDetails
 */

public class RestoreObjectsDetails {

	private String objectName;
	private int hours;
	private String versionId;
	
	public RestoreObjectsDetails(String objectName, int hours) {
		this.objectName = objectName;
		this.hours = hours;
	}

	/**
	 * Same as the two-argument form, but it also ties the restore to one object version.
	 */
	public RestoreObjectsDetails(String objectName, int hours, String versionId) {
		this.objectName = objectName;
		this.hours = hours;
		this.versionId = versionId;
	}
	
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	
	public int getHours(){
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public String getVersionId() {
		return versionId;
	}
	
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	
	/**
	 * This function builds the request body required to send the RestoreObjects API
	 * @return JsonObject
	 */
	public JsonObject buildRestoreObjectsDetails() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("objectName", objectName);
		builder.add("hours",hours);
		// versionId is added only when set, so a two-argument instance yields just objectName and
		// hours; objectName is always added, and a JSON-P builder rejects a null value with
		// NullPointerException.
		if(getVersionId() != null) {
			builder.add("versionId",getVersionId());
		}
		return builder.build();
	}
	
}
