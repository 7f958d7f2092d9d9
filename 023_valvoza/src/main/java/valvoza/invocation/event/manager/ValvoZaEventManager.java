/*
 * Stores process automation events and their invocation results through named workspace queries.
 * An event goes into a queue table as a row with a generated ID, status NEW, a source and a JSON
 * payload built from the caller's map. A background reader fetches the oldest batch, parses each
 * payload back into a JsonObject, and deletes the row by event ID once it has been processed.
 * Invocation results go into a separate info table, keyed by event ID and process instance ID,
 * which the lookup, tracking and status-update methods read or change. Every operation except the
 * insert gets the system workspace itself; the insert uses the workspace it is given.
 */
package valvoza.invocation.event.manager;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.jdbc.JdbcResultSet;

import java.io.StringReader;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.spi.JsonProvider;

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.enums.ValvoZaSourceType;
import valvoza.enums.ProcessStatusType;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.invocation.event.infos.ValvoZaEventInfo;
import valvoza.invocation.event.infos.ValvoZaStatusInfo;
import valvoza.provider.util.JSONUtil;
import valvoza.utils.PADBUtils;
import valvoza.utils.PAStringUtils;

public class ValvoZaEventManager {

	/**
	 * Queues one event and returns its generated ID, which can later be passed to
	 * getProcessStatusInfoByEventID. The caller's map is changed: dSource is removed from it, and
	 * each other entry whose key and value are both non-null goes into the JSON payload.
	 */
	public static String insertEventIntoQueue(Workspace ws, Map<String, String> eventDetailMap) throws DataException, ValvoZaServiceException {
			// A missing dSource fails before any binder is filled or any query runs, so no partial
			// row is written.
			if(!eventDetailMap.containsKey("dSource")) {
				throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_EVENT_SOURCE_NOT_FOUND, " ",
						"csPAEventSourceNotSpecified", new Object[] {});

			}
			
			String currentDate = LocaleUtils.formatODBC(new Date());
			DataBinder binder = new DataBinder();

			String eventID = StringUtils.createGUIDEx(32, 0, "");
			binder.putLocal("dEventID", eventID);
			
			binder.putLocal("dStatus", "NEW");
			binder.putLocal("dCreateDate", currentDate);
			
			// This test always passes after the check above. The value is moved out of the map so
			// that the source is stored in its own column and does not also appear inside the
			// payload.
			if(eventDetailMap.containsKey("dSource")) {
				binder.putLocal("dSource", eventDetailMap.get("dSource"));
				eventDetailMap.remove("dSource");
			}
			
			JsonProvider jsonProvider = JSONUtil.getJsonProvider();
			JsonObjectBuilder eventPayloadBuilder = jsonProvider.createObjectBuilder();
			// Entries with a null key or value are skipped because JsonObjectBuilder.add rejects
			// nulls. For example, {dID=12, dpName=null} gives the payload {"dID":"12"}. Every
			// value is added as a JSON string, which is why readers call getString on payload
			// fields.
			for (Map.Entry<String, String> entry : eventDetailMap.entrySet()) {
		        if(entry.getKey() == null || entry.getValue() == null)
		        	continue;

		        eventPayloadBuilder.add(entry.getKey(), entry.getValue());
		    }
			
			binder.putLocal("dEventPayload", eventPayloadBuilder.build().toString());
						
			Report.debug("valvoza", "Binder values for executing IValvoZaQ : " + binder, null);
			ws.execute("IValvoZaQ", binder);

