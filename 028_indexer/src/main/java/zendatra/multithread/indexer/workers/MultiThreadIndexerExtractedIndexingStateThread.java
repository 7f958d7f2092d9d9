/*
 * Runs jobs in the ExtractedIndexing state. processJob reads the job's operation and sends create
 * and update jobs to indexItem, and delete or expire jobs to deleteItem. Subclasses supply the
 * external indexer calls through indexItemExternal and deleteItemExternal. Both paths open a
 * transaction on the default workspace, lock the revision class row by dDocName, confirm the
 * revision still exists, batch the database state changes, call notifyOfStateChange so the shared
 * file store sees release or unrelease events, call the external indexer, then commit and remove
 * the job from the queue. Any failure rolls back and marks the job Failed.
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
 * Handler for jobs in the ExtractedIndexing state. Indexes or deletes items in
 * an external indexer and updates the revision state in the database.
 */
public abstract class MultiThreadIndexerExtractedIndexingStateThread extends MultiThreadIndexerStateThread
{
	/**
	 * Shared by every instance and created lazily in init. notifyOfStateChange relies on it
	 * already being set, which processJob ensures by calling init first.
	 */
	protected static volatile JaldeTro s_fileStore = null;
	protected static final ReentrantLock s_lock = new ReentrantLock();

	/**
	 * Uses a check, lock, check sequence so only the first thread creates the provider, and later
	 * callers skip the lock once it is set. A failure is logged and rethrown, leaving s_fileStore
	 * null so the next job tries again.
	 */
	static void init() throws ServiceException, DataException
	{
		try
		{
			if ( null == s_fileStore )
			{
				s_lock.lock();
				try
				{
					if ( null == s_fileStore )
					{
						s_fileStore = JaldeTroLoader.initFileStore( new ExecutionContextAdaptor() );
					}
				}
				finally
				{
					s_lock.unlock();
				}
			}
		}
		catch ( Exception e )
		{
			Report.error( "multithreadindexer", "Unable to initialize filestore provider.", e );
			throw e;
		}
	}

	public MultiThreadIndexerExtractedIndexingStateThread( MultiThreadIndexerJob job )
	{
		super( job );
		// m_action is looked up from the monitor by this state name, so the state must be assigned
		// before the lookup.
		m_state = "ExtractedIndexing";
		m_action = m_monitor.getActionName( m_state );
	}

	/*
   * (non-Javadoc)
   * 
   * @see
   * zendatra.multithread.indexer.workers.MultiThreadIndexerStateThread#processJob()
   */
	@Override
	public void processJob() throws DataException, ServiceException
	{
		init();

		long dJobID = m_job.m_dJobID;
		String dID = m_job.m_dID;
		String dDocName = m_job.m_dDocName;
		String dSecurityGroup = m_job.m_dSecurityGroup;
		String dCollectionID = m_job.m_dCollectionID;
		// The full string stays in m_job.m_dOperation; deleteItem reduces it the same way,
		// indexItem compares against the full string.
		String dOperation = operationOf( m_job.m_dOperation );

		try
		{
			// Create and update go to indexing. Operations starting with delete, or exactly
			// expire, go to deletion. Any other operation leaves the job with no state change.
			if( ! ( "create".equalsIgnoreCase( dOperation ) || "update".equalsIgnoreCase( dOperation ) ) )
			{
				if ( dOperation.startsWith( "delete" )
						|| "expire".equals( dOperation ) )
				{
					deleteItem( m_job );
				}
			} else
			{
				boolean isMetaOnly = false;
				if( "update".equalsIgnoreCase( dOperation ) )
				{
					isMetaOnly = true;
				}

				// An update is always metadata-only. A create is metadata-only only when the
				// global metadata-only indexing setting is on.
				isMetaOnly = isMetaOnly || MultiThreadIndexerUtils.isMetadataOnlyIndexing();

				indexItem( dJobID, dID, dDocName, dCollectionID, isMetaOnly );
			}
		} catch ( Throwable t )
		{
			// markFailed does nothing in this class. After it, the error is logged and the job
			// moves to Failed.
			markFailed( dID, dDocName );
			String messageKey = "!csMultiThreadIndexerFailedToIndexItem";
			Report.error( "multithreadindexer", t , messageKey, new Object[0] );
			m_monitor.markState( dJobID, "Failed" );
		}
	}

