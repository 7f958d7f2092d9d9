/*
 * Keeps per-transaction object storage bookkeeping in static maps keyed by a generated transaction
 * id: the object names to delete when the transaction commits, the names to delete when it rolls
 * back, and one rename record for rollback. createTransactionId issues an id and binds it to the
 * reporting thread id, so later calls on that thread reuse it. getTransactionId prefers an id
 * cached on the execution context. Callers record work under the id, read the sets back at commit
 * or rollback, and then call deleteTransaction to drop every entry. The add and get methods need
 * an id that was created here and not yet deleted.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Object Storage transaction manager for a transaction id
 */
public class ObjectStorageTransactionManager {

	// keep collection of deletes to be done on commit
	private static ConcurrentHashMap<String, HashSet<String>> s_deletesOnCommit = new ConcurrentHashMap<>();

	// keep collection of deletes to be done on rollback
	private static ConcurrentHashMap<String, HashSet<String>> s_deletesOnRollback = new ConcurrentHashMap<>();

	// keep collection of rename objects to be done on rollback
	private static ConcurrentHashMap<String, RenameTransaction> s_renamesOnRollback = new ConcurrentHashMap<>();

	// association between threads and transaction ids
	private static ConcurrentHashMap<String, String> s_threadToTxMap = new ConcurrentHashMap<>();

	/**
	 * Get a transaction id for current thread
	 * 
	 * @return the transaction id
	 */
	public static String createTransactionId() {
		// The lookup is keyed by the reporting thread id, so a second call on the same thread
		// returns the existing id instead of starting another transaction, and nested work on one
		// thread shares one set of lists.
		String threadId = SystemUtils.getCurrentReportingThreadID(0);
		String txId = s_threadToTxMap.get(threadId);
		if (txId != null) {
			return txId;
		}

		// create a new transaction id
		txId = StringUtils.createGUID(32);
		// All three maps get an entry before the id is returned, so the add methods can use the
		// sets without null checks. The rename slot starts as a placeholder with no bucket.
		s_deletesOnCommit.put(txId, new HashSet<String>());
		s_deletesOnRollback.put(txId, new HashSet<String>());
		s_renamesOnRollback.put(txId, new RenameTransaction());
		s_threadToTxMap.put(threadId, txId);
		Report.trace("ociobjectstorage", "ObjectStorageTransactionId " + txId + " is created for the thread " + threadId,
				null);
		return txId;
	}

	public static String getTransactionId(ExecutionContext cxt) {
		// An id cached on the context takes precedence. Otherwise the current thread's mapping is
		// used. The result is null when neither exists, because nothing is created here.
		String txId = (String) cxt.getCachedObject("OCIObjectStorageTransactionId");
		if (txId == null) {
			txId = getIdForParentTransaction();
		}
		return txId;
	}

	/**
	 * Get transaction id for current thread
	 * 
	 * @return the transaction id
	 */
	public static String getIdForParentTransaction() {
		String threadId = SystemUtils.getCurrentReportingThreadID(0);
		// This is a lookup only and returns null when the thread has no transaction. It never
		// creates one.
		String txId = s_threadToTxMap.get(threadId);
		if (txId != null) {
			Report.trace("ociobjectstorage", "ObjectStorageTransactionId " + txId + " already exists for the thread " + threadId,
					null);
		}
		return txId;
	}

	/**
	 * Delete a transaction data
	 * 
	 * @param txId The transaction id
	 */
	public static void deleteTransaction(String txId) {
		// The thread mapping removed belongs to the calling thread, so the next
		// createTransactionId on this thread creates a fresh id.
		s_deletesOnCommit.remove(txId);
		s_deletesOnRollback.remove(txId);
		s_renamesOnRollback.remove(txId);
		String threadId = SystemUtils.getCurrentReportingThreadID(0);
		s_threadToTxMap.remove(threadId);
	}

	/**
	 * Add a bucket qualified object name to delete on commit list
	 * 
	 * @param txId                     The transaction id
	 * @param bucketQualifiedObjectName The object name to be deleted on commit
	 */
	public static void addToDeletesOnCommitList(String txId, String bucketQualifiedObjectName) {
		HashSet<String> commitDeletes = s_deletesOnCommit.get(txId);
		// Throws NullPointerException when txId was never created or was already deleted, because
		// get returns null. The set ignores duplicates, so marking an object twice keeps one
		// entry.
		commitDeletes.add(bucketQualifiedObjectName);
	}

