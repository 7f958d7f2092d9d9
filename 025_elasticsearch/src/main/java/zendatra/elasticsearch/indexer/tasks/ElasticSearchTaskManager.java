/*
 * Drives ElasticSearch tasks through the task REST API. prepareTask wraps a name and id,
 * waitForTaskCompletion polls getTaskInfo with growing sleeps until the task reports completion or
 * the server stops, and checkForAbort cancels the remote task when the indexer is aborted. The
 * manager has no fields: all state lives in the ElasticSearchTaskInfo passed in. An error HTTP
 * reply counts as completion, while other I/O failures become ServiceException. A successful
 * cancel always ends by throwing, so callers of waitForTaskCompletion see an abort as an
 * exception.
 */
package zendatra.elasticsearch.indexer.tasks;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataException;
import zendatra.elasticsearch.client.ElasticSearchConnectionClient;
import zendatra.indexer.IndexerState;
import zendatra.indexer.IndexerWorkObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.apache.http.HttpEntity;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;

/**
 * Elastic Search Task Manager. <tt>ElasticSearchTaskManager</tt> class provides
 * functionality to create task, check for task completion, task abort, fetch
 * task information etc.
 *
 */
public class ElasticSearchTaskManager {
	public ElasticSearchTaskManager() {
	}
	
	/**
	 * Prepare and return the task. <code>prepareTask</code> should be called for
	 * each new task.
	 * 
	 * @param name task name
	 * @param id task id
	 * @return ElasticSearchTaskInfo object
	 */
	public ElasticSearchTaskInfo prepareTask(String name, String id)
	{
		// No request is sent here, so every field except name and id stays at its default until
		// getTaskInfo runs.
		return new ElasticSearchTaskInfo(name, id);
	}

	/**
	 * Waits for the completion of the task. When task is not complete the way it
	 * wait is by increasing wait count and the wait time is (5000 * wait count) ms,
	 * at most 30000 ms.
	 * 
	 * @param task ElasticSearchTaskInfo object
	 * @param data IndexerWorkObject
	 * @return ElasticSearchTaskInfo object
	 * @throws ServiceException
	 */
	public ElasticSearchTaskInfo waitForTaskCompletion(ElasticSearchTaskInfo task, IndexerWorkObject data)
			throws ServiceException
	{
		int waitCount = 0;
		long sleepTime;
		// Polling once before the loop lets an already-finished task return without sleeping. It
		// also fills in cancellable before the first abort check.
		getTaskInfo(task);
		while (! task.isFinished() && ! SystemUtils.m_isServerStopped)
		{
			if(data != null)
			{
				// After a successful cancel, checkForAbort throws, and that exception leaves this
				// loop. The check is skipped entirely when data is null.
				checkForAbort(task, data);
			}
			try
			{
				waitCount++;
				// wait 5s longer on each pass, capped at 30s
				sleepTime = 5000 * waitCount < 30000 ? 5000 * waitCount : 30000L;
				SystemUtils.sleep(sleepTime);
				if(SystemUtils.m_verbose)
				{
					Report.trace("elasticsearchtask",
							"TaskCompletion wait count<" + waitCount + "> for : " + task.toString(), null);
				}
			} catch (Throwable ignore)
			{
				// Any Throwable from the sleep or the trace is logged and swallowed, so the loop
				// polls again instead of ending.
				Report.trace("elasticsearchtask", " Error while waiting for task completion. "
						+ "We wait for the task " + task.getName() + " to complete. Error -> " + ignore.getMessage(), null);
			}
			// task completion check
			getTaskInfo(task);
		}

		// Returns the same object that was passed in, now holding the last poll's values. If the
		// loop ended because the server stopped, isFinished can still be false.
		return task;
	}

