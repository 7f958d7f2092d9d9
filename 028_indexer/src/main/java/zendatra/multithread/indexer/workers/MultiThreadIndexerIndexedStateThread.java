/*
 * Finishes a job that has reached the Indexed state. It makes sure a shared file store provider
 * exists. Then, in one database transaction, it sends release or unrelease events to the file
 * store and applies the release-state updates that match the job's operation. On success the job
 * is marked Finished, document subjects are notified and, for collection IDs starting with "os" or
 * "es", the job row is removed; on failure it is marked Failed. processJob must call init before
 * releaseAndNotify, because notifyOfRelease reads the static provider.
 */
package zendatra.multithread.indexer.workers;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.Parameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.filestore.BaseFileStore;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.JaldeTroLoader;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.multithread.indexer.MultiThreadIndexerUtils;
import zendatra.multithread.indexer.MultiThreadIndexerWorkspaceUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;
import zendatra.server.SubjectManager;
import zendatra.shared.SharedObjects;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class represents a MultiThreadIndexer job in the Indexed State.
 */
public class MultiThreadIndexerIndexedStateThread extends MultiThreadIndexerStateThread
{
	/** File store provider */
	protected static volatile JaldeTro s_fileStore = null;
	/** Lock object for synchronized block */
	protected static final ReentrantLock s_lock = new ReentrantLock();


	/**
	 * Initialize the file store if needed.
	 * @throws ServiceException
	 * @throws DataException
	 */
	static void init() throws ServiceException, DataException
	{
		try
		{
			// Double-checked creation: the unlocked test avoids taking the lock once the provider
			// exists, and the test is repeated under s_lock because another thread may have
			// created it while this one waited.
			if (null == s_fileStore)
			{
				s_lock.lock();
				try
				{
					if (null == s_fileStore)
					{
						s_fileStore = JaldeTroLoader.initFileStore(new ExecutionContextAdaptor());
					}
				}
				finally
				{
					// Unlocking in finally keeps the lock from staying held when initFileStore
					// throws.
					s_lock.unlock();
				}
			}
		}
		catch (Exception e)
		{
			// The failure is logged and rethrown, so processJob stops before touching the
			// database; s_fileStore stays null and the next job tries again.
			Report.error("multithreadindexer", "Unable to initialize filestore provider.", e);
			throw e;
		}
	}

	/**
	 * Constructor
	 * @param job
	 */
	public MultiThreadIndexerIndexedStateThread(MultiThreadIndexerJob job)
	{
		super(job);
		m_state = "Indexed";
		// m_monitor is assigned by the superclass constructor, so it is already available for the
		// action lookup.
		m_action = m_monitor.getActionName(m_state);
	}

	/**
	 * Process a job in the indexed state
	 */
	@Override
	public void processJob() throws DataException, ServiceException
	{
		init();
		releaseAndNotify();
		// Temporary extraction files for this job ID are removed only when OIT text extraction is
		// enabled. This also runs after releaseAndNotify marked the job Failed, because that
		// method logs errors inside its transaction instead of throwing.
		if (MultiThreadIndexerUtils.m_isUseOITTextExtraction)
		{
			MultiThreadIndexerUtils.cleanupTempFiles(m_job.m_dJobID);
		}
	}

