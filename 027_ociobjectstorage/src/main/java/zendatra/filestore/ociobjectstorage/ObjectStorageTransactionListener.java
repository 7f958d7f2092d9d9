/*
 * Connects the server transaction lifecycle to ObjectStorageTransactionManager's per-transaction
 * cleanup state. beginTransaction creates a transaction id and caches it in the execution context
 * under "OCIObjectStorageTransactionId", unless a parent transaction already exists.
 * commitTransaction deletes the objects queued for deletion on commit. rollbackTransaction deletes
 * the objects queued for rollback, such as chunks uploaded by ObjectStorageTempObjectUtils, and
 * then reverses a recorded rename. closeTransactionListener discards the manager's state and
 * clears the cached id. Commit, rollback and close do nothing when no id is cached, so begin must
 * run first and close last.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ExecutionContext;
import zendatra.common.IdcTransactionListener;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataException;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClient;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientImpl;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientProvider;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageServiceException;
import zendatra.filestore.ociobjectstorage.client.model.BucketObjectPair;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ObjectStorageTransactionListener implements IdcTransactionListener
{
    /**
     * <p>Begins a new Transaction given a context.</p>
     *
     * @param idcToken    An integer used to specify different kinds of transactions.
     * @param dExecution  The ExecutionContext that will specify the context of the transaction.
     **/
    public void beginTransaction(int idcToken, ExecutionContext dExecution) throws ServiceException
    {
        // With a parent transaction present, no id is created or cached, so this begin adds no
        // separate cleanup scope.
        String parentTxId = ObjectStorageTransactionManager.getIdForParentTransaction();
        if (parentTxId != null) {
            return;
        }

        // The id cached on the context is how commit, rollback and close find this transaction's
        // lists later.
        String txId = ObjectStorageTransactionManager.createTransactionId();
        dExecution.setCachedObject("OCIObjectStorageTransactionId", txId);
    }

    /**
     * <p>Commits a Transaction given a context.</p>
     *
     * @param idcToken    An integer used to specify different kinds of transactions.
     * @param dExecution  The ExecutionContext that will specify the context of the transaction.
     **/
    public void commitTransaction(int idcToken, ExecutionContext dExecution) throws ServiceException
    {
        String txId = (String)dExecution.getCachedObject("OCIObjectStorageTransactionId");
        if (txId != null) {
            HashSet<String> objectsToBeDeletedOnCommit = ObjectStorageTransactionManager.getObjectsToDeleteOnCommit(txId);
            // A null or empty set means nothing was queued, so no client call is made.
            if (objectsToBeDeletedOnCommit != null && !objectsToBeDeletedOnCommit.isEmpty()) {
                Report.trace("ociobjectstorage",
                        String.format("ObjectStorageTransactionId: %s, list of objects to be deleted on commit - %s",
                                txId, objectsToBeDeletedOnCommit.toString()), null);
                List<BucketObjectPair> objectsToCleanUp = new ArrayList<>();
                // Null or empty entries are skipped; each remaining entry is a single path string
                // that BucketObjectPair is built from.
                for (String obfuscatedPathToDelete : objectsToBeDeletedOnCommit) {
                    if (!StringUtils.isNullOrEmpty(obfuscatedPathToDelete)) {
                        objectsToCleanUp.add(new BucketObjectPair(obfuscatedPathToDelete));
                    }
                }

                try {
                    ObjectStorageClient client = ObjectStorageClientProvider.getClient();
                    // Uses the session's retry strategy, not the per-operation strategies the
                    // upload and download code uses.
                    ObjectStorageGenericUtilities.deleteObjects
                            (client.getSession(), client.getConfig(), client.getSession().getRetryStrategy(),
                                    objectsToCleanUp, ((ObjectStorageClientImpl)client).getThreadPool(), client.getConfig().getMaxThreadsPerDelete());
                    // The set is cleared only after the delete call returns, so a throwing delete
                    // leaves the entries in place until close discards them.
                    objectsToBeDeletedOnCommit.clear();
                } catch (DataException | ObjectStorageServiceException de) {
                    throw new ServiceException(de);
                }
            }
        }
    }

    /**
     * <p>Rolls back a Transaction given a context.</p>
     *
     * @param idcToken    An integer used to specify different kinds of transactions.
     * @param dExecution  The ExecutionContext that will specify the context of the transaction.
     **/
    public void rollbackTransaction(int idcToken, ExecutionContext dExecution) throws ServiceException
    {
        String txId = (String)dExecution.getCachedObject("OCIObjectStorageTransactionId");
        if (txId != null) {
            // Holds entries such as "bucket/object" strings registered through
            // addToDeletesOnRollbackList after successful uploads.
            HashSet<String> objectsToBeDeletedOnRollback = ObjectStorageTransactionManager.getObjectsToDeleteOnRollback(txId);
            if (objectsToBeDeletedOnRollback != null && !objectsToBeDeletedOnRollback.isEmpty()) {
                Report.trace("ociobjectstorage",
                        "ObjectStorageTransactionId: " + txId + ", list of objects to be deleted on rollback - "+objectsToBeDeletedOnRollback.toString(), null);
                List<BucketObjectPair> objectsToCleanUp = new ArrayList<>();
                for (String obfuscatedPathToDelete : objectsToBeDeletedOnRollback) {
                    if (!StringUtils.isNullOrEmpty(obfuscatedPathToDelete)) {
                        objectsToCleanUp.add(new BucketObjectPair(obfuscatedPathToDelete));
                    }
                }

                try {
                    ObjectStorageClient client = ObjectStorageClientProvider.getClient();
                    ObjectStorageGenericUtilities.deleteObjects
                            (client.getSession(), client.getConfig(), client.getSession().getRetryStrategy(),
                                    objectsToCleanUp, ((ObjectStorageClientImpl)client).getThreadPool(), client.getConfig().getMaxThreadsPerDelete());
                    objectsToBeDeletedOnRollback.clear();
                } catch (DataException de) {
                    throw new ServiceException(de);
                } catch (ObjectStorageServiceException de) {
                    throw new ServiceException(de);
                }
            }

            // Runs only after the rollback deletes; if those throw, the rename is not attempted.
            ObjectStorageTransactionManager.RenameTransaction renameObject = ObjectStorageTransactionManager.getRenameOnRollback(txId);
            if (renameObject != null && renameObject.isSet()) {
                try {
                    ObjectStorageClient client = ObjectStorageClientProvider.getClient();
                    // Renames the object from its current name to the recorded new name; isSet
                    // guards against an unset record.
                    ObjectStorageGenericUtilities.renameObject(client.getSession(), client.getConfig(),
                            client.getSession().getRetryStrategy(), null, renameObject.getBucket(),
                            renameObject.getCurrentObject(), renameObject.getNewObject());
                } catch (DataException de) {
                    throw new ServiceException(de);
                } catch (ObjectStorageServiceException de) {
                    throw new ServiceException(de);
                }
            }
        }
    }

    /**
     * <p>Closes a TransactionListener given a context.</p>
     *
     * @param idcToken    An integer used to specify different kinds of transactions.
     * @param dExecution  The ExecutionContext that will specify the context of the transaction.
     **/
    public void closeTransactionListener(int idcToken, ExecutionContext dExecution) throws ServiceException
    {
        String txId = (String)dExecution.getCachedObject("OCIObjectStorageTransactionId");
        if (txId != null) {
            Report.trace("ociobjectstorage",
                    "Clean up of ObjectStorageTransactionId " + txId, null);
            // Drops the manager's lists for this id, then clears the cached id so a later commit
            // or rollback on this context does nothing.
            ObjectStorageTransactionManager.deleteTransaction(txId);
            dExecution.setCachedObject("OCIObjectStorageTransactionId", null);
        }
    }

    public static Object idcVersionInfo(Object caller)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 175442 $";
    }
}