	/**
	 * Updates tasks info and details. <code>getTaskInfo</code> fetches task info
	 * from ElasticSearch task api and update in ElasticSearchTaskInfo object.
	 * 
	 * @param task ElasticSearchTaskInfo object
	 * @throws ServiceException
	 */
	public void getTaskInfo(ElasticSearchTaskInfo task) throws ServiceException {
		Report.trace("elasticsearchtask", "Getting Task Info : " + task.toString(), null);
		try {
			// The path is "/_tasks/" plus the raw id, so id "n1:42" sends GET /_tasks/n1:42.
			Response response = ElasticSearchConnectionClient.performRequest("GET", "/_tasks/" + task.getId());

			HttpEntity entity = response.getEntity();
			JsonObject jsonObject;
			try (InputStream content = entity.getContent(); JsonReader jsonReader = Json.createReader(content))
			{
				jsonObject = jsonReader.readObject();
			}
			// Only "response" is null-checked below. The reply must contain "completed" and a
			// "task" object with "description" and "cancellable". The completed flag's JSON text
			// ("true" or "false") is converted with the current value as the fallback.
			JsonObject responseMap = jsonObject.getJsonObject("response");

			// get is completed info
			task.setFinished(StringUtils.convertToBool(jsonObject.get("completed").toString(),
					task.isFinished()));

			// get cancellable and description info
			JsonObject taskMap = jsonObject.getJsonObject("task");
			// cancellable is parsed the same way as completed, falling back to the value from the
			// previous poll.
			task.setDescription(taskMap.getJsonString("description").getString());
			task.setCancellable(StringUtils.convertToBool(taskMap.get("cancellable").toString(),
					task.isCancellable()));

			// get the task counts
			if(responseMap != null)
			{
				// Each counter is written only when its field is present. intValue keeps only the
				// low-order bits of a value outside int range.
				if(responseMap.getJsonNumber("total") != null)
				{
					task.setTotalDocs(responseMap.getJsonNumber("total").intValue());
				}
				if(responseMap.getJsonNumber("created") != null) {
					task.setCreatedDocs(responseMap.getJsonNumber("created").intValue());
				}
				if(responseMap.getJsonNumber("updated") != null)
				{
					task.setUpdatedDocs(responseMap.getJsonNumber("updated").intValue());
				}
				if(responseMap.getJsonNumber("deleted") != null)
				{
					task.setDeletedDocs(responseMap.getJsonNumber("deleted").intValue());
				}
				if(responseMap.getJsonNumber("version_conflicts") != null)
				{
					task.setVersionConflicts(responseMap.getJsonNumber("version_conflicts").intValue());
				}
				if(responseMap.getJsonNumber("noops") != null)
				{
					task.setNoops(responseMap.getJsonNumber("noops").intValue());
				}
				// timed_out is a JSON boolean, so it is looked up with get rather than
				// getJsonNumber.
				if(responseMap.get("timed_out") != null)
				{
					task.setTimedOut(StringUtils.convertToBool(responseMap.get("timed_out").toString(),
							task.isTimedOut()));
				}
			}
			if (Report.m_verbose)
			{
				Report.trace("elasticsearchtask", "Task Full Details : " + task.getFullDetails(), null);
			}
		} catch (ResponseException rex)
		{
            // sets the task to completed when an exception occurred.
            task.setFinished(true);
			// A ResponseException means the server answered with an error status, for example for
			// an unknown id. Because finished was set above, the wait loop ends at its next check
			// instead of failing.
			Report.trace("elasticsearchtask", "Task may not exist or might have got completed : " + task.getFullDetails(), null);
		} catch (IOException ioe) {
			// Any other I/O failure becomes a ServiceException carrying the message and task id,
			// which also ends waitForTaskCompletion.
			throw new ServiceException(LocaleUtils.encodeMessage(
					"csIndexerElasticSearchCanNotGetTaskInfo", ioe.getLocalizedMessage(), task.getId()));
		}
	}

	/**
	 * Determines if the procedure should be aborted. The procedure only aborts if
	 * task is cancellable and indexer is aborted.
	 * 
	 * @param task ElasticSearchTaskInfo object
	 * @param data IndexerWorkObject
	 * @throws ServiceException
	 */
	public synchronized void checkForAbort(ElasticSearchTaskInfo task, IndexerWorkObject data)
			throws ServiceException
	{
		// The method is synchronized on the manager instance, so concurrent abort checks through
		// one manager run one at a time.
		if (Report.m_verbose)
		{
			Report.trace("elasticsearch", "Is Abort -> " + data.m_isAbort 
					+ "; Is Task Cancellable -> " + task.isCancellable(), null);
		}
		// task is aborted and task is cancellable i.e. only stops tasks that are cancellable
		if (data.m_isAbort && task.isCancellable())
		{
			try
			{
				Report.trace("elasticsearchtask", "Cancelling Task : " + task.getDescription(), null);
				// The cancel reply is not inspected. Only an IOException counts as a failed
				// cancel.
				ElasticSearchConnectionClient.performRequest("POST", "/_tasks/"+task.getId()+"/_cancel");
			} 
			catch(IOException ioe)
			{
				Report.error("elasticsearch", "Error while cancelling task " + task.getName(), null);
				// When the cancel request fails, the method returns without touching indexer state
				// or throwing, so the caller keeps waiting on the task.
				return;
			}
			// Expects the work object to have an IndexerState cached under the key "IndexerState".
			IndexerState indexerState = (IndexerState) data.getCachedObject("IndexerState");
			Exception exception = null;
			try
			{
				if (indexerState.isRebuild())
				{
					data.clearRebuildFlags();
				}
			} 
			catch(DataException e)
			{
				exception = e;
			}
			// The move to "Finished" happens even when clearing the rebuild flags failed, so the
			// indexer is already finished when that error is reported.
			indexerState.doStateTransition("Finished");
			if (exception != null)
			{
				// Either branch throws. A cleanup failure wraps the DataException, and otherwise
				// code -65 carries a cancelled message stamped with the current date.
				throw new ServiceException("!csIndexerCancelCleanupError", exception);
			} 
			else
			{
				String msg = LocaleUtils.encodeMessage("csIndexerCancelled", null, new Date());
				throw new ServiceException(-65, msg);
			}
		}
	}

	/**
	 * Return information about idcVersionInfo
	 *
	 * @return  idcVersionInfo of this class for debugging purposes
	 * @param arg not used
	 */
	public static Object idcVersionInfo(Object arg)
	{
		// Ignores arg and always returns the same constant string.
		return "releaseInfo=dev,releaseRevision=$Rev: 170238 $";
	}

}   // end of class ElasticSearchTaskManager