	/**
	 * Release the document by updating its status in the database and notifying subject manager
	 * @throws DataException
	 * @throws ServiceException
	 */
	protected void releaseAndNotify() throws DataException, ServiceException
	{
		DataBinder db = new DataBinder();
		db.putLocal("dID", m_job.m_dID);
		db.putLocal("TrimSingleSpace", "0");
		Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
		// The metadata row is copied into a DataResultSet, whose current row is later handed to
		// notifyOfRelease; if no row matches dID, nothing is updated and the job state is left
		// unchanged.
		ResultSet rset = ws.createResultSet("QdocIDMeta", db);
		DataResultSet drset = new DataResultSet();
		drset.copy(rset);
		if (drset.first())
		{
			String dReleaseState = drset.getStringValueByName("dReleaseState");
			String dIndexerState = drset.getStringValueByName("dIndexerState");
			String dRevClassID = drset.getStringValueByName("dRevClassID");
			String releaseDate = LocaleResources.m_odbcFormat.format(new Date());
			db.putLocal("newIndexerState", " ");
			db.putLocal("dIndexerState", dIndexerState);
			db.putLocal("dReleaseDate", releaseDate);
			db.putLocal("dRevClassID", dRevClassID);
			// inTrans records whether a rollback is still owed, and isError whether the job must
			// be marked Failed; both are read in the finally block.
			boolean inTrans = false;
			boolean isError = false;
			try
			{
				ws.beginTran();
				inTrans = true;
				// UrevClassesLockBydRevClassID runs first, so the notifications and updates below
				// run after it inside the same transaction, and an exception from notifyOfRelease
				// rolls everything back.
				ws.execute("UrevClassesLockBydRevClassID", db);
				notifyOfRelease(drset, m_job.m_dOperation);
				if ("delete".equals(m_job.m_dOperation) || "deleteOldRev".equals(m_job.m_dOperation))
				{
					ResultSet deleteRS = ws.createResultSet("MT-INDEXER-REMOVE-DELETED-FEEDER", db);
					DataResultSet deleteDRS = new DataResultSet();
					deleteDRS.copy(deleteRS);
					deleteRS.closeInternals();
					deleteDRS.first();
					// One group of four delete statements is queued per row of the feeder result,
					// each bound to that row's dID, and the whole batch is sent once after the
					// loop.
					while (deleteDRS.isRowPresent())
					{
						db.putLocal("dID", deleteDRS.getStringValueByName("dID"));
						ws.addBatch("INDEXER-REMOVE-DELETED-DOCUMENTS", db);
						ws.addBatch("DdocMeta", db);
						ws.addBatch("DrevClassesWithdIDCheckCount", db);
						ws.addBatch("MT-INDEXER-REMOVE-DELETED-REVISIONS", db);
						deleteDRS.next();
					}
					ws.executeBatch();
				}
				else
				{
					if ("expire".equals(m_job.m_dOperation))
					{
						// mark the document as expired in the database
						ws.execute("INDEXER-POST2-UPDATE-EXPIRED-TO-O", db);
					}
					else
					{
						ws.addBatch("UrevClassIndexedID", db);
						// Example: operation "create" with dReleaseState "N" keeps the plain
						// query, while operation "update", or any operation with dReleaseState
						// "Y", switches to the REBUILD variant.
						String query = "MT-INDEXER-POST0-UPDATE-Y-DONE-TO-RELEASED";
						if ("update".equals(m_job.m_dOperation))
						{
							query = "MT-INDEXER-POST0-UPDATE-Y-DONE-TO-RELEASED-REBUILD";
						}
						else if (dReleaseState != null && dReleaseState.equals("Y"))
						{
							query = "MT-INDEXER-POST0-UPDATE-Y-DONE-TO-RELEASED-REBUILD";
						}
						ws.addBatch(query, db);
						ws.addBatch("MT-INDEXER-POST1-UPDATE-TO-RELEASED-O", db);
						ws.executeBatch();
					}
				}
				// The job is marked Finished only after commit, and inTrans is cleared first. A
				// failure in markStateEx therefore does not roll back committed work, but it still
				// marks the job Failed.
				ws.commitTran();
				inTrans = false;
				// NOTE: this should be the end of the item's lifecycle
				m_monitor.markStateEx(m_job.m_dJobID, "Finished", false);
			}
			catch (Exception e)
			{
				isError = true;
				Report.error("multithreadindexer", "Unable to update indexed state for dID=" + m_job.m_dJobID, e);
				// Returning here skips the subject notifications and job deletion; the finally
				// block still rolls back the open transaction and marks the job Failed.
				return;
			}
			finally
			{
				if (inTrans)
				{
					ws.rollbackTran();
				}
				if (isError)
				{
					m_monitor.markState(m_job.m_dJobID, "Failed");
				}
			}
			// Reached only after a successful commit, so listeners on documents and
			// releaseddocuments hear of each released job once.
			SubjectManager.notifyChanged("documents");
			SubjectManager.notifyChanged("releaseddocuments");
			// Removing the job row is best effort: any exception is dropped because the job is
			// already Finished.
			try
			{
				// jobs of "os" and "es" collections are removed once indexed
				if (m_job.m_dCollectionID.startsWith("os") || m_job.m_dCollectionID.startsWith("es"))
				{
					MultiThreadIndexerUtils.deleteJob(m_job.m_dJobID);
				}
			}
			catch (Exception e)
			{
				// not fatal, we can keep going
			}
		}
	}