	protected void markFailed( String dID, String dDocName )
	{
		return;
	}

	/**
	 * An operation of the form prefix:op reduced to the part after the colon, e.g. "x:update"
	 * becomes "update"; any other operation is returned as it is.
	 */
	private static String operationOf( String operation )
	{
		return operation != null && operation.contains( ":" ) ? operation.split( ":" )[1] : operation;
	}

	/**
	 * Delete item from third-party indexer.
	 * @param job
	 * @throws Throwable
	 */
	public abstract boolean deleteItemExternal( MultiThreadIndexerJob job ) throws Throwable;

	/**
	 * Delete item in Content Server's queue.
	 * @param job
	 */
	public void deleteItem( MultiThreadIndexerJob job ) throws Throwable
	{
		Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
		boolean inTrans = false;
		boolean isError = false;
		try
		{
			// Everything up to commitTran runs in one transaction. inTrans tells the finally block
			// whether a rollback is still owed.
			ws.beginTran();
			inTrans = true;

			// Lock revClasses row to ensure no threads conflict.
			DataBinder db = new DataBinder();
			db.putLocal( "dDocName", job.m_dDocName );
			ws.execute( "UrevClassesLockBydDocName", db );

			// Verify the revision exists, if it doesn't, another running thread
			// processed it.
			db.putLocal( "dID", m_job.m_dID );
			db.putLocal( "TrimSingleSpace", "0" );
			ResultSet rset = ws.createResultSet( "QdocIDMeta", db );
			DataResultSet drset = new DataResultSet();
			drset.copy( rset );
			// An empty result means the revision is already gone. The transaction commits with
			// nothing changed, and the queue entry is removed even if the commit throws.
			if ( drset.isEmpty() )
			{
				try
				{
					ws.commitTran();
					inTrans = false;
				} catch ( Exception e )
				{
					Report.error( "multithreadindexer", "Exception in MultiThreadIndexerExtractedIndexingStateThread deleteItem()", e );
					throw e;
				} finally
				{
					// This ensures we cleanup the indexer job from the queue.
					MultiThreadIndexerUtils.deleteJob( m_job.m_dJobID );
				}
				return;
			}
			// action is the job's operation with any prefix before a colon removed, as processJob
			// does, so the branches below match on the operation itself.
			String action = operationOf( m_job.m_dOperation );
			String dReleaseState = drset.getStringValueByName( "dReleaseState" );
			String dRevClassID = drset.getStringValueByName( "dRevClassID" );
			String dIndexerState = drset.getStringValueByName( "dIndexerState" );

			db.putLocal( "dRevClassID", dRevClassID );
			db.putLocal( "newIndexerState", " " );
			db.putLocal( "dIndexerState", dIndexerState );

			// External deletion is the default. deleteOldRev, and expiring a revision whose
			// dReleaseState is R, both keep the item in the external index.
			boolean allowDeleteExternal = true;
			if ( "deleteDoc".equals( action ) )
			{
				// For deleteDoc, every revision returned by the feeder query is removed. For each
				// dID the three delete queries are batched, then one revision class delete is
				// added, and all are sent in a single executeBatch. The binder's dID is
				// overwritten per row, so after the loop it holds the last feeder row's dID.
				ResultSet deleteRS = ws.createResultSet(
						"MT-INDEXER-REMOVE-DELETED-FEEDER", db );
				DataResultSet deleteDRS = new DataResultSet();
				deleteDRS.copy( deleteRS );
				deleteRS.closeInternals();

				deleteDRS.first();
				while ( deleteDRS.isRowPresent() )
				{
					db.putLocal( "dID",
							deleteDRS.getStringValueByName( "dID" ) );
					ws.addBatch( "INDEXER-REMOVE-DELETED-DOCUMENTS", db );
					ws.addBatch( "DdocMeta", db );
					ws.addBatch( "MT-INDEXER-REMOVE-DELETED-REVISIONS", db );
					deleteDRS.next();
				}
				ws.addBatch( "MTI-DrevClassesWithNotDeletedCheck" , db );

				ws.executeBatch();
			} else if ( "delete".equals( action )
					|| "deleteOldRev".equals( action ) )
			{
				if ( "deleteOldRev".equals( action ) )
				{
					allowDeleteExternal = false;
				}
				ws.addBatch( "INDEXER-REMOVE-DELETED-DOCUMENTS", db );
				ws.addBatch( "DdocMeta", db );
				ws.addBatch( "MT-INDEXER-REMOVE-DELETED-REVISIONS", db );
				ws.addBatch( "MTI-DrevClassesWithNotDeletedCheck" , db );
				ws.executeBatch();
			} else if ( "expire".equals( action ) )
			{
				if ( "R".equals( dReleaseState ) )
				{
					allowDeleteExternal = false;
				}
				// Expire only changes state through this one query; no revisions are deleted.
				ws.execute( "MTI-INDEXER-POST2-UPDATE-EXPIRED-TO-O", db );
			}
			// The external delete runs before the commit. If it throws, the database changes roll
			// back and the job is marked Failed instead of removed.
			if ( allowDeleteExternal )
			{
				deleteItemExternal( job );
			}
			notifyOfStateChange( drset, action );
			ws.commitTran();
			inTrans = false;
			// The job leaves the queue only after a successful commit.
			MultiThreadIndexerUtils.deleteJob( m_job.m_dJobID );
		} catch ( Throwable t )
		{
			// Errors are logged and rethrown to the caller. The finally block rolls back an open
			// transaction and marks the job Failed.
			isError = true;
			Report.error( "multithreadindexer", "Unable to delete item for dID=" + m_job.m_dID, t );
			throw t;
		} finally
		{
			if ( inTrans )
			{
				ws.rollbackTran();
			}
			if ( isError )
			{
				m_monitor.markState( m_job.m_dJobID, "Failed" );
			}
		}
	}

