/*
 * Empties the event queue by turning each queued event into a process invocation.
 * processEventsFromQueue fetches a batch and checks admin credentials once. It then runs
 * processEvent on each event, either in the calling thread or on a fixed pool sized by the smaller
 * of the batch size and the configured thread count. processEvent finds the registered process
 * through the payload's dPrID or, if that is absent, its dpName as a profile trigger. It maps
 * document metadata into a dataObject, submits it to the provider, records the outcome in the info
 * table, and then deletes the queue row. Failures in invocation, status recording and deletion are
 * logged, not propagated.
 */
package valvoza.invocation.request;

import zendatra.common.Report;
import zendatra.data.DataException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.spi.JsonProvider;

import org.apache.http.HttpStatus;

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.enums.ProcessStatusType;
import valvoza.invocation.event.infos.ValvoZaEventInfo;
import valvoza.invocation.event.manager.ValvoZaEventManager;
import valvoza.invocation.request.util.ValvoZaRequestUtil;
import valvoza.metadata.utils.MetadataServiceUtils;
import valvoza.processregistry.enums.TriggerType;
import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.info.TriggerAttributeInfo;
import valvoza.processregistry.manager.ProcessRegistryManager;
import valvoza.provider.ValvoZaProvider;
import valvoza.provider.ValvoZaProviderFactory;
import valvoza.provider.infos.response.ProcessInstanceResponseInfo;
import valvoza.provider.util.JSONUtil;
import valvoza.utils.PADBUtils;

public class ValvoZaRequestProcessor {

	/**
	 * An empty batch returns at once and skips the credential check. For example, 3 events with a
	 * thread count of 5 run in parallel on a pool of 3, while 1 event, or a thread count of 0 or
	 * 1, runs in sequence.
	 */
	public static void processEventsFromQueue() throws DataException{
		
		List<ValvoZaEventInfo> eventsInfo = ValvoZaEventManager.getEventToProcessFromQueue();
		
		if(!eventsInfo.isEmpty()) {
			ValvoZaRequestUtil.ensureAdminCredentials();
			
			int threadCount = ConfigurationManager.getPersistentPropertiesManager().getInteger("process.background.queue.process.thread.count", 5);
			
			if(eventsInfo.size() == 1 || threadCount <= 1) {
				Report.debug("valvoza", "Proceeding to process events in sequence.", null);
				processEventsInSequence(eventsInfo);
			} else {
				Report.debug("valvoza", "Proceeding to process events in parallel.", null);
				processEventsInParallel(eventsInfo);
			}
		}
	}

	/**
	 * A DataException from processEvent ends the loop. That event and all later ones stay in the
	 * queue, because deletion only happens at the end of processEvent.
	 */
	private static void processEventsInSequence(List<ValvoZaEventInfo> eventsInfo) throws DataException {
		for (final ValvoZaEventInfo eventInfo : eventsInfo) {
			ProcessInstanceResponseInfo processInstanceResponseInfo = processEvent(eventInfo);
			Report.debug("valvoza", "Event processed in sequence. ProcessInstanceResponseInfo - "+processInstanceResponseInfo, null);
		}
	}

	private static void processEventsInParallel(List<ValvoZaEventInfo> eventsInfo) {
		ExecutorService executor = null;
		try {
			// Use a configuration-based limit for the thread pool size.
			final int threadCount = ConfigurationManager.getPersistentPropertiesManager().getInteger("process.background.queue.process.thread.count", 5);

			// The pool never has more threads than there are events, so no thread sits idle. A new
			// pool is built for each batch.
			executor = Executors.newFixedThreadPool(Math.min(eventsInfo.size(), threadCount), new ProcessInvocationThreadFactory());

			CompletionService<ProcessInstanceResponseInfo> completionService = new ExecutorCompletionService<>(executor);
			Map<Future<ProcessInstanceResponseInfo>, ValvoZaEventInfo> submittedEvents = new HashMap<>();
			
			for (final ValvoZaEventInfo eventInfo : eventsInfo) {
				Future<ProcessInstanceResponseInfo> submitted = completionService.submit(() -> {
					// Each task processes a single event and releases the system
					// workspace connection of its thread when done.
					ProcessInstanceResponseInfo pIRI = null;
					// The finally block also runs when processEvent throws. That exception then
					// reaches future.get below as an ExecutionException.
					try {
						pIRI = processEvent(eventInfo);
					} finally {
						PADBUtils.releaseConnection(PADBUtils.getSystemWorkspace());
					}
					return pIRI;
				});
				submittedEvents.put(submitted, eventInfo);
				Report.debug("valvoza", "Submitted task for event ID : " + eventInfo.getEventID(), null);
			}

			// Wait for all tasks to complete and log their results.
			for (int i = 0; i < eventsInfo.size(); i++) {
				ProcessInstanceResponseInfo processInstanceResponseInfo = null;
				try {
					// One take is made for each submitted task, so the loop returns only after
					// every task has finished or failed, or the wait is interrupted.
					Future<ProcessInstanceResponseInfo> future = completionService.take();
					processInstanceResponseInfo = future.get();
					Report.debug("valvoza", "Event processed in parallel. Processed event ID : "+submittedEvents.get(future).getEventID()+", ProcessInstanceResponseInfo - "+processInstanceResponseInfo, null);
				} catch (InterruptedException e) {
					Report.error("valvoza", "Thread was interrupted while waiting for process invocation to complete.", e);
					Thread.currentThread().interrupt();
					break;
				} catch (ExecutionException e) {
					Report.error("valvoza", "Exception occurred while executing task of an event.", e);
				}
			}
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while processing the events.", e);
		} finally {
			if (executor != null) {
				// The pool is shut down after every batch, so its threads do not outlive the call.
				executor.shutdown();
			}
		}
	}
	