	/**
	 * Sends file store events for the revision in the current row of props. "expire" sends only an
	 * unreleased event, and "delete" or "deleteOldRev" send an unreleased event for this revision.
	 * Any other action sends an unreleased event for another released revision, if one is found,
	 * then a released event for this one. Afterwards a revision whose dReleaseState is "R" is
	 * moved to "I".
	 */
	protected void notifyOfRelease(DataResultSet props, String action)
		throws DataException, ServiceException, IOException
	{
		DataBinder fileBinder = new DataBinder(SharedObjects.getSecureEnvironment());
		fileBinder.setLocalData(props.getCurrentRowProps());

		fileBinder.putLocal("RenditionId", "webViewableFile");
		// The descriptor always addresses the webViewableFile rendition of this job's revision.
		IdcFileDescriptor descriptor = s_fileStore.createDescriptor(fileBinder, null,
			new ExecutionContextAdaptor());

		IdcFileDescriptor unreleaseDescriptor = null;
		Properties unreleaseEventData = null;
		Properties releaseEventData = null;
		// The expire event is sent directly, outside the retry loop below, so a failure here
		// propagates to the caller and rolls back its transaction.
		if ("expire".equals(action))
		{
			unreleaseEventData = new Properties();
			unreleaseEventData.put("EventType", "event_unreleased");
			s_fileStore.notifyOfEvent(descriptor, unreleaseEventData, null);
			return; // this is expire, no need to send release event
		}

		if (!"delete".equals(action) && !"deleteOldRev".equals(action))
		{
			// check to see if there is already another version released
			// if so, then send a unrelease notification for that version
			Map capabilities = s_fileStore.getCapabilities(null);
			Hashtable storageClasses = (Hashtable)capabilities.get("storage_classes");
			String storageRule = descriptor.getProperty("StorageRule");

			ResultSet rset = WorkspaceUtils.createResultSet("INDEXER-LATEST-RELEASED", fileBinder);
			FieldInfo fieldInfo = new FieldInfo();
			rset.getFieldInfo("dID", fieldInfo);
			// Rows are scanned until the first one whose dID differs from this job's revision;
			// that revision alone gets the unreleased event, and break ends the scan there.
			for (rset.first(); rset.isRowPresent(); )
			{
				String pendingID = rset.getStringValue(fieldInfo.m_index);
				if (m_job.m_dID.equals(pendingID))
				{
					rset.next();
					continue;
				}
				unreleaseEventData = new Properties();
				unreleaseEventData.put("EventType", "event_unreleased");
				DataResultSet tmpset = new DataResultSet();
				// Only the current row is copied, so unreleaseParams holds the other revision's
				// properties rather than this job's.
				tmpset.copy(rset, 1);
				rset = null;
				DataBinder unreleaseParams = new DataBinder(SharedObjects.getSecureEnvironment());
				unreleaseParams.setLocalData(tmpset.getCurrentRowProps());
				// If the file store lists a storage class for the key computed from "web" and this
				// revision's StorageRule, the other revision's web rendition is addressed;
				// otherwise its primary file is. In both cases dExtension is set from
				// dWebExtension.
				String type = ((BaseFileStore)s_fileStore).computeStorageKey("web", storageRule);
				if (storageClasses != null && storageClasses.get(type) != null)
				{
					unreleaseParams.putLocal("RenditionId", "webViewableFile");
				}
				else
				{
					unreleaseParams.putLocal("RenditionId", "primaryFile");
				}
				String webExtension = unreleaseParams.get("dWebExtension");
				unreleaseParams.putLocal("dExtension", webExtension);
				unreleaseDescriptor = s_fileStore.createDescriptor(unreleaseParams, null,
					new ExecutionContextAdaptor());
				break;
			}
			releaseEventData = new Properties();
			releaseEventData.put("EventType", "event_released");
		} // end if this isn't a delete/deleteOldRev
		else
		{
			// this is a delete/deleteOldRev, send unreleased event
			releaseEventData = new Properties();
			releaseEventData.put("EventType", "event_unreleased");
		}

		//Attempting to send job release events. If attempt fails: double-check validity of
		//revision operation (does the revision state still permit the indexing that is being done?
		//if the state has changed, then abort the indexing)
		int numRetries = 2;
		boolean revisionNoLongerToBeIndexed = false;
		// At most two attempts are made: the first sends events directly, and the second first
		// rechecks the revision's database state and gives up if it no longer belongs to this
		// indexing cycle.
		for (int i = 0; i < numRetries; i++)
		{
			if (i > 0)
			{
				Report.trace("multithreadindexer", "Retrying access to webviewable, validating current database state of revision", null);
				if (!isStillValidIndexingDoc(fileBinder))
				{
					Report.trace("multithreadindexer", "Document no longer has a database state that indicates that it is part of this indexing cycle", null);
					revisionNoLongerToBeIndexed = true;
					break;
				}
			}
			try
			{
				// unreleaseEventData is set only together with unreleaseDescriptor in the lookup
				// above; for a delete it stays null, so only the event on this revision is sent.
				if (unreleaseEventData != null)
				{
					s_fileStore.notifyOfEvent(unreleaseDescriptor,
						unreleaseEventData, null);
				}
				if (releaseEventData != null)
				{
					s_fileStore.notifyOfEvent(descriptor, releaseEventData, null);
				}
				break;
			}
			catch (Exception e)
			{
				// Only a ServiceException on the final attempt stops the release-state update
				// below; other exceptions are traced and the method continues as if the events
				// were sent.
				if (i == numRetries - 1)
				{
					if (e instanceof ServiceException)
					{
						revisionNoLongerToBeIndexed = true;
					}
				}
				Report.trace("multithreadindexer", null, e);
			}
		}
		if (revisionNoLongerToBeIndexed)
		{
			return;
		}

		String releaseState = props.getStringValueByName("dReleaseState");
		// Example: dReleaseState "R" is replaced by "I" in fileBinder before the three updates are
		// batched; any other value leaves the release state untouched.
		if (releaseState.equals("R"))
		{
			Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
			fileBinder.putLocal("dReleaseState", "I");
			ws.addBatch("UreleaseState", fileBinder);
			ws.addBatch("INDEXER-Y-TO-O", fileBinder);
			ws.addBatch("INDEXER-U-TO-R", fileBinder);
			ws.executeBatch();
		}
	}

