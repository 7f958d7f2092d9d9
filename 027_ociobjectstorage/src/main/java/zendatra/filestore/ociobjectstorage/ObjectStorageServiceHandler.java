/*
 * Service actions for the OCI Object Storage filestore. Two of them pass a DOC_INFO result set and
 * one request parameter straight to ObjectStorageUtils, to change a revision's storage tier or to
 * restore it from archive. doCheckinObject checks in an object that was already uploaded to a
 * bucket: it validates and fills request fields, then runs CHECKIN_UNIVERSAL_SUB as a nested
 * service on the same binder, so flags written by the nested checkin are read back here.
 * Afterwards it may delete the prestaged source object, and it always removes the local temp file
 * and its binder flags.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientImpl;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientProvider;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.server.IdcServiceAction;
import zendatra.server.Service;
import zendatra.server.ServiceData;
import zendatra.server.ServiceHandler;
import zendatra.server.ServiceManager;
import zendatra.shared.SharedObjects;

import java.io.File;

public class ObjectStorageServiceHandler extends ServiceHandler
{

    /**
     * Sends every DOC_INFO row, with the requested StorageTier, to the shared utility; a missing
     * result set is passed on as null, because the cast applies only to the reference.
     */
    @IdcServiceAction
    public void updateRevisionStorageTier() throws ServiceException, DataException
    {
        Report.trace(ObjectStorageConstants.OBJECTSTORAGE_TRACE_SECTION, "in updateRevisionStorageTier", null);

        final DataResultSet revisionRows = (DataResultSet)m_binder.getResultSet("DOC_INFO");

        ObjectStorageUtils.updateRevisionStorageTier(revisionRows, m_binder.getLocal("StorageTier"));
    }

    /**
     * DataBinderUtils.getInteger is given -1 as its fallback for hours, and that value goes
     * unchanged to restoreRevisionFromArchive.
     */
    @IdcServiceAction
    public void restoreRevisionFromArchive() throws ServiceException, DataException
    {
        Report.trace(ObjectStorageConstants.OBJECTSTORAGE_TRACE_SECTION, "in restoreRevisionFromArchive", null);

        final DataResultSet revisionRows = (DataResultSet) m_binder.getResultSet("DOC_INFO");

        ObjectStorageUtils.restoreRevisionFromArchive(revisionRows, DataBinderUtils.getInteger(m_binder, "hours", -1));
    }

    @IdcServiceAction
    public void doCheckinObject() throws ServiceException, DataException
    {
        Report.trace(ObjectStorageConstants.OBJECTSTORAGE_TRACE_SECTION, "in doCheckinObject", null);

        // Saved because the nested service runs on this same binder and may replace IdcService;
        // the finally block restores it only if it was set and has since changed.
        final String originalService = m_binder.getLocal("IdcService");

        // Clears temp file state left in the binder, so that only values set by this request's
        // nested checkin can trigger a file delete or a source object delete.
        m_binder.removeLocal(ObjectStorageConstants.CHECKIN_OBJECT_TEMP_FILE_PATH);
        m_binder.removeLocal(ObjectStorageConstants.CHECKIN_OBJECT_LOCAL_TEMP_FILE_FLAG);
        m_binder.removeLocal(ObjectStorageConstants.CHECKIN_OBJECT_SOURCE_DELETE_SCHEDULED_FLAG);

        try
        {
            final String fFileName = m_binder.getLocal("fFileName");
            String originalFileName = m_binder.getLocal("OriginalFileName");

            // Falls back from OriginalFileName to fFileName. With OriginalFileName empty and
            // fFileName set to report.pdf, report.pdf is used; with both empty, the request fails
            // with csCheckinObjectRequiresFilename.
            if ( StringUtils.isNullOrEmpty(originalFileName) && !StringUtils.isNullOrEmpty(fFileName) )
            {
                originalFileName = fFileName;
            }

            if ( StringUtils.isNullOrEmpty(originalFileName) )
            {
                final String msg = LocaleUtils.encodeMessage("csCheckinObjectRequiresFilename", null);
                throw new ServiceException(-96, msg);
            }

            // The title defaults to the resolved file name only when none was supplied.
            if ( StringUtils.isNullOrEmpty(m_binder.getLocal("dDocTitle")) )
            {
                m_binder.putLocal("dDocTitle", originalFileName);
            }

            if ( StringUtils.isNullOrEmpty(m_binder.getLocal("dObjectName")) )
            {
                final String msg = LocaleUtils.encodeMessage("csRequiredParameterMissing", null, "dObjectName");
                throw new ServiceException(-97, msg);
            }

            if ( StringUtils.isNullOrEmpty(m_binder.getLocal("dBucketName")) )
            {
                final String msg = LocaleUtils.encodeMessage("csRequiredParameterMissing", null, "dBucketName");
                throw new ServiceException(-97, msg);
            }

            // The ETag check is on unless the enforce setting is false, so by default a request
            // without dObjectETag is rejected before any checkin work starts.
            if ( SharedObjects.getEnvValueAsBoolean(ObjectStorageConstants.CHECKIN_OBJECT_ENFORCE_ETAG_MATCH_ENV, true)
                    && StringUtils.isNullOrEmpty(m_binder.getLocal("dObjectETag")) )
            {
                final String msg = LocaleUtils.encodeMessage("csRequiredParameterMissing", null, "dObjectETag");
                throw new ServiceException(-97, msg);
            }

            // Marks the request for the nested checkin, names the primary file after the resolved
            // name, and drops any primaryFile:path, so no upload path supplied by the caller is
            // used; primary file validation is switched off.
            m_binder.putLocal("isCheckinObject", "1");
            m_binder.putLocal("forcePopulateMissingDocumentValues", "1");
            m_binder.putLocal("OriginalFileName", originalFileName);
            m_binder.putLocal("primaryFile", originalFileName);
            m_binder.removeLocal("primaryFile:path");
            m_binder.putLocal("ValidatePrimaryFile", "0");
            
            // Looked up on every call; if the service is not defined, the request fails with
            // csNoServiceDefined before anything is checked in.
            final ServiceData nestedServiceData = ServiceManager.getService("CHECKIN_UNIVERSAL_SUB");

            if (nestedServiceData == null)
            {
                throw new DataException(null, -32, "csNoServiceDefined", new Object[] { "CHECKIN_UNIVERSAL_SUB" });
            }

            // The nested service shares this workspace and binder, so everything it writes,
            // including the temp file flags, is visible here after it returns; it also gets the
            // current request's user data.
            final Service nestedService = ServiceManager.createService(nestedServiceData.m_classID, m_workspace, null, m_binder, nestedServiceData);
            nestedService.initDelegatedObjects();
            nestedService.setUserData(m_service.getUserData());
            nestedService.setConditionVar("IsInvokedInternal", false);
            nestedService.setConditionVar("AlwaysAllowNestedTransactions", true);

            // If the nested checkin throws, the source object delete below is skipped, while the
            // finally block still cleans up.
            nestedService.doUnsecuredRequestInternal(nestedService.getUserData());

            deletePrestagedSourceObjectAfterSuccessfulLocalCheckin();
        }
        finally
        {
            // Runs on success and on failure alike, so neither the temp file nor its flags outlive
            // the request.
            deleteCheckinObjectTempFile();

            if (!StringUtils.isNullOrEmpty(originalService) && !originalService.equals(m_binder.getLocal("IdcService")))
            {
                m_binder.putLocal("IdcService", originalService);
            }
        }
    }

    /**
     * Deletes the prestaged bucket object only when the nested checkin reported a local temp file
     * and neither preserveSourceObject nor a scheduled delete is set. For example, with that flag
     * true and both others false, dObjectName is deleted from dBucketName.
     */
    private void deletePrestagedSourceObjectAfterSuccessfulLocalCheckin() throws ServiceException, DataException
    {
        if ( !DataBinderUtils.getLocalBoolean(m_binder, ObjectStorageConstants.CHECKIN_OBJECT_LOCAL_TEMP_FILE_FLAG, false) )
        {
            return;
        }

        if ( DataBinderUtils.getLocalBoolean(m_binder, ObjectStorageConstants.CHECKIN_OBJECT_PRESERVE_SOURCE_OBJECT_ARG, false)
                || DataBinderUtils.getLocalBoolean(m_binder, ObjectStorageConstants.CHECKIN_OBJECT_SOURCE_DELETE_SCHEDULED_FLAG, false) )
        {
            return;
        }

        final String prestagedBucket = m_binder.getLocal("dBucketName");
        final String prestagedObject = m_binder.getLocal("dObjectName");

        try
        {
            // The cast requires the provider to return an ObjectStorageClientImpl, since the
            // session and config are read from it.
            final ObjectStorageClientImpl client = (ObjectStorageClientImpl) ObjectStorageClientProvider.getClient();

            ObjectStorageGenericUtilities.deleteObject(client.getSession(), client.getConfig(), client.getConfig().getRetryStrategyHeadGet(),
                    prestagedBucket, prestagedObject);

            Report.trace(ObjectStorageConstants.OBJECTSTORAGE_TRACE_SECTION,
                    String.format("CHECKIN_OBJECT deleted prestaged source object after local temp file checkin. Bucket: %s, object: %s",
                            prestagedBucket, prestagedObject), null);
        }
        catch (final ObjectStorageException e)
        {
            // Raised after the nested checkin has already returned, so the request fails at its
            // final step.
            final String msg = LocaleUtils.encodeMessage("csPreStagedObjectDeleteFailed", null,
                    prestagedBucket, prestagedObject, e.getMessage());
            throw new ServiceException(-1, msg, e);
        }
    }

    /**
     * Never throws: a missing path or a missing file is skipped, and a failed delete is only
     * traced.
     */
    private void deleteCheckinObjectTempFile()
    {
        final String tempFilePath = m_binder.getLocal(ObjectStorageConstants.CHECKIN_OBJECT_TEMP_FILE_PATH);

        if ( !StringUtils.isNullOrEmpty(tempFilePath) )
        {
            final File tempFile = new File(tempFilePath);

            if ( tempFile.exists() && !tempFile.delete() )
            {
                Report.trace(ObjectStorageConstants.OBJECTSTORAGE_TRACE_SECTION,
                        "Unable to delete CHECKIN_OBJECT temp file " + tempFilePath, null);
            }
        }

        // Removed here as well as at the start of doCheckinObject, so a reused binder never
        // carries these values into the next request.
        m_binder.removeLocal(ObjectStorageConstants.CHECKIN_OBJECT_TEMP_FILE_PATH);
        m_binder.removeLocal(ObjectStorageConstants.CHECKIN_OBJECT_LOCAL_TEMP_FILE_FLAG);
        m_binder.removeLocal(ObjectStorageConstants.CHECKIN_OBJECT_SOURCE_DELETE_SCHEDULED_FLAG);

        // Drops primaryFile:path only when it points at the temp file just deleted, so a different
        // path set elsewhere is kept.
        if ( !StringUtils.isNullOrEmpty(tempFilePath) && tempFilePath.equals(m_binder.getLocal("primaryFile:path")) )
        {
            m_binder.removeLocal("primaryFile:path");
        }
    }

    public static Object idcVersionInfo(final Object helper)
    {
        final String revision = "$Rev: 175442 $";
        return "releaseInfo=dev,releaseRevision=" + revision;
    }

}
