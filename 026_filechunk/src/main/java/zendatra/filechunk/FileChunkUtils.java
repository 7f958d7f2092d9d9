/*
 * Helpers of the file chunk feature that the cleanup task, the storage rule data and the object storage
 * component call: the default storage rule of new chunks, the bucket named in an object storage chunk's
 * external location (bucket::chunk id::checksum), the removal of a chunk's stored object from object storage
 * (through the object storage component, found by name so that this part does not need it) or from the file
 * system, and whether any chunk is kept in object storage.
 */
package zendatra.filechunk;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.MapParameters;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class FileChunkUtils
{
    /** The class of the object storage component that deletes a chunk's object. */
    static final String OBJECT_STORAGE_CHUNK_UTILS = "zendatra.filestore.ociobjectstorage.ObjectStorageTempObjectUtils";

    public static String getDefaultStorageRule()
    {
        return FileChunkConstants.DEFAULT_STORAGE_RULE;
    }

    /** The bucket, the part before the first "::"; null when there is no such part. */
    public static String getBucketNameFromExternalLocation(String externalLocation)
    {
        if (externalLocation == null
            || !externalLocation.contains(FileChunkConstants.CHUNK_EXTERNAL_REFERENCE_DELIMITER))
        {
            return null;
        }
        return externalLocation.substring(0, externalLocation.indexOf(FileChunkConstants.CHUNK_EXTERNAL_REFERENCE_DELIMITER));
    }

    public static void doOCIObjectDelete(FileChunk chunk) throws ServiceException
    {
        try
        {
            Class.forName(OBJECT_STORAGE_CHUNK_UTILS).getMethod("deleteFileChunk", FileChunk.class).invoke(null, chunk);
        }
        catch (InvocationTargetException e)
        {
            if (e.getCause() instanceof ServiceException)
            {
                throw (ServiceException) e.getCause();
            }
            throw new ServiceException(-1, LocaleUtils.encodeMessage("csFileStorageTemporaryObjectDeleteException",
                    null, chunk.getObjectName(), e.getCause().getMessage()));
        }
        catch (ReflectiveOperationException e)
        {
            throw new ServiceException(-1, LocaleUtils.encodeMessage("csFileStorageTemporaryObjectDeleteException",
                    null, chunk.getObjectName(), e.toString()));
        }
    }

    /** Deletes the chunk's file, its external location; a file that is gone already counts as deleted. */
    public static void doFileSystemObjectDelete(FileChunk chunk) throws ServiceException
    {
        File file = new File(chunk.getChunkExternalLocation());
        if (file.exists() && !file.delete())
        {
            throw new ServiceException(-1, LocaleUtils.encodeMessage("csFileStorageTemporaryObjectDeleteException",
                    null, chunk.getObjectName(), file.getPath()));
        }
    }

    public static Boolean hasFileChunkOnOCIStorage() throws DataException
    {
        MapParameters params = new MapParameters(new HashMap<String, String>());
        params.setObject("dChunkStorageType", "OCIObjectStorage");
        ResultSet rs = WorkspaceUtils.createResultSet("QfileChunksOfStorageType", params, "system");
        return !rs.isEmpty();
    }
}
