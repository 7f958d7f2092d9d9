/*
 * Mutable holder that ties an event ID to document identifiers, a process instance ID, a typed
 * status, a free-text outcome, and creation and modification dates. Getters and setters only pass
 * references through, with no validation or defaults.
 */
package valvoza.invocation.event.infos;

import java.util.Date;

import valvoza.enums.ProcessStatusType;

/**
 * Status information of a process automation event.
 * 
 */
public class ValvoZaStatusInfo {

	private String eventID;
	private String PRID;
	private String docID;
	private String dDocID;
	private String processInstanceID;
	/**
	 * Null until set, and ProcessStatusType.fromStatus also returns null for unrecognized text, so
	 * readers should not assume a value.
	 */
	private ProcessStatusType status;
	private String outcome;
	private Date createdDate;
	private Date lastModifiedDate;

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public String getPRID() {
		return PRID;
	}

	public void setPRID(String PRID) {
		this.PRID = PRID;
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	/**
	 * Accessor names keep the field's lowercase d prefix, as getdDocID rather than getDDocID.
	 */
	public String getdDocID() {
		return dDocID;
	}

	public void setdDocID(String dDocID) {
		this.dDocID = dDocID;
	}

	public String getProcessInstanceID() {
		return processInstanceID;
	}

	public void setProcessInstanceID(String processInstanceID) {
		this.processInstanceID = processInstanceID;
	}

	public ProcessStatusType getStatus() {
		return status;
	}

	public void setStatus(ProcessStatusType status) {
		this.status = status;
	}

	public String getOutcome() {
		return outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	/**
	 * The Date passed in is stored as is, so later changes to that object show through
	 * getLastModifiedDate.
	 */
	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
	}

}