	/**
	 * A payload dPrID takes priority over dpName. The process is invoked only when a registration
	 * is found and the mapping is not null. In every other case the event is deleted without a
	 * status row. A DataException from the metadata mapping escapes before deletion, so the event
	 * stays queued.
	 */
	private static ProcessInstanceResponseInfo processEvent(ValvoZaEventInfo eventInfo) throws DataException {
		JsonObject eventPayload = eventInfo.getEventPayload();
		
		JsonObject processInvocationPayload = null;
		ProcessRegistrationInfo processRegistrationInfo = null;
		ProcessInstanceResponseInfo processInstanceResponseInfo = null;
		
		if(eventPayload != null && eventPayload.containsKey("dID")) {
			String dID = eventPayload.getString("dID");
			if(eventPayload.containsKey("dPrID")) {
				String dPrID = eventPayload.getString("dPrID");
				processRegistrationInfo = ProcessRegistryManager.getInstance().getProcess(dPrID);
			} else if(eventPayload.containsKey("dpName")) {
				String dpName = eventPayload.getString("dpName");
				processRegistrationInfo = getProcessInfo(dpName);
			}
			
			if(processRegistrationInfo != null) {
				Map<String, String> payloadMap = getMappingInfo(processRegistrationInfo.getPRID(), dID, eventPayload);

				if(payloadMap != null) {
					processInvocationPayload = getProcessInvocationPayload(processRegistrationInfo, payloadMap);
				}
			}
		}
		
		if(processRegistrationInfo != null && eventPayload != null && processInvocationPayload != null) {
			processInstanceResponseInfo = invokeValvoZaProcess(processInvocationPayload);	
			persistStatusInfo(processRegistrationInfo, eventInfo, processInstanceResponseInfo);

		}
		
		// Delete processed event from the queue.
		deleteProcessedQueueEntry(eventInfo);
		return processInstanceResponseInfo;
	}
	
	/**
	 * The dID argument is reread from the payload. An empty mapping result is only logged, so the
	 * process still runs with an empty dataObject.
	 */
	private static Map<String, String> getMappingInfo(String prID, String dID, JsonObject eventPayload) throws DataException {
		Map<String, String> payloadMap = new HashMap<String, String>();
		dID = eventPayload.getString("dID");
		payloadMap = MetadataServiceUtils.getMetadataPayloadMappedValues(prID, dID, eventPayload);
		
		if(payloadMap.isEmpty()) {
			Report.info("valvoza", "Got empty payload for the process.Either payload mapping is not provided or interface is indeed empty. Proceeding with invoking the process with empty payload.", null);
		}
		return payloadMap;
	}
	
	/**
	 * Looks up the registration whose PROFILE trigger matches the given profile name. The result
	 * may be null, in which case the event is not invoked.
	 */
	private static ProcessRegistrationInfo getProcessInfo(String dpName) {
		TriggerAttributeInfo triggerAttributeInfo = new TriggerAttributeInfo(TriggerType.PROFILE,dpName);
		return ProcessRegistryManager.getInstance().getProcessForTriggerAttribute(triggerAttributeInfo);
	}
	