	/**
	 * Updates the indexed state of the revision and indexes it in the third-party indexer.
	 */
	public void indexItem( long dJobID, String dID, String dDocName, String dCollectionID, boolean isMetaOnly ) throws Throwable
	{
		Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
		boolean inTrans = false;
		boolean isError = false;
		try
		{
			ws.beginTran();
			inTrans = true;

			// Lock revClasses row to ensure no threads conflict.
			DataBinder db = new DataBinder();
			db.putLocal( "dDocName", m_job.m_dDocName );
			ws.execute( "UrevClassesLockBydDocName", db );

			// Verify the revision exists, if it doesn't, another running thread
			// processed it.
			db.putLocal( "dID", m_job.m_dID );
			db.putLocal( "TrimSingleSpace", "0" );
			ResultSet rset = ws.createResultSet( "QdocIDMeta", db );
			DataResultSet drset = new DataResultSet();
			drset.copy( rset );
			// Missing revision: commit, drop the job and, when OIT text extraction is used, remove
			// the job's temporary files. This return skips the subject notifications at the end of
			// the method.
			if ( drset.isEmpty() )
			{
				try
				{
					ws.commitTran();
					inTrans = false;
				} catch ( Exception e )
				{
					Report.error( "multithreadindexer", "Exception in MultiThreadIndexerExtractedIndexingStateThread indexItem()", e );
					throw e;
				} finally
				{
					// This ensures we cleanup the indexer job from the queue.
					MultiThreadIndexerUtils.deleteJob( m_job.m_dJobID );
					if( MultiThreadIndexerUtils.m_isUseOITTextExtraction )
					{
						MultiThreadIndexerUtils.cleanupTempFiles( dJobID );
					}
				}
				return;
			}
			String dReleaseState = drset.getStringValueByName( "dReleaseState" );
			String dIndexerState = drset.getStringValueByName( "dIndexerState" );
			String dRevClassID = drset.getStringValueByName( "dRevClassID" );

			String releaseDate = LocaleResources.m_odbcFormat.format( new Date() );

			db.putLocal( "newIndexerState", " " );
			db.putLocal( "dIndexerState", dIndexerState );
			db.putLocal( "dReleaseDate", releaseDate );
			db.putLocal( "dRevClassID", dRevClassID );

			// Check if there is a newer rev and if it is, then mark state
			// to Old and return.
			Date dte = new Date();
			String str = LocaleResources.m_odbcFormat.format( dte );

			DataBinder newerRevBinder = new DataBinder();
			newerRevBinder.putLocal( "dID", m_job.m_dID );
			newerRevBinder.putLocal( "dRevClassID", dRevClassID );
			newerRevBinder.putLocal( "dInDate", str );
			newerRevBinder.putLocal( "dOutDate", str );
			
			ResultSet rsetNewRev = ws.createResultSet("QMTICheckNewerRevExistsToRelease", newerRevBinder);
			// A non-empty result means a newer revision exists. This revision is marked old, the
			// change is committed, and the job is recorded as Indexed and dropped without calling
			// the external indexer.
			if(!rsetNewRev.isEmpty())
			{
				try
				{
					ws.execute("UMTIMarkRevisionOld", newerRevBinder);
					ws.commitTran();
					inTrans = false;
					m_monitor.markStateEx(m_job.m_dJobID, "Indexed", false);
					MultiThreadIndexerUtils.deleteJob( m_job.m_dJobID );
				}
				catch(Exception e)
				{
					Report.error( "multithreadindexer", "Failed to mark this revision old as a newer revision exists.", e );
					throw e;
				}
				finally
				{
					if( MultiThreadIndexerUtils.m_isUseOITTextExtraction )
					{
						MultiThreadIndexerUtils.cleanupTempFiles( dJobID );
					}
				}
				return;
			}

			// Handle Update and Update Metadata

			String action = m_job.m_dOperation;
			// File store notification happens before the database batch and before the external
			// call. Failures inside it are only traced, so they do not stop indexing.
			notifyOfStateChange( drset, action );
			ws.addBatch( "UrevClassIndexedID", db );
			// Handle Release Date update, for x+new or x+update jobs, depending
			// upon dReleaseState

			String query = "MT-INDEXER-POST0-UPDATE-Y-DONE-TO-RELEASED";
			// The REBUILD variant is used when the raw operation is exactly update or
			// dReleaseState is Y. For example, create with dReleaseState N uses the plain POST0
			// query, while create with Y uses REBUILD.
			if ( "update".equals( action )
					|| ( ( dReleaseState != null ) && dReleaseState.equals( "Y" ) ) )
			{
				query = "MT-INDEXER-POST0-UPDATE-Y-DONE-TO-RELEASED-REBUILD";
			}
			ws.addBatch( query, db );

			ws.addBatch( "MT-INDEXER-POST1-UPDATE-TO-RELEASED-O", db );

			// The three batched statements run together inside the open transaction, before the
			// external indexer is called.
			ws.executeBatch();

			// A true result means the item should be removed. deleteItem then runs for the same
			// job, calling beginTran on the default workspace again and deleting the queue entry
			// itself.
			boolean isItemDeleted = indexItemExternal( dJobID, dID, dDocName, dCollectionID, isMetaOnly, action );
			if (isItemDeleted) {
				action = "delete";
				try {
					deleteItem(m_job);
				} catch (Throwable t) {
					throw t;
				}
			}

			ws.commitTran();
			inTrans = false;

			// The queue entry is removed only after the commit succeeds.
			MultiThreadIndexerUtils.deleteJob( m_job.m_dJobID );
		} catch ( Throwable t )
		{
			isError = true;
			Report.error( "multithreadindexer", "Unable to update indexed state for dID=" + m_job.m_dID, t );
		} finally
		{
			if ( inTrans )
			{
				ws.rollbackTran();
			}
			if ( isError )
			{
				m_monitor.markState( m_job.m_dJobID, "Failed" );
			}
			// Temporary extraction files are removed on every exit from the try, and errors from
			// that cleanup are ignored.
			try
			{
				if( MultiThreadIndexerUtils.m_isUseOITTextExtraction )
				{
					MultiThreadIndexerUtils.cleanupTempFiles( dJobID );
				}
			} catch ( Exception e )
			{
			}
		}

		// These subject notifications run after both success and handled failure, but not after
		// the two early returns above.
		SubjectManager.notifyChanged( "documents" );
		SubjectManager.notifyChanged( "releaseddocuments" );
	}

