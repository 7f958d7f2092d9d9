/*
 * The upload of a file chunk: the file at primaryFile:path is kept as the user's chunk dObjectName until it
 * expires (after chunkExpirationSeconds, by default a day), as long as the user's chunks stay within the
 * user's quota (dUserChunkQuota, by default 5 GB). The chunk's file goes to the file system (the folder
 * filechunks of the vault), its row to FileChunks, and the user's chunk count and size grow by it; the
 * cleanup job removes it once it has expired.
 */
package zendatra.filechunk;

import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.server.ServiceHandler;
import zendatra.shared.SharedObjects;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

/**
 * Serves the chunk upload. Steps run in order: checks, quota, copy to disk, then one transaction
 * for the row and the totals, and finally the reply read back from the database.
 */
public class FileChunkServiceHandler extends ServiceHandler
{
    public void uploadFileChunk() throws ServiceException, DataException
    {
        // The calling user's name keys the usage lookup, the quota and the chunk row.
        String owner = m_service.getUserData().m_name;
        String objectName = m_binder.getLocal(FileChunkConstants.OBJECT_NAME_KEY);
        // A name that is null, empty, longer than OBJECT_NAME_MAXSIZE or not matching
        // OBJECT_NAME_PATTERN is refused before any file or row is touched.
        if (objectName == null || objectName.isEmpty() || objectName.length() > FileChunkConstants.OBJECT_NAME_MAXSIZE
            || !FileChunkConstants.OBJECT_NAME_PATTERN.matcher(objectName).matches())
        {
            throw new ServiceException(-1, LocaleUtils.encodeMessage("csFileChunkObjectNameInvalid", null, objectName));
        }
        String path = m_binder.getLocal("primaryFile:path");
        // The path must name an existing regular file; a missing or directory path is reported as
        // the missing field.
        if (path == null || !new File(path).isFile())
        {
            throw new ServiceException(-1, LocaleUtils.encodeMessage("csRequiredFieldMissing", null, "primaryFile:path"));
        }
        // The size is measured from the file on disk, not taken from the request.
        long size = new File(path).length();

        FileChunkSchemaManager manager = FileChunkSchemaManager.getSchemaManager();
        FileChunkUtilizationRecord usage = manager.retrieveUserChunkUtilizationInfo(owner);
        // The user's own quota property is parsed here, with DEFAULT_TEMPORARY_OBJECT_QUOTA as the
        // fallback given to parseLong.
        long quota = NumberUtils.parseLong(m_service.getUserData().getProperty(FileChunkConstants.TEMP_QUOTA_KEY),
                FileChunkConstants.DEFAULT_TEMPORARY_OBJECT_QUOTA);
        // Only a total strictly above the quota is refused. With quota 15 and 5 bytes used, a
        // 10-byte chunk (total 15) passes, while 10 used plus 10 new (20) fails.
        if (usage.getBytesUsed() + size > quota)
        {
            throw new ServiceException(-1, LocaleUtils.encodeMessage("csFileChunkQuotaExceeded", null, owner,
                    usage.getBytesUsed(), size, quota));
        }
        int seconds = NumberUtils.parseInteger(m_binder.getLocal(FileChunkConstants.EXPIRATION_SECONDS_REQ_KEY),
                FileChunkConstants.DEFAULT_TEMPORARY_OBJECT_EXPIRATION_SECONDS);
        // The 1000L factor makes the product a long, so a large number of seconds does not
        // overflow int; 0 seconds gives an expiry of now.
        Date expiryDate = new Date(System.currentTimeMillis() + 1000L * seconds);

        String vaultDir = SharedObjects.getEnvironmentValue("VaultDir");
        // Without VaultDir the folder falls back to the JVM temp directory. The random UUID file
        // name keeps two uploads of the same object name from sharing a file.
        File target = new File(new File(vaultDir == null || vaultDir.isEmpty()
                ? new File(System.getProperty("java.io.tmpdir"), "zendatra-vault") : new File(vaultDir), "filechunks"),
                UUID.randomUUID().toString());
        // The flag is true only between beginTran and commitTran, so finally rolls back and
        // removes the copied file only when the row or the totals failed.
        boolean inTran = false;
        try
        {
            target.getParentFile().mkdirs();
            // The file is copied before the transaction, so the row always points at a file that
            // exists.
            Files.copy(new File(path).toPath(), target.toPath());
            m_workspace.beginTran();
            inTran = true;
            manager.createChunk(m_workspace, owner, objectName, expiryDate, FileChunkUtils.getDefaultStorageRule(),
                    "FileStorage", size, target.getPath());
            manager.adjustUserChunkUtilizationInfo(owner, 1, size);
            m_workspace.commitTran();
            inTran = false;
        }
        catch (IOException e)
        {
            throw new ServiceException(-1, LocaleUtils.encodeMessage("csFileStorageTemporaryObjectCreateException", null, objectName), e);
        }
        finally
        {
            if (inTran)
            {
                m_workspace.rollbackTran();
                target.delete();
            }
        }
        // Reading the committed row back makes the reply show the stored expiry and size.
        FileChunk chunk = manager.retrieveChunk(m_workspace, owner, objectName);
        m_binder.putLocal(FileChunkConstants.CHUNK_EXPIRY_DATE_KEY, LocaleUtils.formatODBC(chunk.getChunkExpiryDate()));
        m_binder.putLocal(FileChunkConstants.CHUNK_SIZE_KEY, String.valueOf(chunk.getChunkSize()));
        // Usage is read again after the adjustment, so the totals in the reply include this chunk.
        usage = manager.retrieveUserChunkUtilizationInfo(owner);
        m_binder.putLocal(FileChunkConstants.USER_TOTAL_CHUNK_COUNT, String.valueOf(usage.getChunkCount()));
        m_binder.putLocal(FileChunkConstants.USER_TOTAL_CHUNK_SIZE, String.valueOf(usage.getBytesUsed()));
    }
}
