/*
 * Checks a check-in object job request, held in the inherited data map, before the job uses it.
 * validate makes one pass over every entry and rejects reserved or prefixed keys and non-scalar
 * values. It then requires the object and bucket names, an ETag unless the environment turns that
 * off, and at least one file name. Failures throw ServiceException: -96 for a forbidden or badly
 * typed field, built by invalid, and -97 for a missing value.
 */
package zendatra.filestore.ociobjectstorage.rest;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.rest.bean.BulkActionBean;
import zendatra.shared.SharedObjects;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
* Request payload for a check-in object job. Reserved fields are rejected and
* values must be scalars.
*/
public class CheckinObjectRequestBean extends BulkActionBean
{
    /**
     * A non-null value under one of these keys must be a String, so a Number for dDocType fails,
     * while other keys may hold numbers or booleans.
     */
    private static final Set<String> STRING_FIELDS =
        new HashSet<>(Arrays.asList("dObjectName", "dBucketName", "dObjectETag",
            "OriginalFileName", "fFileName", "dDocName", "dDocTitle", "dDocType",
            "dSecurityGroup", "dDocAccount", "dDocAuthor", "xStorageRule",
            "parent", "item", "ConflictResolutionMethod", "UserDateFormat",
            "UserTimeZone"));

    /**
     * Keys a caller may never supply; they are checked before the value, so even a null value
     * under one of them fails.
     */
    private static final Set<String> RESERVED_FIELDS =
        new HashSet<>(Arrays.asList("dUser", "REMOTE_USER", "IdcService",
            "jobId", "jobType", "jobParameters", "FilesAdded",
            "ValidatePrimaryFile", "primaryFile", "primaryFile:path",
            "isCheckinObject", "isCheckinObjectLocalTempFile",
            "checkinObjectTempFilePath",
            "isCheckinObjectSourceDeleteScheduled",
            "prestagedObjectBucket"));

    public void validate() throws ServiceException
    {
        for (Map.Entry<String, Object> entry : data.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The prefix tests also catch keys not listed, e.g. "dJobOwner".
            if (RESERVED_FIELDS.contains(key)
                || key.startsWith("dJob")
                || key.startsWith("OCIObjectStorageCheckinObject"))
            {
                throw invalid("csCheckinObjectJobReservedField", key);
            }
            // Lists, maps, arrays and any other object count as non-scalar.
            boolean scalar =
                value == null
                || value instanceof String
                || value instanceof Number
                || value instanceof Boolean;
            // null values are accepted for any non-reserved field
            if (value != null && (! scalar || (STRING_FIELDS.contains(key)
                && ! (value instanceof String))))
            {
                throw invalid("csCheckinObjectJobInvalidField", key);
            }
        }
        require("dObjectName");
        require("dBucketName");
        // The ETag is required unless this environment flag is set false; an unset flag defaults
        // to true.
        if (SharedObjects.getEnvValueAsBoolean(
            "OCIObjectStorageCheckinObjectEnforceETagMatch", true))
        {
            require("dObjectETag");
        }
        // Either name suffices; the request fails only when both are null, absent or empty.
        if (StringUtils.isNullOrEmpty(getString("OriginalFileName"))
            && StringUtils.isNullOrEmpty(getString("fFileName")))
        {
            throw new ServiceException(-97,
                LocaleUtils.encodeMessage("csCheckinObjectRequiresFilename",
                null));
        }
    }

    public String getString(String key)
    {
        Object value = getValue(key);
        // String.valueOf turns numbers and booleans into text, so require treats 0 or false as
        // present.
        return null == value ? null : String.valueOf(value);
    }

    private void require(String key) throws ServiceException
    {
        // An empty string counts as missing, the same as an absent key or a null value.
        if (StringUtils.isNullOrEmpty(getString(key)))
        {
            throw new ServiceException(-97,
                LocaleUtils.encodeMessage("csRequiredParameterMissing",
                null, key));
        }
    }

    private ServiceException invalid(String messageKey, String field)
    {
        return new ServiceException(-96,
            LocaleUtils.encodeMessage(messageKey, null, field));
    }

    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 175596 $";
    }
}