	/**
	 * Builds {"params":{"applicationName":…,"processName":…},"dataObject":{…mapped values…}},
	 * leaving out mapping entries that have a null key or value.
	 */
	private static JsonObject getProcessInvocationPayload(ProcessRegistrationInfo processRegistrationInfo, Map<String, String> payloadMap) {
		JsonProvider jsonProvider = JSONUtil.getJsonProvider();
		JsonObjectBuilder builder = jsonProvider.createObjectBuilder();
		
		JsonObjectBuilder paramBuilder = jsonProvider.createObjectBuilder();
		populateProcessInfoPayload(processRegistrationInfo, paramBuilder);
		builder.add("params", paramBuilder);
		
		JsonObjectBuilder dataObjectBuilder = jsonProvider.createObjectBuilder();
		for (Map.Entry<String, String> entry : payloadMap.entrySet()) {
	        if(entry.getKey() == null || entry.getValue() == null)
	        	continue;

	        dataObjectBuilder.add(entry.getKey(), entry.getValue());
	    }
		builder.add("dataObject", dataObjectBuilder);
		
		return builder.build();
	}
	
	private static void populateProcessInfoPayload(ProcessRegistrationInfo processRegistrationInfo, JsonObjectBuilder builder) {
		builder.add("applicationName", processRegistrationInfo.getApplicationName());
		builder.add("processName", processRegistrationInfo.getProcessName());
	}

	/**
	 * A response code of 201 records status NEW with the returned instance ID. Any other code, or
	 * no response at all, records FAULTED with the instance ID "-1"; for example, code 500 gives
	 * FAULTED and "-1". A dDocID or dID missing from the payload is stored as an empty string.
	 * Insert failures are logged only, and the queue row is still deleted.
	 */
	private static void persistStatusInfo(ProcessRegistrationInfo processRegistrationInfo,
										  ValvoZaEventInfo eventInfo,
										  ProcessInstanceResponseInfo processInstanceResponseInfo) {
		
		JsonObject eventPayload = eventInfo.getEventPayload();
		Map<String, String> statusInfoMap = new HashMap<String, String>();
		statusInfoMap.put("dEventID", eventInfo.getEventID());
		statusInfoMap.put("dPrID", processRegistrationInfo.getPRID());
		statusInfoMap.put("dDocID", eventPayload.getString("dDocID", ""));
		statusInfoMap.put("dID", eventPayload.getString("dID", ""));
		if (processInstanceResponseInfo != null) {
			statusInfoMap.put("dStatus",
					processInstanceResponseInfo.getResponseCode() == HttpStatus.SC_CREATED 
					? ProcessStatusType.NEW.getStatus() 
					: ProcessStatusType.FAULTED.getStatus());
			statusInfoMap.put("dPrInstanceID",
					processInstanceResponseInfo.getResponseCode() == HttpStatus.SC_CREATED
							? processInstanceResponseInfo.getProcessInstanceId()
							: "-1");
		} else {
			statusInfoMap.put("dStatus", ProcessStatusType.FAULTED.getStatus());
			statusInfoMap.put("dPrInstanceID", "-1");
		}
		
		try {
			ValvoZaEventManager.insertProcessInvocationStatusInfo(statusInfoMap);
			Report.debug("valvoza", "Inserted an entry into the ValvoZaInfo table for eventId : "+eventInfo.getEventID(), null);
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred inserting entry into ValvoZaInfo.", e);
		}
	}

	private static void deleteProcessedQueueEntry(ValvoZaEventInfo eventInfo) {
		try {
			ValvoZaEventManager.deleteEntryFromQueue(eventInfo.getEventID());
			Report.debug("valvoza", "Deleted entry from the ValvoZaQ table for eventId : "+eventInfo.getEventID(), null);
		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while deleting entry in ValvoZaQ.", e);
		}
	}

	/**
	 * Any exception from the provider is logged and gives null. persistStatusInfo then records
	 * that null as FAULTED.
	 */
	private static ProcessInstanceResponseInfo invokeValvoZaProcess(JsonObject processInvocationPayload) {

		ProcessInstanceResponseInfo processInstanceResponseInfo = null;
		try {
			ValvoZaProvider valvoZaProvider = ValvoZaProviderFactory.getInstance();
			processInstanceResponseInfo = valvoZaProvider.submitItemToWorkflow(processInvocationPayload);

		} catch (Exception e) {
			Report.error("valvoza", "Exception occurred while invoking the process.", e);
		}
		return processInstanceResponseInfo;
	}

	// Custom ThreadFactory to give threads descriptive names.
	public static class ProcessInvocationThreadFactory implements ThreadFactory {
		/**
		 * Threads come from the default factory, and each one is renamed as it is created.
		 */
		private final ThreadFactory threadFactory = Executors.defaultThreadFactory();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = threadFactory.newThread(r);
			// For example, "pool-1-thread-1" becomes "pool-1-thread-1-process-invocation".
			t.setName(t.getName() + "-process-invocation");
			return t;
		}
	}
	
	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172756 $";
	}
}