	/**
	 * Index item in third-party indexer.
	 * @param dJobID
	 * @param dID
	 * @param dDocName
	 * @param dCollectionID
	 * @param isMetaOnly
	 * @param action
	 * @throws Throwable
	 */
	public abstract boolean indexItemExternal( long dJobID, String dID, String dDocName, String dCollectionID, boolean isMetaOnly, String action ) throws Throwable;

	/**
	 * Notifies the file store of release and unrelease events for the revision.
	 */
	protected void notifyOfStateChange( DataResultSet props, String action )
			throws DataException, ServiceException, IOException
	{
		// The binder starts from the current row of the revision metadata, so the descriptor
		// points at this revision's web-viewable rendition.
		DataBinder fileBinder = new DataBinder(
				SharedObjects.getSecureEnvironment() );
		fileBinder.setLocalData( props.getCurrentRowProps() );

		// For WebViewable
		fileBinder.putLocal( "RenditionId", "webViewableFile" );

		IdcFileDescriptor descriptor = s_fileStore.createDescriptor(
				fileBinder, null, new ExecutionContextAdaptor() );

		IdcFileDescriptor unreleaseDescriptor = null;
		Properties unreleaseEventData = null;

		// Create the releaseEventData for the second round call out
		Properties releaseEventData = null;

		// Expire sends a single unrelease event for this revision, without retries, and returns.
		if ( "expire".equals( action ) )
		{
			unreleaseEventData = new Properties();
			unreleaseEventData.put( "EventType", "event_unreleased" );
			s_fileStore.notifyOfEvent( descriptor, unreleaseEventData, null );
			return;
		} else if ( !action.startsWith( "delete" ) )
		{
			// For operations not starting with delete, the first other released revision found is
			// unreleased before this one is released.
			Map capabilities = s_fileStore.getCapabilities( null );
			Hashtable storageClasses = ( Hashtable ) capabilities.get( "storage_classes" );

			// Get all the released revisions
			String storageRule = descriptor.getProperty( "StorageRule" );
			ResultSet rset = WorkspaceUtils.createResultSet(
					"INDEXER-LATEST-RELEASED", fileBinder );
			FieldInfo fieldInfo = new FieldInfo();
			rset.getFieldInfo( "dID", fieldInfo );
			rset.first();
			while ( rset.isRowPresent() )
			{
				// If we're releasing the desired row, then ignore
				String pendingID = rset.getStringValue( fieldInfo.m_index );
				// The revision being released is skipped. The first other row builds the unrelease
				// descriptor, and the loop stops there.
				if ( m_job.m_dID.equals( pendingID ) )
				{
					rset.next();
					continue;
				}
				// Create the unreleaseEventData -> unreleaseDescriptor
				unreleaseEventData = new Properties();
				unreleaseEventData.put( "EventType", "event_unreleased" );

				DataResultSet tmpset = new DataResultSet();
				tmpset.copy( rset, 1 );
				rset = null;

				DataBinder unreleaseParams = new DataBinder(
						SharedObjects.getSecureEnvironment() );
				unreleaseParams.setLocalData( tmpset.getCurrentRowProps() );

				// The unrelease descriptor uses the web-viewable rendition when the store defines
				// a storage class for the web key of this revision's storage rule, and the primary
				// file otherwise. The cast requires the provider to be a BaseFileStore.
				String type = ( ( BaseFileStore ) s_fileStore ).computeStorageKey(
						"web", storageRule );

				if ( ( storageClasses != null )
						&& ( storageClasses.get( type ) != null ) )
				{
					unreleaseParams.putLocal( "RenditionId", "webViewableFile" );
				} else
				{
					unreleaseParams.putLocal( "RenditionId", "primaryFile" );
				}

				// dExtension is replaced by the row's dWebExtension so the descriptor targets the
				// web rendition's extension.
				String webExtension = unreleaseParams.get( "dWebExtension" );
				unreleaseParams.putLocal( "dExtension", webExtension );

				unreleaseDescriptor = s_fileStore.createDescriptor(
						unreleaseParams, null, new ExecutionContextAdaptor() );
				break;
			}
			// Create the release event data
			releaseEventData = new Properties();
			releaseEventData.put( "EventType", "event_released" );

		} else
		// If this file has been deleted (issue deleteNotify event)
		{
			// Operations starting with delete only send an unrelease event for this revision.
			releaseEventData = new Properties();
			releaseEventData.put( "EventType", "event_unreleased" );
		}

		// Number of attempts before abandoning this document.
		int numRetries = 2;
		boolean revisionNoLongerToBeIndexed = false;

		// At most two attempts. The second runs only after the first throws, and only if
		// isStillValidIndexingDoc confirms the revision is still in an indexing state. Exceptions
		// from notifyOfEvent are traced and never reach the caller.
		for ( int i = 0; ( i < numRetries ) && !revisionNoLongerToBeIndexed; i++ )
		{
			if ( i > 0 )
			{
				Report.trace( "multithreadindexer" , "Retrying access to webviewable, validating current database state of revision", null );

				if ( !isStillValidIndexingDoc( fileBinder ) )
				{
					Report.trace( "multithreadindexer", "Document no longer has a database state that indicates that it is part of this indexing cycle", null );
					revisionNoLongerToBeIndexed = true;
					break;
				}
			}
			try
			{
				// The unrelease event, if any, goes out before the release event, and a retry
				// sends both again.
				if ( unreleaseEventData != null )
				{
					s_fileStore.notifyOfEvent( unreleaseDescriptor,
							unreleaseEventData, null );
				}
				if ( releaseEventData != null )
				{
					s_fileStore.notifyOfEvent( descriptor, releaseEventData,
							null );
				}
				// if we hit here it has been a success
				break;
			} catch ( Exception e )
			{
				// A ServiceException on the final attempt sets the flag; other exceptions are only
				// traced.
				if ( ( i == numRetries - 1 ) && ( e instanceof ServiceException ) )
				{
					revisionNoLongerToBeIndexed = true;
				}
				Report.trace( "multithreadindexer", null, e );
			}

		}
		if ( revisionNoLongerToBeIndexed )
		{

			return;
		}
	}