			return eventID;
	}

	/**
	 * Returns up to the configured fetch limit (default "5") of the oldest queued events. This
	 * method changes no rows, so each event stays queued until deleteEntryFromQueue removes it.
	 * Any exception is logged and swallowed, including one from a malformed payload. The caller
	 * then gets the events read before the failure, possibly none.
	 */
	public static List<ValvoZaEventInfo> getEventToProcessFromQueue() throws DataException{
		List<ValvoZaEventInfo> eventsInfo = new ArrayList<ValvoZaEventInfo>();
		Workspace ws = null;

		try {
			ws = PADBUtils.getSystemWorkspace();
			DataBinder binder = new DataBinder();
			String dLimit = ConfigurationManager.getPersistentPropertiesManager().getString("process.background.queue.fetch.limit", "5");
			binder.putLocal("dLimit", dLimit);
			
			// The cast to JdbcResultSet is needed to reach m_resultSet, which is used for the CLOB
			// column below.
			JdbcResultSet rset = (JdbcResultSet) ws.createResultSet("QOldestValvoZaQ", binder);
			if (null != rset && !rset.isEmpty()) {
				
				rset.first();
				while(rset.isRowPresent()) {
					ValvoZaEventInfo eventInfo = new ValvoZaEventInfo();
					eventInfo.setEventID(rset.getStringValueByName("dEventID"));
										
					// The payload is read as a CLOB from the underlying JDBC result set.
					// getSubString positions start at 1, so (1, length) takes the whole text, with
					// the length narrowed to int.
					Clob eventPayloadClob = rset.m_resultSet.getClob("dEventPayload");
					String eventPayload = eventPayloadClob.getSubString(1, (int)eventPayloadClob.length());

				    // getJsonObject throws if the text is not a JSON object. That exception lands
				    // in the catch below and ends the read of the whole batch.
				    eventInfo.setEventPayload(getJsonObject(eventPayload));
					eventInfo.setSource(ValvoZaSourceType.fromSourceId(rset.getStringValueByName("dSource")));
					eventInfo.setStatus(rset.getStringValueByName("dStatus"));
					eventInfo.setCreatedDate(rset.getDateValueByName("dCreateDate"));
					
					Report.debug("valvoza", "Event Details of the fetched entry : "+eventInfo, null);
					
					eventsInfo.add(eventInfo);
					rset.next();
				}		
			}
			Report.debug("valvoza", "Fetched "+eventsInfo.size()+" entries from the ValvoZaQ", null);
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while reading the entry from the queue", e);
		}
		
		return eventsInfo;
	}

	/**
	 * Looks only at the first returned row and compares its instance ID without regard to case.
	 * Any exception is logged and then rethrown to the caller.
	 */
	public static boolean isProcessTracked(String processInstanceID) throws DataException {
		Workspace ws = null;
		boolean isEntryPresent = false;
		try {
			ws = PADBUtils.getSystemWorkspace();
			DataBinder binder = new DataBinder();
			binder.putLocal("dPrInstanceID", processInstanceID);

			JdbcResultSet rset = (JdbcResultSet) ws.createResultSet("QValvoZaInfo", binder);
			if (null != rset && !rset.isEmpty()) {
				rset.first();
				if (rset.isRowPresent()) {
					String fetchedProcessInstanceID = rset.getStringValueByName("dPrInstanceID");
					if(fetchedProcessInstanceID != null && fetchedProcessInstanceID.equalsIgnoreCase(processInstanceID)) {
						isEntryPresent = true;
					}
					Report.debug("valvoza", "Details of the fetched process instance : " +fetchedProcessInstanceID, null);
				}		
			}
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while reading the ValvoZaInfo table", e);
			throw e;
		}
		return isEntryPresent;		
	}

	/**
	 * Sets the status, outcome and last-modified time on the tracked row for the instance ID. A
	 * null outcome is stored as an empty string.
	 */
	public static void updateProcessState(String processInstanceID, ProcessStatusType statusType, String outcome) throws DataException {
		Workspace ws = null;		
		try {
			ws = PADBUtils.getSystemWorkspace();
			DataBinder binder = new DataBinder();
			binder.putLocal("dStatus", statusType.getStatus());
			binder.putLocal("dOutcome", outcome != null ? outcome : "");
			binder.putLocalDate("dLastModifiedDate", new Date());
			binder.putLocal("dPrInstanceID", processInstanceID);
			ws.execute("UProcessStateAndOutcome", binder);
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while updating the tracked process entries", e);
			throw e;
		}
	}

	/**
	 * Returns instance IDs in the order the query yields them, with the row limit taken from
	 * getTasksToRead (default "25"). An empty result gives an empty list, not null.
	 */
	public static List<String> getProcessIDsToTrack() throws DataException {
		List<String> retval = new LinkedList<String>();
		Workspace ws = null;

		try {
			ws = PADBUtils.getSystemWorkspace();
			DataBinder binder = new DataBinder();

			binder.putLocal("dLimit", getTasksToRead());
			JdbcResultSet rset = (JdbcResultSet) ws.createResultSet("QOldestActiveProcessInstanceIDsToTrack",binder);
			if (null != rset && !rset.isEmpty()) {
				rset.first();
				while (rset.isRowPresent()) {
					retval.add(rset.getStringValueByName("dPrInstanceID"));
					rset.next();
				}
			}
			Report.debug("valvoza", "Fetched "+retval.size()+" entries for tracking", null);
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while reading the process entries to track", e);
			throw e;
		}

		return retval;
	}

	/**
	 * Returns null when no row matches the event ID; otherwise it maps the first row. The dID
	 * column goes to setDocID and the dDocID column goes to setdDocID.
	 */
	public static ValvoZaStatusInfo getProcessStatusInfoByEventID(String eventID) throws DataException {
		ValvoZaStatusInfo retval = null;
		Workspace ws = null;

		try {
			ws = PADBUtils.getSystemWorkspace();
			DataBinder binder = new DataBinder();
			binder.putLocal("dEventID", eventID);
			JdbcResultSet rset = (JdbcResultSet) ws.createResultSet("QProcessStatusByEventID", binder);
			if (null != rset && !rset.isEmpty()) {
				rset.first();
				if (rset.isRowPresent()) {
					retval = new ValvoZaStatusInfo();		
										
					retval.setEventID(rset.getStringValueByName("dEventID"));
					retval.setPRID(rset.getStringValueByName("dPrID"));
					retval.setDocID(rset.getStringValueByName("dID"));
					retval.setdDocID(rset.getStringValueByName("dDocID"));
					retval.setProcessInstanceID(rset.getStringValueByName("dPrInstanceID"));
					retval.setStatus(ProcessStatusType.fromStatus(rset.getStringValueByName("dStatus")));
					retval.setOutcome(rset.getStringValueByName("dOutcome"));
					retval.setCreatedDate(rset.getDateValueByName("dCreateDate"));
					retval.setLastModifiedDate(rset.getDateValueByName("dLastModifiedDate"));
					
					Report.debug("valvoza", "Process status info of the fetched entry : " +retval, null);
				}		
			}
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while reading the process entries to track", e);
			throw e;
		}

		return retval;
	}

	/**
	 * The query depends on whether dDocId is empty. With ("123", "") only dID is bound and
	 * QProcessInstanceIDByDID runs. With a non-empty dDocId both values are bound and the combined
	 * query runs. The result is the first row's instance ID, or null.
	 */
	public static String getPrInstanceIDByDocumentIdentifiers(String dID, String dDocId) throws DataException {
		String retval = null;
		Workspace ws = null;

		try {
			ws = PADBUtils.getSystemWorkspace();
			DataBinder binder = new DataBinder();
			binder.putLocal("dID", dID);
			
			JdbcResultSet rset = null;
			
			if(PAStringUtils.isEmpty(dDocId)) {
				rset = (JdbcResultSet) ws.createResultSet("QProcessInstanceIDByDID", binder);
			} else {
				binder.putLocal("dDocID", dDocId);
				rset = (JdbcResultSet) ws.createResultSet("QProcessInstanceIDByDIDAndDDocID", binder);
			}
			
			if (null != rset && !rset.isEmpty()) {
				rset.first();
				if (rset.isRowPresent()) {

					retval = rset.getStringValueByName("dPrInstanceID");
					
					Report.debug("valvoza", "Process Instance ID of the fetched entry : " +retval, null);
				}		
			}
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while fetching process Instance ID", e);
			throw e;
		}

		return retval;
	}

	/**
	 * Gives the tracking batch size as a configured string, "25" when unset.
	 */
	private static String getTasksToRead() {
		return ConfigurationManager.getPersistentPropertiesManager().getString("process.background.track.batch.limit.per.job", "25");
	}

	/**
	 * Unlike the reader methods, this one has no catch, so a DataException goes straight to the
	 * caller.
	 */
	public static void deleteEntryFromQueue(String eventID) throws DataException {
		Workspace ws = PADBUtils.getSystemWorkspace();
		DataBinder binder = new DataBinder();
		binder.putLocal("dEventID", eventID);
		ws.execute("DValvoZaQ", binder);
		Report.debug("valvoza", "Deleted entry from ValvoZaQ with eventID : " +eventID, null);
	}
	
	/**
	 * Each non-null map entry becomes a binder local, so the map keys must be the column names the
	 * insert query expects. Both dates are set afterwards from one timestamp, which replaces any
	 * map entries with the same names.
	 */
	public static void insertProcessInvocationStatusInfo(Map<String, String> statusInfoMap) throws DataException {
		Workspace ws = PADBUtils.getSystemWorkspace();
		String currentDate = LocaleUtils.formatODBC(new Date());
		DataBinder binder = new DataBinder();

		for (Map.Entry<String, String> entry : statusInfoMap.entrySet()) {
	        if(entry.getKey() == null || entry.getValue() == null)
	        	continue;
	        binder.putLocal(entry.getKey(), entry.getValue());
	    }
		binder.putLocal("dCreateDate", currentDate);
		binder.putLocal("dLastModifiedDate", currentDate);
		
		Report.debug("valvoza", "Binder values for executing IValvoZaInfo : " + binder, null);
		ws.execute("IValvoZaInfo", binder);
	} 
	
	/**
	 * Parses text that must hold a JSON object; arrays and malformed text fail at readObject. The
	 * failure is logged and rethrown as a ValvoZaServiceException with code 1002.
	 */
	private static JsonObject getJsonObject(String jsonString) {
		JsonObject jsonObject = null;
		try {
			JsonProvider jsonProvider = JSONUtil.getJsonProvider();
			JsonReader jsonReader = jsonProvider.createReader(new StringReader(jsonString));
			jsonObject = jsonReader.readObject();
			jsonReader.close();
		} catch (Exception e) {
			Report.error("valvoza", "Exception while processing the json string", e);
			throw new ValvoZaServiceException(e, ValvoZaErrorCode.JSON_EXCEPTION_MSGID, e.getMessage(),
					"csPAJsonResponseProcessingError", new Object[] {});
		}		
		return jsonObject;
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
	}
}