	/**
	 * Add a list of objects to delete on commit list
	 * 
	 * @param txId                      The transaction id
	 * @param bucketQualifiedObjectNames The object names to be deleted on commit
	 */
	public static void addToDeletesOnCommitList(String txId, Collection<String> bucketQualifiedObjectNames) {
		HashSet<String> commitDeletes = s_deletesOnCommit.get(txId);
		commitDeletes.addAll(bucketQualifiedObjectNames);
	}

	/**
	 * Get the set of objects marked to be deleted on commit
	 * 
	 * @param txId The transaction id
	 * @return the list of object names marked for deletion on commit
	 */
	public static HashSet<String> getObjectsToDeleteOnCommit(String txId) {
		// Returns the set held in the map itself, so changes a caller makes to it change the
		// transaction's list. Returns null for an unknown id.
		return s_deletesOnCommit.get(txId);
	}

	/**
	 * Add a bucket qualified object name to delete on rollback list
	 * 
	 * @param txId                     The transaction id
	 * @param bucketQualifiedObjectName The object name to be removed on rollback
	 */
	public static void addToDeletesOnRollbackList(String txId, String bucketQualifiedObjectName) {
		HashSet<String> rollbackDeletes = s_deletesOnRollback.get(txId);
		// Marking a name for rollback deletion also takes it off the commit list. For example, an
		// object first added to the commit deletes and then passed here ends up only in the
		// rollback set.
		rollbackDeletes.add(bucketQualifiedObjectName);

		HashSet<String> commitDeletes = s_deletesOnCommit.get(txId);
		commitDeletes.remove(bucketQualifiedObjectName);
	}

	/**
	 * Add a list of objects to delete on rollback list
	 * 
	 * @param txId                      The transaction id
	 * @param bucketQualifiedObjectNames The object names to be removed on rollback
	 */
	public static void addToDeletesOnRollbackList(String txId, Collection<String> bucketQualifiedObjectNames) {
		HashSet<String> rollbackDeletes = s_deletesOnRollback.get(txId);
		// Like the single-name variant, marking names for rollback deletion also takes them off
		// the commit list.
		rollbackDeletes.addAll(bucketQualifiedObjectNames);

		HashSet<String> commitDeletes = s_deletesOnCommit.get(txId);
		commitDeletes.removeAll(bucketQualifiedObjectNames);
	}

	/**
	 * Get the set of objects marked to be deleted on rollback
	 * 
	 * @param txId The transaction id
	 * @return the list of object names marked for deletion on rollback
	 */
	public static HashSet<String> getObjectsToDeleteOnRollback(String txId) {
		return s_deletesOnRollback.get(txId);
	}

	/**
	 * Add a rename object to the list to rename on rollback
	 * 
	 * @param txId                The transaction id
	 * @param bucket              The bucket name
	 * @param currentObjectId     The current object id
	 * @param newObjectId         New object id
	 */
	public static void addToRenameOnRollback(String txId, String bucket, String currentObjectId, String newObjectId) {
		// Replaces any earlier record, so each transaction holds only the most recent rename.
		s_renamesOnRollback.put(txId, new RenameTransaction(bucket, currentObjectId, newObjectId));
	}

	/**
	 * Get a rename object from the list to rename on rollback
	 * 
	 * @param txId The transaction id
	 * @return the RenameOnRollback object
	 */
	public static RenameTransaction getRenameOnRollback(String txId) {
		return s_renamesOnRollback.get(txId);
	}

	static class RenameTransaction {
		protected String m_bucketID;
		protected String m_currentObjectID;
		protected String m_newObjectID;

		public RenameTransaction() {
			m_bucketID = "";
			m_currentObjectID = "";
			m_newObjectID = "";
		}

		public RenameTransaction(String bucketID, String currentObjectID, String newObjectID) {
			m_bucketID = bucketID;
			m_currentObjectID = currentObjectID;
			m_newObjectID = newObjectID;
		}

		public boolean isSet() {
			// Only the bucket is checked, so a record counts as set whenever it has a bucket,
			// whatever its object ids are.
			return (!StringUtils.isNullOrEmpty(m_bucketID));
		}
		
		public String getBucket() {
			return m_bucketID;
		}

		public String getCurrentObject() {
			return m_currentObjectID;
		}

		public String getNewObject() {
			return m_newObjectID;
		}

	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175442 $";
	}

}