	/**
	 * Checks if the revision is still part of the indexing cycle: its indexer state is set
	 * and its status is DONE or RELEASED.
	 * @param parameters
	 * @return true if still valid, false if no longer part of indexing cycle
	 * @throws DataException
	 * @throws ServiceException
	 */
	protected boolean isStillValidIndexingDoc(Parameters parameters) throws DataException, ServiceException
	{
		ResultSet stateInfoRset = null;
		boolean inTran = false;
		boolean isStillValid = false;
		try
		{
			// Returns true only when the query yields a row whose dIndexerState is not blank and
			// whose dStatus is DONE or RELEASED, ignoring case; an empty result gives false and
			// query errors reach the caller.
			stateInfoRset = WorkspaceUtils.createResultSet("QindexerStateInfoByID", parameters);
			if (!stateInfoRset.isEmpty())
			{
				String indexerState = stateInfoRset.getStringValueByName("dIndexerState");
				String releaseState = stateInfoRset.getStringValueByName("dStatus");
				if (indexerState.trim().length() > 0 && (releaseState.equalsIgnoreCase("DONE") || releaseState.equalsIgnoreCase("RELEASED")))
				{
					isStillValid = true;
				}
			}
		}
		catch (Throwable t)
		{
			throw t;
		}
		return isStillValid;
	}

	/**
	 * Execute one or more queries based on the given parameters
	 * @param ws
	 * @param feederQuery
	 * @param queries
	 * @param isBatchable
	 * @param updatedRowInResult
	 * @param extraProps
	 * @param statusMsg
	 * @throws DataException
	 * @throws ServiceException
	 */
	public void executeDependentQueriesAllowBatch(Workspace ws, String feederQuery,
			String[] queries, boolean isBatchable, boolean updatedRowInResult, Properties extraProps,
			String statusMsg) throws DataException, ServiceException
	{
		// Works through the feeder query's rows in chunks. Each pass reruns feederQuery, copies up
		// to numRows rows, queues every query once per copied row and executes the batch. Passes
		// continue while the feeder reports another row after the chunk.
		boolean hasMore = true;
		DataBinder binder = new DataBinder();
		if (extraProps != null)
		{
			binder.setLocalData(extraProps);
		}

		for (int skipCount = 0; hasMore;)
		{
			ResultSet rset = ws.createResultSet(feederQuery, binder);
			if (rset == null)
			{
				break;
			}
			// With updatedRowInResult set, rows handled in earlier passes are skipped by count; if
			// fewer rows remain than skipCount, the method returns.
			if (updatedRowInResult)
			{
				int left = skipCount;
				while (left > 0)
				{
					int skipped = rset.skip(left);
					if (skipped <= 0)
					{
						break;
					}
					left -= skipped;
				}
				if (left > 0)
				{
					return;
				}
			}

			int sublength = queries.length;
			DataResultSet drset = new DataResultSet();
			int numRows = 0;
			if (isBatchable)
			{
				int updateQueryBatchSize = SharedObjects.getEnvironmentInt("PreferredUpdateQueryBatchSize", 100);
				// Example: with the default PreferredUpdateQueryBatchSize of 100 and three
				// queries, each chunk holds 33 rows, about 99 statements per batch. With more than
				// 100 queries, or with batching off, a chunk holds one row.
				numRows = updateQueryBatchSize/sublength;
			}
			if (numRows == 0)
			{
				numRows = 1;
			}
			drset.copy(rset, numRows);
			hasMore = rset.next();
			rset = null;
			// The chunk is registered on the binder under the feeder query's name before the
			// dependent queries are queued with that binder.
			binder.addResultSet(feederQuery, drset);
			int count = drset.getNumRows();
			skipCount += count;
			int i = 0;
			for (; drset.isRowPresent(); ++i)
			{
				for (int j = 0; j < sublength; ++j)
				{
					ws.addBatch(queries[j], binder);
				}
				drset.next();
			}
			ws.executeBatch();
		}
	}

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174784 $";
	}

}
