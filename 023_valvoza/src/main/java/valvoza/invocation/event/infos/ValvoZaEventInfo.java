/*
 * Mutable holder for one process automation event: its ID, JSON payload, source type, status text
 * and creation date, with plain getters and setters and no validation.
 */
package valvoza.invocation.event.infos;

import java.util.Date;

import javax.json.JsonObject;

import valvoza.enums.ValvoZaSourceType;

/**
 * Information about a process automation event.
 * 
 */
public class ValvoZaEventInfo {

	
	private String eventID;
	private JsonObject eventPayload;
	private ValvoZaSourceType source;
	/**
	 * Status is free text here, unlike the typed ProcessStatusType in ValvoZaStatusInfo.
	 */
	private String status;
	private Date createdDate;

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public JsonObject getEventPayload() {
		return eventPayload;
	}

	public void setEventPayload(JsonObject eventPayload) {
		this.eventPayload = eventPayload;
	}

	public ValvoZaSourceType getSource() {
		return source;
	}

	public void setSource(ValvoZaSourceType source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public String toString() {
		// Includes the whole JSON payload, so the string grows with the payload size; fields left
		// unset print as null.
		return "EventInfo [eventID=" + getEventID() + ", eventPayload=" + eventPayload + ", source=" + source + ", status=" + status + ", createdDate=" + createdDate + "]";
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
	}

}