	/**
	 *  Used to maintain semantics of failing webviewable retrieval and validating if the revision
	 *  is still in it's previous state.
	 *  
	 * @param parameters
	 * @return
	 * @throws DataException
	 * @throws ServiceException
	 */
	protected boolean isStillValidIndexingDoc( Parameters parameters )
			throws DataException, ServiceException
	{
		boolean inTran = false;
		boolean isStillValid = false;
		try
		{
		
			// Valid only when a state row exists, dIndexerState is not blank after trimming, and
			// dStatus is DONE or RELEASED ignoring case. An empty result returns false.
			ResultSet stateInfoRset = WorkspaceUtils.createResultSet(
					"QindexerStateInfoByID", parameters );
			if ( !stateInfoRset.isEmpty() )
			{
				String indexerState = stateInfoRset.getStringValueByName( "dIndexerState" );
				String releaseState = stateInfoRset.getStringValueByName( "dStatus" );
				if ( ( indexerState.trim().length() > 0 ) && ( releaseState.equalsIgnoreCase(
						"DONE" ) || releaseState.equalsIgnoreCase( "RELEASED" ) ) )
				{
					isStillValid = true;
				}
			} 
		}
		catch ( Throwable e )
		{
			throw e;
		}
		return isStillValid;
	}

	public static Object idcVersionInfo( Object arg )
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 175016 $";
	}

}
