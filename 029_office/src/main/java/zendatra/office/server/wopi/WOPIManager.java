/*
 * Singleton wrapper around one InMemoryFileLockImplementor that holds WOPI file locks in memory.
 * The lock, unlock and relock methods pass a file identifier and WOPI lock id to the implementor.
 * When it returns false, they encode a localized message and pass it to the service's
 * createServiceExceptionEx with code -50. The query methods forward to the implementor unchanged,
 * and retrieveLockInformation and getFileLockID read the stored lock data for one file. Because
 * all callers share the instance, all locks live in the one cache its constructor creates.
 */
package zendatra.office.server.wopi;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.office.common.InMemoryFileLockData;
import zendatra.office.common.InMemoryFileLockImplementor;
import zendatra.server.Service;

import java.util.Vector;

/*
 * Wrapping class to have WOPI code contained in one place
 */

public class WOPIManager
{
    /**
     * Created on the first getInstance call and kept afterwards, so every caller works against the
     * same lock cache.
     */
    private static WOPIManager m_instance;
    private InMemoryFileLockImplementor m_wopiCache;

    private WOPIManager() throws DataException, ServiceException
    {
        m_wopiCache = new InMemoryFileLockImplementor();
    }

    public static synchronized WOPIManager getInstance() throws DataException, ServiceException
    {
        if(m_instance == null)
        {
            m_instance = new WOPIManager();
        }

        return m_instance;
    }

    private void setLogging(Service service, DataBinder binder)
    {
        if(service != null && binder != null)
        {
            return;
        }
    }

    
    /**
     * Swaps oldWOPILockId for newWOPILockId on the file in a single implementor call; a false
     * result is reported as a lock mismatch.
     */
    public void unLockFileAndRelockFile(String oldWOPILockId, String newWOPILockId, String fileIdentifier, Service service, DataBinder binder) throws ServiceException, DataException
    {
        boolean fileRelocked = m_wopiCache.unlockRelockFile(fileIdentifier, oldWOPILockId, newWOPILockId, service, binder);
        if(!fileRelocked)
        {
            setLogging(service, binder);

            String msg = LocaleUtils.encodeMessage("csWOPIFailedLockMismatch",
                null, fileIdentifier);
            service.createServiceExceptionEx(null, msg, -50);
        }
    }

    public void lockFile(String wopiLockId, String itemIdentifier,
            Service service, DataBinder binder) throws DataException, ServiceException
    {
        boolean hasLockedFile = m_wopiCache.lockFile(itemIdentifier, wopiLockId,
                service, binder, false);

        if(!hasLockedFile)
        {
            setLogging(service, binder);

            String msg = LocaleUtils.encodeMessage("csWOPIFailedToLockFile",
                null, itemIdentifier);
            service.createServiceExceptionEx(null, msg, -50);
        }
    }

    public void unLockFile(String wopiLockId, String itemIdentifier,
            Service service, DataBinder binder) throws DataException, ServiceException
    {
        boolean hasUnlockedFile = m_wopiCache.unLockFile(itemIdentifier, wopiLockId,
                service, binder);

        if(!hasUnlockedFile)
        {
            setLogging(service, binder);

            String msg = LocaleUtils.encodeMessage("csWOPIFailedToUnLockFile",
                null, itemIdentifier);
            service.createServiceExceptionEx(null, msg, -50);
        }
    }

    /**
     * Same implementor call as lockFile but with the final flag true, and a false result is
     * reported as a lock mismatch rather than a lock failure.
     */
    public void relockFile(String wopiLockId, String itemIdentifier,
            Service service, DataBinder binder) throws ServiceException
    {
        boolean hasLockedFile = m_wopiCache.lockFile(itemIdentifier, wopiLockId,
                service, binder, true);

        if(!hasLockedFile)
        {
            setLogging(service, binder);

            String msg = LocaleUtils.encodeMessage("csWOPIFailedLockMismatch",
                null, itemIdentifier);
            service.createServiceExceptionEx(null, msg, -50);
        }
    }

    /**
     * Adds a one-row LockInformation result set holding identifier, lock id, user id and
     * expiration as a Long; with no lock data, only a trace is written and the binder is left
     * unchanged, so callers must check for the result set.
     */
    public void retrieveLockInformation(String itemIdentifier, DataBinder binder)
    {
        InMemoryFileLockData fileLockInformation = m_wopiCache.getFileLockInformation(itemIdentifier);

        if(fileLockInformation != null)
        {
            DataResultSet wopiLockInformation = new DataResultSet(new String[] {
                    "fIdentifier", "fWopiLockId", "dUserId", "fLockExpiration"});
            Vector row = new Vector();
            row.add(fileLockInformation.m_fileIdentifier);
            row.add(fileLockInformation.m_lockId);
            row.add(fileLockInformation.m_userId);
            row.add(Long.valueOf(fileLockInformation.m_expiration));

            wopiLockInformation.addRow(row);

            binder.addResultSet("LockInformation", wopiLockInformation);
        }
        else
        {
            Report.trace("wopi", "[" + itemIdentifier
                    + "] Lock information not found.", null);
        }
    }
    
    public boolean isFileLocked(String itemIdentifier)
    {
        return m_wopiCache.isFileLocked(itemIdentifier);
    }
    
    /**
     * The overloads that take a binder and service pass them on to the implementor; the shorter
     * ones call its overloads without them.
     */
    public boolean isFileLocked(String itemIdentifier, DataBinder binder, Service service)
    {
        return m_wopiCache.isFileLocked(itemIdentifier, binder, service);
    }
    
    public boolean isFileLockedForId(String itemIdentifier, String wopiLockId)
    {
        return m_wopiCache.isFileLockedForId(itemIdentifier, wopiLockId);
    }

    public boolean isFileLockedForId(String itemIdentifier, String wopiLockId, DataBinder binder, Service service)
    {
        return m_wopiCache.isFileLockedForId(itemIdentifier, wopiLockId, binder, service);
    }
    
    /**
     * Returns null both when no lock data exists for the identifier and when the stored lock id is
     * itself null.
     */
    public String getFileLockID (String itemIdentifier)
    {
        InMemoryFileLockData fileLockInformation = m_wopiCache.getFileLockInformation(itemIdentifier);

        if(fileLockInformation != null)
        {
            return fileLockInformation.m_lockId;
        }
        
        return null;
        
    }
    
    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173209 $";
    }
}
