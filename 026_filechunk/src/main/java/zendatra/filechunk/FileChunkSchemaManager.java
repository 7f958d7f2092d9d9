/*
 * Wraps the file chunk schema calls with tracing, null-result checks and exception translation,
 * and turns the rows they return into FileChunk lists. Callers reach it through one lazily created
 * shared instance that holds no other state. Lookups by owner, selection mode, prefix or name list
 * each run their query, reject a null result set and convert the rows through
 * FileChunk.constructFromResultSet. Name lists longer than 1000 entries are split into several
 * queries whose results are merged. Create, update and delete calls turn most DataExceptions into
 * ServiceExceptions that carry localized message keys, while the list lookups let DataExceptions
 * through. Per-user utilization totals are read, rebuilt from the owned chunks when invalid,
 * adjusted or overwritten, and each successful write clears that user's cached data.
 */
package zendatra.filechunk;

import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataException;
import zendatra.data.DataStreamValue;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.UserStorage;
import zendatra.server.libserver.util.LibraryServerIOUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A helper class for higher level file chunk management functionality. This
 * class provides a 1:1 mapping between some of its methods and their
 * counterparts in FileChunkSchemaUtils.
 *
 * This class will translate DataExceptions to ServiceExceptions when some
 * calls to FileChunkSchemaUtils fail.
 *
 * Some methods in this class will exercise a specific execution path through
 * FileChunkSchemaUtils, for example, lockSelectedChunksSkipLocked(...), whereas
 * other methods which operate on similar types of queries will telescope out to
 * the same execution path, for example, retrieveChunksOwnedBy(...) and
 * retrieveSelectedChunks(...).
 */
public class FileChunkSchemaManager {

    /**
     * Lock object used only while the shared instance is being created, so two threads racing
     * through getSchemaManager cannot both construct one inside the synchronized block.
     */
    private static final Object SYNCHRONIZER = new Object();
    /**
     * Shared instance, null until the first getSchemaManager call; nothing in this class resets
     * it, so every later call returns the same object.
     */
    private static FileChunkSchemaManager m_schemaManager = null;

    /**
     * Retrieve the general FileChunkSchemaManager instance.
     *
     * @return a FileChunkSchemaManager instance
     * @throws DataException
     * @throws ServiceException
     */
    public static FileChunkSchemaManager getSchemaManager() throws DataException, ServiceException {
        // The unsynchronized first test lets every call after creation return without taking the
        // lock.
        if (m_schemaManager == null) {
            synchronized (SYNCHRONIZER) {
                // The second test inside the lock stops a thread that waited while another thread
                // created the instance from replacing it with a new one.
                if (m_schemaManager == null) {
                    m_schemaManager = new FileChunkSchemaManager();
                }
            }
        }
        // The instance holds no fields of its own, so all callers share it and every method
        // depends only on its arguments and the schema.
        return m_schemaManager;
    }

    /**
     * Retrieve a file chunk associated to the given object name. Return null if
     * no such chunk can be found.
     *
     * @param ws
     * @param owner
     * @param objectName
     * @return a FileChunk instance for the chunk associated to the given object
     * name. Null is returned if no such chunk can be found.
     * @throws ServiceException
     */
    public FileChunk retrieveChunk(Workspace ws, String owner, String objectName)
            throws ServiceException {
        // The trace text is only built when verbose tracing is on, so the string concatenation
        // costs nothing in normal runs.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk", "Looking up chunk with object name " + objectName, null);
        }
        //Attempt to locate the chunk in the schema using the object name.
        ResultSet rs = null;
        try {
            // A query failure becomes a ServiceException with
            // csFileStorageTemporaryObjectLookupException, carrying the object name and the
            // database message; the trace line keeps the original exception for diagnosis.
            rs = FileChunkSchemaUtils.selectFileChunk(ws, owner, objectName);
        } catch (DataException e) {
            Report.trace("filechunk", "An error occurred attempting to lookup chunk with object name "
                         + objectName + " in schema.", e);
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectLookupException",
                                                   null, objectName, e.getMessage());
            throw new ServiceException(-1, msg);
        }
        // A null result set is treated like a miss and yields null, unlike the list lookups below,
        // which throw DataException for null. Otherwise only the first constructed chunk is
        // returned, so any extra matching rows are ignored.
        if (rs == null) {
            Report.trace("filechunk", "Error looking up chunk with object name" + objectName, null);
            return null;
        }

        //Prepare the resulting chunk record.
        List<FileChunk> chunks = FileChunk.constructFromResultSet(rs);

        // Empty List implies no matching record(s) were found.
        return chunks.isEmpty() ? null : chunks.get(0);
    }

    /**
     * Retrieve a collection of chunks with expiry dates less than the
     * comparison expiry date. Return an empty List if no such chunks can be
     * found.
     *
     * @param ws
     * @param dExpiryDate
     * @param batchSize
     * @param fetchSize
     * @return a List of FileChunk instances, wherein the associated objects
     * have an expiry date less than dExpiryDate. The List may be empty.
     * @throws DataException
     */
    public List<FileChunk> retrieveExpiredFileChunks(Workspace ws,
                                                     Date dExpiryDate,
                                                     int batchSize,
                                                     int fetchSize)
            throws DataException {
        // dExpiryDate is only turned into text here when tracing is on; the query below receives
        // the Date object itself.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk",
                         "Looking up file chunk having an expiry date less than "
                         + dExpiryDate.toString(),
                         null);
        }
        //Attempt to locate file chunks in the schema having an expiry date less than
        //the provided dExpiryDate parameter.
        ResultSet rs = null;
        try {
            // batchSize and fetchSize go through unchanged, and FileChunkSchemaUtils decides how
            // they limit or stream the rows. A failure is traced and then rethrown as the same
            // DataException, so callers of this method see a DataException, not a
            // ServiceException.
            rs = FileChunkSchemaUtils.selectExpiredFileChunks(ws, dExpiryDate, batchSize, fetchSize);
        } catch (DataException e) {
            Report.trace("filechunk", "An error occurred attempting to lookup expired chunks.", e);
            throw e;
        }
        // A null result set counts as an error here. When no chunk has expired, the caller gets an
        // empty list rather than null.
        if (rs == null) {
            String msg = "Unexpected null ResultSet returned looking up expired chunks.";
            Report.trace("filechunk", msg, null);
            throw new DataException("Unexpected null ResultSet returned");
        }

        //Prepare the resulting chunk records
        // The list is returned just as FileChunk.constructFromResultSet built it, with no sorting
        // or filtering.
        return FileChunk.constructFromResultSet(rs);
    }

    /**
     * Retrieve an unordered collection of all chunks owned by the specified
     * owner. Return an empty List if no such chunks can be found.
     *
     * @param ws
     * @param owner
     * @return an unordered List of FileChunk instances, owned by owner. The
     * List may be empty.
     * @throws DataException
     */
    public List<FileChunk> retrieveChunksOwnedBy(Workspace ws, String owner)
            throws DataException {
        // Same path as retrieveSelectedChunks, with selection mode ALL and a null date, so both
        // owner lookups share one query builder.
        return retrieveSelectedChunks(ws, owner, FileChunkConstants.ChunkSelectionMode.ALL, null);
    }

    /**
     * Retrieve an unordered collection of all chunks owned by the specified
     * owner which meet the specified selectionMode and date parameter criteria.
     * Return an empty List if no such chunks can be found.
     *
     * @param ws
     * @param owner
     * @param selectionMode
     * @param date
     * @return an unordered List of FileChunk instances, owned by owner. The
     * List may be empty.
     * @throws DataException
     */
    public List<FileChunk> retrieveSelectedChunks(Workspace ws,
                                                  String owner,
                                                  FileChunkConstants.ChunkSelectionMode selectionMode,
                                                  Date date)
            throws DataException {
        // The trace names the owner and mode only; the date is left out of the message.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk",
                         "Looking up chunks owned by " + owner + " using selection mode " + selectionMode,
                         null);
        }

        //Locate the requested chunk records in the schema.
        ResultSet rs = null;
        try {
            // The owner, mode and date go to the schema query together, and which rows match each
            // mode is decided there. A failure is traced and rethrown unchanged.
            rs = FileChunkSchemaUtils.selectSelectedFileChunks(ws, owner, selectionMode, date);
        } catch (DataException e) {
            Report.trace("filechunk", "An error occurred attempting to select chunks owned by "
                         + owner, e);
            throw e;
        }

        // A null result is reported as a DataException, so callers can tell a failed query apart
        // from an empty match, which gives an empty list.
        if (rs == null) {
            String msg = "Unexpected null ResultSet returned attempting to select chunks owned by "
                         + owner;
            Report.trace("filechunk", msg, null);
            throw new DataException("Unexpected null ResultSet returned");
        }

        // Prepare the resulting chunk records.
        // This path takes no row locks; only the lockSelected methods below ask for locked rows.
        return FileChunk.constructFromResultSet(rs);
    }

    /**
     * Retrieve an unordered collection of all chunks owned by the specified
     * owner where the object name has prefix in its initial subString.
     *
     * Return an empty List if no such chunks can be found.
     */
    public List<FileChunk> retrieveSelectedChunksMatchPrefix(Workspace ws,
                                                             String owner,
                                                             String prefix,
                                                             FileChunkConstants.ChunkSelectionMode selectionMode,
                                                             Date date)
            throws DataException {

        // This trace line names the prefix rather than the owner, although the owner is also
        // passed to the query.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk",
                         "Looking up chunks associated to " + prefix + " using selection mode " + selectionMode,
                         null);
        }

        //Locate the requested chunk records in the schema.
        ResultSet rs = null;
        try {
            // Prefix matching on the object name is done by the schema query, together with the
            // owner, mode and date filters.
            rs = FileChunkSchemaUtils.selectSelectedFileChunksMatchPrefix(ws, owner, prefix, selectionMode, date);
        } catch (DataException e) {
            Report.trace("filechunk", "An error occurred attempting to select chunks associated to "
                         + prefix, e);
            throw e;
        }

        // The same null-result rule as retrieveSelectedChunks: null throws, while an empty match
        // returns an empty list.
        if (rs == null) {
            String msg = "Unexpected null ResultSet returned attempting to select chunks associated to "
                         + prefix;
            Report.trace("filechunk", msg, null);
            throw new DataException("Unexpected null ResultSet returned");
        }

        // Prepare the resulting chunk records.
        // Rows are converted in the order the query returned them; no ordering is applied here.
        return FileChunk.constructFromResultSet(rs);
    }

    /**
     * Retrieve a collection of specified chunks - chunks owned by the specified
     * owner and with the specified object names. Return an empty List if no
     * specified chunks can be found.
     *
     * @param ws
     * @param owner
     * @param objectNames
     * @return a List (possibly unordered) of FileChunk instances, matching the
     * criteria specified. The List may be empty.
     * @throws DataException
     */
    public List<FileChunk> retrieveSpecifiedChunks(Workspace ws, String owner, List<String> objectNames)
            throws DataException {
        // Locate the requested chunk records in the schema.
        // The object names are split into sublists of at most 1000 names, one query is
        // issued per sublist and the results of all queries are combined into a single list.
        //
        // Only a single query will be issued if the collection can be queried in one shot.
        List<FileChunk> chunksReturned = Collections.<FileChunk>emptyList();

        if (SystemUtils.m_verbose) {
            Report.trace("filechunk", "Attempting to lookup " + objectNames.size()
                         + " chunks owned by " + owner, null);
        }
        // At most 1000 names are placed in one query; larger requests are split into several
        // lookups against the same owner.
        int maxListSize = 1000;
        ArrayList<List<String>> subListArray = new ArrayList<List<String>>();
        // A list of 1000 names or fewer is used as the only sublist without copying, so one query
        // covers it.
        if (objectNames.size() <= maxListSize) {
            subListArray.add(objectNames);
        } else {
            // Round up to calculate the required number of sublists.
            int subListArraySize = (objectNames.size() + maxListSize - 1) / maxListSize;

            // The sublist count is rounded up. For 2500 names, (2500 + 999) / 1000 = 3, giving
            // ranges [0,1000), [1000,2000) and [2000,2500); Math.min trims the last range to the
            // list size.
            for (int i = 0; i < subListArraySize; i++) {
                // List.subList returns views backed by objectNames, so the caller's list must not
                // change structurally while these queries run.
                subListArray.add(objectNames.subList(i * maxListSize,
                                                     Math.min(i * maxListSize + maxListSize, objectNames.size())));
            }
        }
        // One query is issued per sublist, in order. A DataException from any sublist ends the
        // method, and the chunks gathered from earlier sublists are dropped.
        for (List<String> objectNamesSubList : subListArray) {
            ResultSet rs = null;
            try {
                rs = FileChunkSchemaUtils.selectSpecifiedFileChunks(ws, owner, objectNamesSubList);
            } catch (DataException e) {
                //Let db exceptions percolate.
                throw e;
            }
            // A null result from any sublist ends the whole lookup with a DataException, even when
            // earlier sublists succeeded.
            if (rs == null) {
                String msg = "Unexpected null ResultSet returned";
                throw new DataException(msg);
            }

            // Prepare the resulting chunk records.
            List<FileChunk> chunks = FileChunk.constructFromResultSet(rs);
            // The first non-empty result is taken as the accumulating list itself, and later
            // non-empty results are appended to it. Empty results add nothing, so the starting
            // empty list is only returned when every sublist matched nothing.
            if ((chunks != null) && (!chunks.isEmpty())) {
                // The first non-empty result becomes the returned list.
                if (chunksReturned.isEmpty()) {
                    chunksReturned = chunks;
                    continue;
                }
                // Collate the subquery results.
                chunksReturned.addAll(chunks);
            }
        }

        // A count mismatch is only traced, never raised. Names with no stored chunk simply leave
        // the returned list shorter than the request, so callers must match chunks to names
        // themselves.
        if ((chunksReturned.size() != objectNames.size()) && (SystemUtils.m_verbose)) {
            Report.trace("filechunk",
                         "Only " + chunksReturned.size()
                         + " of " + objectNames.size()
                         + " provided file chunks owned by " + owner
                         + " could be looked up", null);
        }

        // When nothing matched, this is the shared immutable Collections.emptyList(), so callers
        // must not add to it.
        return chunksReturned;
    }

    /**
     * Return an non-null list containing the owner of each chunk stored in the
     * content server, or an empty list if no chunks are present.
     *
     * @param ws
     * @return non-null List of chunk owners, may be empty
     * @throws DataException
     */
    public List<String> retrieveChunkOwnersList(Workspace ws)
            throws DataException {
        // The owner lookup takes no filter arguments beyond the workspace.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk", "Looking up file chunk owners", null);
        }
        ResultSet rs = null;
        try {
            boolean sorted = false;
            // The unsorted flag asks the schema query for no ordering, so the owners come back in
            // whatever order the database supplies.
            rs = FileChunkSchemaUtils.selectFileChunkOwners(ws, sorted);
        } catch (DataException e) {
            //Let db exceptions percolate.
            throw e;
        }
        // A null result is an error here, while an empty result is handled just below.
        if (rs == null) {
            String msg = "Unexpected null ResultSet returned";
            throw new DataException(msg);
        }

        // With no chunk rows, the shared immutable empty list is returned and no ArrayList is
        // allocated.
        if (rs.isEmpty()) {
            return Collections.<String>emptyList();
        }

        List<String> ownersList = new ArrayList<String>();
        // Walks every row from the first, reading the owner column, so the list has one entry per
        // returned row in result order.
        for (rs.first(); rs.isRowPresent(); rs.next()) {
            String owner = rs.getStringValueByName("owner");
            ownersList.add(owner);
        }
        return ownersList;
    }

    /**
     * Retrieve an {@code InputStream} for the file chunk's inline content,
     * associated to the given object name. A ServiceException is thrown if
     * the chunk does not exist.
     *
     * @param ws the workspace to retrieve the chunk from
     * @param owner owner associated to the chunk
     * @param objectName search condition for retrieving the chunk
     * @return an {@code InputStream} for the file chunk's inline content,
     * associated to the given object name
     * @throws ServiceException
     * @throws DataException
     */
    public InputStream retrieveChunkInlineContent(Workspace ws, String owner, String objectName)
            throws ServiceException, DataException, IOException {
        // Passing -1 for both range values turns off the range restriction, so the caller gets the
        // whole inline content.
        return retrieveChunkInlineContent(ws, owner, objectName, -1L, -1L);
    }

    /**
     * Retrieve an {@code InputStream} for the file chunk's inline content,
     * associated to the given object name for a specified range(start and
     * length). A ServiceException is thrown if the chunk does not exist. A
     * negative start or length disables the range restriction.
     *
     * @param ws the workspace to retrieve the chunk from
     * @param owner owner associated to the chunk
     * @param objectName search condition for retrieving the chunk
     * @param rangeStart index from where to start the stream
     * @param rangeLength the size of the range to return (number of bytes)
     * @return an {@code InputStream} for the file chunk's inline content,
     * associated to the given object name
     * @throws ServiceException
     * @throws DataException
     */
    public InputStream retrieveChunkInlineContent(Workspace ws, String owner, String objectName,
                                                  long rangeStart, long rangeLength)
            throws ServiceException, DataException, IOException {

        // The range applies only when both values are zero or more. For example, start 0 with
        // length -1 is unrestricted and returns the whole stream.
        boolean rangeRestricted = ((rangeStart >= 0) && (rangeLength >= 0));
        // Attempt to locate the chunk and stream in DB.
        ResultSet rs = null;
        try {
            // The inline-content query is keyed by owner and object name. A failure becomes a
            // ServiceException with the lookup message key, as in retrieveChunk.
            rs = FileChunkSchemaUtils.selectFileChunkWithInlineContent(ws, owner, objectName);
        } catch (DataException e) {
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectLookupException",
                                                   null, objectName, e.getMessage());
            throw new ServiceException(-1, msg);
        }
        // ensure result is available and contains the requested stream
        if ((rs == null) || rs.isEmpty() || (!rs.isRowPresent())) {
            // A null result, an empty result or no current row all mean the chunk is absent,
            // reported as a ServiceException with code -16 and the not-found key. The class uses
            // the same pairing elsewhere for missing chunks.
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectNotFound",
                                                   null, objectName);
            throw new ServiceException(-16, msg);
        }
        DataStreamValue dsv = null;
        // The content stream is only reachable through the DataStreamValue view of the result set,
        // which is why the cast is attempted.
        if (rs instanceof DataStreamValue) {
            dsv = (DataStreamValue) rs;
        }

        // sanity range check when processing range request
        long chunkSize = NumberUtils.parseLong(rs.getStringValueByName("dChunkSize"), 0);
        // The range must lie wholly inside the chunk. With a chunk size of 100, start 90 and
        // length 10 passes because 100 is not greater than 100, length 11 fails, and start 100
        // fails at any length. A dChunkSize that does not parse reads as 0, so every restricted
        // request on such a row fails.
        if (rangeRestricted && ((rangeStart >= chunkSize)
                                || ((rangeStart + rangeLength) > chunkSize))) {
            String msg = String.format("Error processing range request associated with temporary "
                                       + "chunk %s in schema. Range with start index %d of length %d is not fully contained "
                                       + "within chunk of size %d", objectName, rangeStart, rangeLength,
                                       chunkSize);
            throw new DataException(msg);
        }

        // The stream is read from the dChunkContent column of the current row that was checked
        // above.
        InputStream is = dsv.getDataStream("dChunkContent");
        // A restricted request wraps the raw stream with the chunk size, start and length so that
        // only the requested bytes are exposed; an unrestricted request returns the raw stream
        // directly.
        return (rangeRestricted)
               ? new LibraryServerIOUtilities.RangeRestrictedInputStream(is,
                                                                         chunkSize,
                                                                         rangeStart,
                                                                         rangeLength)
               : is;
    }

    /**
     * Create a chunk record in a workspace given information gathered about its
     * file or external storage (i.e. storage system specific information,
     * storage rule, etc...).
     *
     * @param ws
     * @param owner
     * @param objectName
     * @param expiryDate
     * @param storageRule
     * @param storageType
     * @param chunkSize
     * @param chunkExternalLocation
     * @return row count for insert statement, -1 indicates unique constraint
     * violation occurred
     * @throws ServiceException
     */
    public long createChunk(Workspace ws,
                            String owner,
                            String objectName,
                            Date expiryDate,
                            String storageRule,
                            String storageType,
                            long chunkSize,
                            String chunkExternalLocation)
            throws ServiceException {
        try {
            // The row count from the insert is returned as it stands, so a successful insert
            // reports the rows written and the caller checks this value.
            return FileChunkSchemaUtils.insertFileChunk(ws,
                                                        owner,
                                                        objectName,
                                                        expiryDate,
                                                        storageRule,
                                                        storageType,
                                                        chunkSize,
                                                        chunkExternalLocation);
        } catch (DataException e) {
            // Only a DataException caused by an SQLException whose vendor error code is 1 is
            // turned into the -1 return. Other causes, and exceptions with no cause, fall through
            // to the ServiceException below.
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof SQLException) {
                SQLException se = (SQLException) cause;
                //A condition of storage creation failure has been determined to
                //be:
                //  java.sql.SQLException: ORA-00001: unique constraint
                //  (COMMON.QFILECHUNK) violated
                //The workaround is to return -1 rows updated, thereby avoiding an
                //exception a controlled condition. This implies the result number
                //of rows updated must be tested back at the service.
                if (1 == se.getErrorCode()) {
                    return -1L; //Unique constraint violation.
                }   //Ignore other cases, throw a ServiceException below.
            }
            //Translate DataException to a ServiceException.
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectCreateException",
                                                   null, objectName);
            // This message names only the object; unlike the lookup errors, the database message
            // is not included.
            throw new ServiceException(-1, msg);
        }
    }

    /**
     * Create a chunk record with inline content stored within local IDC DB.
     *
     * @param ws
     * @param owner
     * @param objectName
     * @param expiryDate
     * @param storageRule
     * @param storageType
     * @param chunkSize
     * @param chunkInlineContent
     * @return row count for insert statement, -1 indicates unique constraint
     * violation occurred
     * @throws ServiceException
     */
    public long createChunkWithInlineContent(Workspace ws,
                                             String owner,
                                             String objectName,
                                             Date expiryDate,
                                             String storageRule,
                                             String storageType,
                                             long chunkSize,
                                             File chunkInlineContent)
            throws ServiceException {
        try {
            // The same flow as createChunk, except that the content comes from a File and no
            // external location is passed.
            return FileChunkSchemaUtils.insertFileChunkWithInlineContent(ws,
                                                                         owner,
                                                                         objectName,
                                                                         expiryDate,
                                                                         storageRule,
                                                                         storageType,
                                                                         chunkSize,
                                                                         chunkInlineContent);
        } catch (DataException e) {
            // The same error-code rule as createChunk: vendor code 1 on an SQLException cause
            // yields -1, and anything else becomes a ServiceException with the create message key.
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof SQLException) {
                SQLException se = (SQLException) cause;
                //A condition of storage creation failure has been determined to
                //be:
                //  java.sql.SQLException: ORA-00001: unique constraint
                //  (COMMON.QFILECHUNK) violated
                //The workaround is to return -1 rows updated, thereby avoiding an
                //exception a controlled condition. This implies the result number
                //of rows updated must be tested back at the service.
                if (1 == se.getErrorCode()) {
                    return -1L; //Unique constraint violation.
                }   //Ignore other cases, throw a ServiceException below.
            }
            //Translate DataException to a ServiceException.
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectCreateException",
                                                   null, objectName);
            throw new ServiceException(-1, msg);
        }
    }

    /**
     * Delete the chunk record from the workspace.
     *
     * @param ws
     * @param chunk
     * @throws ServiceException
     */
    public void deleteChunk(Workspace ws, FileChunk chunk)
            throws ServiceException {
        // Delegates with throwIfNotFound set to true and drops the boolean result, so this form
        // either succeeds or throws.
        deleteChunk(ws, chunk, true);
    }

    /**
     * Delete the chunk record from the workspace. A ServiceException will be
     * thrown if the chunk is not found and the throwIfNotFound param is set to
     * true.
     *
     * @param ws
     * @param chunk
     * @throws ServiceException
     */
    public boolean deleteChunk(Workspace ws, FileChunk chunk, boolean throwIfNotFound)
            throws ServiceException {
        //Attempt to locate the chunk in the schema using the object name.
        try {
            // The delete is keyed only by the chunk's owner and object name; no other field of the
            // FileChunk is used.
            long deletedRowCount = FileChunkSchemaUtils.deleteFileChunk(ws, chunk.getOwner(),
                                                                        chunk.getObjectName());

            // Any non-zero row count counts as a successful delete.
            if (deletedRowCount != 0) {
                return true;
            }

            //The chunk has already been deleted (most likely)
            if (SystemUtils.m_verbose) {
                Report.trace("filechunk", "Delete failed - file chunk with object name "
                             + chunk.getObjectName() + " missing from schema.", null);
            }

            // The -16 ServiceException raised here is not a DataException, so it leaves the method
            // unchanged and is not wrapped again by the catch below.
            if (throwIfNotFound) {
                //Did no deletions, translate to a ServiceException.
                String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectNotFound",
                                                       null, chunk.getObjectName());
                throw new ServiceException(-16, msg);
            } else {
                return false;
            }
        } catch (DataException e) {
            // Database failures become a ServiceException with code -1 and the delete message key,
            // carrying the object name and the database message.
            Report.trace("filechunk", "An error occurred attempting to delete chunk with object name "
                         + chunk.getObjectName() + " in schema.", e);
            //Translate DataException to a ServiceException.
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectDeleteException",
                                                   null, chunk.getObjectName(), e.getMessage());
            throw new ServiceException(-1, msg);
        }
    }

    /**
     * Delete all the chunks in the collection. Multiple DB delete statements
     * will be used (one for each chunk in the provided List).
     *
     * @param ws
     * @param chunks
     * @return
     * @throws DataException
     * @throws ServiceException
     */
    public long deleteChunks(Workspace ws, Collection<FileChunk> chunks)
            throws DataException, ServiceException {
        // The defaults require one owner across all chunks and treat missing chunks as skipped
        // rather than as errors.
        return deleteChunks(ws, chunks, true, false);
    }

    /**
     * Delete all the chunks in the collection. Multiple DB delete statements
     * will be used (one for each chunk in the provided List). If throwIfNotFound
     * is true then the method will throw a ServiceException if a chunk isn't
     * found on the first deletion attempt.
     *
     * @param ws
     * @param chunks
     * @param singleOwner
     * @param throwIfNotFound
     * @return
     * @throws DataException
     * @throws ServiceException
     */
    public long deleteChunks(Workspace ws,
                             Collection<FileChunk> chunks,
                             boolean singleOwner,
                             boolean throwIfNotFound)
            throws DataException, ServiceException {
        // Only chunks whose delete actually removed a row are counted here.
        long totalChunksDeleted = 0;
        //Ensure chunks are associated with a common owner, if specified.
        if (singleOwner) {
            // Owner consistency is checked in a full pass before any delete, so a mixed collection
            // fails without touching the schema. For owners a, a, b the result is "Multiple chunk
            // owners detected: a and b".
            Set<String> chunkOwners = new HashSet<String>();
            for (FileChunk chunk : chunks) {
                String owner = chunk.getOwner();
                // The set holds at most one owner, the first one seen, and any later owner that
                // differs from it raises the error.
                if (chunkOwners.size() > 0 && !chunkOwners.contains(owner)) {
                    String msg = String.format("Multiple chunk owners detected: %s and %s",
                                               chunkOwners.iterator().next(), owner);
                    throw new DataException(msg);
                }
                if (chunkOwners.isEmpty()) {
                    chunkOwners.add(owner);
                }
            }
        }
        //Attempt to delete the chunk records.
        for (FileChunk chunk : chunks) {
            // One delete statement per chunk. With throwIfNotFound set, the first missing chunk
            // stops the loop, and the deletes already made stay done.
            boolean deleted = deleteChunk(ws, chunk, throwIfNotFound);
            if (deleted) {
                totalChunksDeleted++;
            }
        }
        // The total can be below the collection size when some chunks were already gone and
        // throwIfNotFound is false.
        return totalChunksDeleted;
    }

    /**
     * Delete all the chunks in the collection.
     *
     * Use DB side 'in list' support to perform the deletion, objectNames params
     * are split up into groups of <= 1000.
     *
     * @param ws
     * @param chunks
     * @return
     * @throws DataException
     * @throws ServiceException
     */
    public long deleteChunksBulkCall(Workspace ws, Collection<FileChunk> chunks)
            throws DataException, ServiceException {
        // The defaults require a single owner and tolerate delete counts that fall short of the
        // collection size.
        return deleteChunksBulkCall(ws, chunks, true, false);
    }

    /**
     * Delete all the chunks in the collection.
     *
     * Use DB side 'in list' support to perform the deletion, objectNames params
     * are split up into groups of <= 1000.
     *
     * @param ws
     * @param chunks
     * @param singleOwner
     * @param throwIfDeleteCountDoesNotMatchCollectionSize
     * @return
     * @throws DataException
     * @throws ServiceException
     */
    public long deleteChunksBulkCall(Workspace ws,
                                     Collection<FileChunk> chunks,
                                     boolean singleOwner,
                                     boolean throwIfDeleteCountDoesNotMatchCollectionSize)
            throws DataException, ServiceException {
        // Sums the row counts reported by each bulk delete statement.
        long deletedRowCountReturned = 0;
        Set<String> chunkOwners = new HashSet<String>();
        List<String> objectNames = new ArrayList<String>();
        // Collects the names and checks owners in the same pass, so a mixed-owner collection
        // throws before any delete runs.
        for (FileChunk chunk : chunks) {
            objectNames.add(chunk.getObjectName());
            //Ensure chunks are associated with a common owner, if specified.
            if (singleOwner) {
                String owner = chunk.getOwner();
                // As in deleteChunks, only the first owner is recorded, and any different owner
                // ends the call.
                if (chunkOwners.size() > 0 && !chunkOwners.contains(owner)) {
                    String msg = String.format("Multiple chunk owners detected: %s and %s",
                                               chunkOwners.iterator().next(), owner);
                    throw new DataException(msg);
                }
                if (chunkOwners.isEmpty()) {
                    chunkOwners.add(owner);
                }
            }
        }
        //Nothing to delete.
        if (objectNames.isEmpty()) {
            // Returning early for an empty collection also ensures that the owner set read below
            // is never empty when singleOwner is true.
            return deletedRowCountReturned;
        }
        // The same limit of 1000 names per statement used by the lookups applies to the bulk
        // delete.
        int maxListSize = 1000;
        ArrayList<List<String>> subListArray = new ArrayList<List<String>>();
        // A collection of 1000 chunks or fewer is deleted with one statement.
        if (objectNames.size() <= maxListSize) {
            subListArray.add(objectNames);
        } else {
            // Round up to calculate the required number of sublists.
            int subListArraySize = (objectNames.size() + maxListSize - 1) / maxListSize;

            // Same rounded-up split as retrieveSpecifiedChunks: 1001 names give two sublists, of
            // 1000 and 1 names.
            for (int i = 0; i < subListArraySize; i++) {
                subListArray.add(objectNames.subList(i * maxListSize,
                                                     Math.min(i * maxListSize + maxListSize, objectNames.size())));
            }
        }
        // With singleOwner set, the single recorded owner scopes every statement. Otherwise the
        // owner is null and the name-only delete is used.
        String chunkOwner = singleOwner ? chunkOwners.iterator().next() : null;
        for (List<String> objectNamesSubList : subListArray) {
            //Attempt to delete the bulk chunk records.
            try {
                // Chooses the owner-scoped delete or the delete that matches on object names
                // alone.
                long deletedRowCount = singleOwner
                                       ? FileChunkSchemaUtils.deleteFileChunks(ws, chunkOwner, objectNamesSubList)
                                       : FileChunkSchemaUtils.deleteFileChunks(ws, objectNamesSubList);
                // Compares removed rows with names sent for this sublist only. A shortfall means
                // some names had no row to delete.
                if (deletedRowCount != objectNamesSubList.size()) {
                    if (SystemUtils.m_verbose) {
                        Report.trace("filechunk", "Only " + deletedRowCount
                                     + " of " + objectNamesSubList.size()
                                     +
                                     " provided file chunks could be bulk deleted; The chunks were absent from schema.",
                                     null);
                    }
                    if (throwIfDeleteCountDoesNotMatchCollectionSize) {
                        // The placeholder carries the number of missing chunks. For example, 1000
                        // names with 997 rows removed gives "<3 missing chunks>". Sublists
                        // processed before this one have already been deleted.
                        String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectNotFound",
                                                               null, "<" + (objectNamesSubList.size() - deletedRowCount)
                                                                     + " missing chunks>");
                        // This ServiceException is not a DataException, so it passes the catch
                        // below unchanged.
                        throw new ServiceException(-16, msg);
                    }
                }
                // Reached only when the counts match or mismatches are allowed, so the running
                // total always reflects rows actually removed.
                deletedRowCountReturned += deletedRowCount;
            } catch (DataException e) {
                // The message lists every object name in the call, not just the failing sublist.
                Report.trace("filechunk", "An error occurred attempting to bulk delete chunks in schema.", e);
                //Translate DataException to a ServiceException.
                String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectDeleteException",
                                                       null, objectNames.toString(), e.getMessage());
                throw new ServiceException(-1, msg);
            }
        }
        // The total of deleted rows across all sublists, which may be below the collection size
        // when mismatches are tolerated.
        return deletedRowCountReturned;
    }

    /**
     * Select and lock the chunk records owned by the specified owner which
     * meet the specified selectionMode and date criteria, skipping those which
     * have a lock held against them. Those which are locked are skipped over
     * silently rather than waited upon. No special ordering is guaranteed.
     *
     * @param ws
     * @param owner
     * @param selectionMode
     * @param date
     * @param maxRows
     * @param fetchSize
     * @return
     * @throws DataException
     */
    public List<FileChunk> lockSelectedChunksSkipLocked(Workspace ws,
                                                        String owner,
                                                        FileChunkConstants.ChunkSelectionMode selectionMode,
                                                        Date date,
                                                        int maxRows,
                                                        int fetchSize)
            throws DataException {
        // The trace uses selectionMode.name(), so the mode's constant name appears in the log.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk", "Attempting to lock chunks owned by " + owner
                         + " using selection mode " + selectionMode.name(), null);
        }

        //Locate the requested chunk records in the schema.
        ResultSet rs = null;
        try {
            // The owner, mode, date, maxRows and fetchSize all go to the schema query, which
            // applies the lock and the row limit; this method only converts what comes back.
            rs = FileChunkSchemaUtils.selectAndLockSelectedFileChunks(ws, owner, selectionMode,
                                                                      date, maxRows, fetchSize);
        } catch (DataException e) {
            Report.trace("filechunk", "An error occured attempting to select and lock chunks owned by "
                         + owner, e);
            throw e;
        }

        // A null result is a DataException, while getting no locked rows gives an empty list.
        if (rs == null) {
            String msg = "Unexpected null ResultSet returned attempting to select and lock chunks owned by "
                         + owner;
            Report.trace("filechunk", msg, null);
            throw new DataException("Unexpected null ResultSet returned");
        }

        // Prepare the resulting chunk records.
        // Holds only the rows the query could lock, so a row locked elsewhere is simply absent and
        // is not reported.
        return FileChunk.constructFromResultSet(rs);
    }

    /**
     * Select and lock the chunk records owned by the specified owner whose
     * object name starts with the given prefix and which meet the specified
     * selectionMode and date criteria, skipping those which have a lock held
     * against them. Those which are locked are skipped over silently rather
     * than waited upon. No special ordering is guaranteed.
     *
     * @param ws
     * @param owner
     * @param prefix
     * @param selectionMode
     * @param date
     * @param maxRows
     * @param fetchSize
     * @return
     * @throws DataException
     */
    public List<FileChunk> lockSelectedChunksSkipLockedMatchPrefix(Workspace ws,
                                                                   String owner,
                                                                   String prefix,
                                                                   FileChunkConstants.ChunkSelectionMode selectionMode,
                                                                   Date date,
                                                                   int maxRows,
                                                                   int fetchSize)
            throws DataException {
        if (SystemUtils.m_verbose) {
            // This trace line names the prefix, not the owner.
            Report.trace("filechunk", "Attempting to lock chunks owned by " + prefix
                         + " using selection mode " + selectionMode.name(), null);
        }

        //Locate the requested chunk records in the schema.
        ResultSet rs = null;
        try {
            // The prefix is matched inside the schema query together with owner, mode, date,
            // maxRows and fetchSize, and locking is handled there too.
            rs = FileChunkSchemaUtils.selectAndLockSelectedFileChunksMatchPrefix(ws, owner, prefix,
                                                                                 selectionMode, date, maxRows, fetchSize);
        } catch (DataException e) {
            Report.trace("filechunk", "An error occured attempting to select and lock chunks owned by "
                         + prefix, e);
            throw e;
        }

        // The same null-result rule as the other select-and-lock paths.
        if (rs == null) {
            String msg = "Unexpected null ResultSet returned attempting to select and lock chunks owned by "
                         + prefix;
            Report.trace("filechunk", msg, null);
            throw new DataException("Unexpected null ResultSet returned");
        }

        // Prepare the resulting chunk records.
        // The result may contain fewer rows than match the prefix, since rows locked elsewhere are
        // left out.
        return FileChunk.constructFromResultSet(rs);
    }

    /**
     * Select and lock the chunk records owned by the specified owner with the
     * specified object names, skipping those which have a lock held against
     * them. Those which are locked are skipped over silently rather than
     * waited upon. No special ordering is guaranteed.
     *
     * @param ws
     * @param owner
     * @param objectNames
     * @return List of FileChunk objects successfully locked and retrieved from
     * DB
     * @throws DataException
     */
    public List<FileChunk> lockSpecifiedChunksSkipLocked(Workspace ws,
                                                         String owner,
                                                         List<String> objectNames)
            throws DataException {

        // Starts as the shared immutable empty list and is only replaced once some sublist returns
        // locked chunks.
        List<FileChunk> lockedChunksReturned = Collections.<FileChunk>emptyList();

        if (SystemUtils.m_verbose) {
            Report.trace("filechunk", "Attempting to lock " + objectNames.size() + " chunks owned by " + owner, null);
        }

        // Object names are locked in groups of at most 1000 per statement.
        int maxListSize = 1000;
        ArrayList<List<String>> subListArray = new ArrayList<List<String>>();
        if (objectNames.size() <= maxListSize) {
            subListArray.add(objectNames);
        } else {
            // Round up to calculate the required number of sublists.
            int subListArraySize = (objectNames.size() + maxListSize - 1) / maxListSize;

            // Same rounded-up split as the other name-list methods; each sublist is a view over
            // objectNames.
            for (int i = 0; i < subListArraySize; i++) {
                subListArray.add(objectNames.subList(i * maxListSize,
                                                     Math.min(i * maxListSize + maxListSize, objectNames.size())));
            }
        }

        for (List<String> objectNamesSubList : subListArray) {
            //Locate the requested chunk records in the schema.
            ResultSet rs = null;
            try {
                // Each sublist is locked with LockMode.SKIPLOCKED, so rows already locked
                // elsewhere are left out of the result instead of blocking the call.
                rs = FileChunkSchemaUtils.selectAndLockSpecifiedFileChunks(ws, owner, objectNamesSubList,
                                                                           FileChunkSchemaUtils.LockMode.SKIPLOCKED);
            } catch (DataException e) {
                // The failure is traced and rethrown unchanged. Locks taken by earlier sublists
                // are not released here.
                Report.trace("filechunk", "An error occurred attempting to lock chunks owned by " + owner, e);
                //Let DB exceptions percolate up.
                throw e;
            }

            // A null result from any sublist aborts the whole call, even when earlier sublists
            // locked rows.
            if (rs == null) {
                String msg = "Unexpected null ResultSet returned attempting to lock chunks owned by " + owner;
                Report.trace("filechunk", msg, null);
                throw new DataException("Unexpected null ResultSet returned");
            }

            //Prepare the resulting chunk records.
            List<FileChunk> lockedChunks = FileChunk.constructFromResultSet(rs);

            // The same merge rule as retrieveSpecifiedChunks: the first non-empty result becomes
            // the accumulator, and later results are appended to it.
            if ((lockedChunks != null) && (!lockedChunks.isEmpty())) {
                // The first non-empty result becomes the returned list.
                if (lockedChunksReturned.isEmpty()) {
                    lockedChunksReturned = lockedChunks;
                    continue;
                }
                // Collate the subquery results.
                lockedChunksReturned.addAll(lockedChunks);
            }
        }

        // A shortfall is expected when rows are locked by others or missing, so it is only traced.
        if ((lockedChunksReturned.size() != objectNames.size()) && (SystemUtils.m_verbose)) {
            Report.trace("filechunk", "Only " + lockedChunksReturned.size()
                         + " of " + objectNames.size()
                         + " provided file chunks owned by " + owner
                         + " could be locked", null);
        }

        // Only chunks this call managed to lock are returned; callers compare against their name
        // list to see what was skipped.
        return lockedChunksReturned;
    }

    /**
     * Update the expiration date of a chunk record.
     *
     * @param ws
     * @param chunk
     * @param expiryDate
     * @param expirationExtensions
     * @throws ServiceException
     */
    public void updateChunkExpiration(Workspace ws, FileChunk chunk, Date expiryDate, int expirationExtensions)
            throws ServiceException {
        //Attempt to locate the chunk in the schema using the object name.

        try {
            // The update is keyed by the chunk's owner and object name and writes both the new
            // expiry date and the extension count.
            long updatedRowCount = FileChunkSchemaUtils.updateFileChunkExpiration(ws,
                                                                                  chunk.getOwner(),
                                                                                  chunk.getObjectName(),
                                                                                  expiryDate,
                                                                                  expirationExtensions);
            // Zero rows updated means no such chunk, reported with code -16 and the not-found key.
            if (updatedRowCount == 0) {
                //The chunk was not found in the schema.
                if (SystemUtils.m_verbose) {
                    Report.trace("filechunk",
                                 "Update failed - file chunk with object name "
                                 + chunk.getObjectName() + " missing from schema.", null);
                }
                //Did no updates, translate to a ServiceException.
                String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectNotFound",
                                                       null, chunk.getObjectName());
                // Like the delete path, this ServiceException passes the DataException catch
                // unchanged.
                throw new ServiceException(-16, msg);
            }
        } catch (DataException e) {
            // Database failures become a ServiceException with code -1, the update message key,
            // the object name and the database message.
            Report.trace("filechunk",
                         "An error occurred attempting to update chunk with object name "
                         + chunk.getObjectName() + " in schema.", null);
            //Translate DataException to a ServiceException.
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectUpdateException",
                                                   null, chunk.getObjectName(), e.getMessage());
            throw new ServiceException(-1, msg);
        }
    }

    /**
     * Set the chunk's external storage location.
     *
     * @param ws
     * @param owner
     * @param dObjectName
     * @param chunkExternalLocation
     * @throws ServiceException
     */
    public void updateChunkExternalLocation(Workspace ws,
                                            String owner,
                                            String dObjectName,
                                            String chunkExternalLocation) throws ServiceException {
        //Attempt to locate the chunk in the schema using the object name.
        try {
            // Only the external location is written; the row is found by owner and object name.
            long updatedRowCount = FileChunkSchemaUtils.updateFileChunkExternalLocation(ws,
                                                                                        owner,
                                                                                        dObjectName,
                                                                                        chunkExternalLocation);
            // Zero rows updated means the chunk is absent, which is turned into a not-found
            // ServiceException with code -16.
            if (updatedRowCount == 0) {
                //The chunk was not found in the schema.
                if (SystemUtils.m_verbose) {
                    Report.trace("filechunk", "Update failed - file chunk with object name"
                                 + dObjectName + " missing from schema.", null);
                }
                //Did no updates, translate to a ServiceException.
                String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectNotFound",
                                                       null, dObjectName);
                throw new ServiceException(-16, msg);
            }
        } catch (DataException e) {
            // Database errors are traced with the exception and turned into a ServiceException
            // with code -1 and the update message key.
            Report.trace("filechunk", "An error occurred attempting to update chunk with object name "
                         + dObjectName + "in schema.", e);
            //Translate DataException to a ServiceException.
            String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectUpdateException",
                                                   null, dObjectName, e.getMessage());
            throw new ServiceException(-1, msg);
        }
    }

    /**
     * Obtain file chunk utilization information for the provided User.
     *
     * 1. Obtain the utilization count and size for the provided User. 2.
     * Validate the values (present, numeric and not negative). 3. Invalid
     * values are fixed by recalculating the user's file chunk utilization data
     * from the chunks owned by the user and storing the recalculated values.
     *
     * @param owner
     * @return
     * @throws ServiceException
     */
    public FileChunkUtilizationRecord retrieveUserChunkUtilizationInfo(String owner)
            throws ServiceException, DataException {

        // Tracing names only the owner; the stored values are traced later, only if they fail to
        // parse.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk",
                         "Fetching chunk utilization information of user " + owner,
                         null);
        }

        //Query the user's chunk utilization information.
        ResultSet rs = null;
        try {
            // The utilization lookup takes only the owner, with no workspace argument. A failure
            // becomes a ServiceException with the load-failure key.
            rs = FileChunkSchemaUtils.selectUsersFileChunkUtilizationInfo(owner);
        } catch (DataException e) {
            Report.trace("filechunk",
                         "An error occurred attempting to lookup chunk utilization info for user " + owner,
                         e);
            //Translate DataException to ServiceException.
            String msg = LocaleUtils.encodeMessage("csUnableToLoadUserFileChunkUtilizationInfo",
                                                   null, e.getMessage());
            throw new ServiceException(-1, msg);
        }

        // A null result set gives a null record rather than an exception, so callers must allow
        // for null.
        if (rs == null) {
            Report.trace("filechunk", "Error looking up chunk utilization info for user " + owner, null);
            return null;
        }

        // Both start null so that a value that fails to parse stays null and triggers the rebuild
        // in validateAndCreateChunkUtilizationData.
        Integer dUserChunkTotalCount = null;
        Long dUserChunkTotalSize = null;
        //resultSet values could be non-numeric
        try {
            // If the count parses and the size does not, for example "5" and "abc", the count
            // keeps 5 and the size stays null. That is still enough to rebuild both values. A
            // count beyond the int range also throws NumberFormatException and is handled the same
            // way.
            dUserChunkTotalCount = Integer.parseInt(rs.getStringValueByName("dUserChunkTotalCount"));
            dUserChunkTotalSize = Long.parseLong(rs.getStringValueByName("dUserChunkTotalSize"));
            //if the values were non-numeric, we will overwrite them with valid values
        } catch (NumberFormatException e) {
            // The parse failure is traced and not rethrown, because the values will be rebuilt
            // from the owned chunks.
            Report.trace("filechunk", "dUserChunkTotalCount or dUserChunkTotalSize are not numbers, values will be fixed", e);
        }

        // Valid stored values pass straight into the record, while invalid or missing ones are
        // rebuilt and saved first.
        return validateAndCreateChunkUtilizationData(owner, dUserChunkTotalCount, dUserChunkTotalSize);
    }

    /*
     * Validate the given parameters, calculate them if necessary and return a FileChunkUtilizationRecord.
     */
    private FileChunkUtilizationRecord validateAndCreateChunkUtilizationData(String owner,
                                                                             Integer dUserChunkTotalCount,
                                                                             Long dUserChunkTotalSize)
            throws DataException {
        //Validate the record values.
        //The system workspace is used to recalculate the values.
        if ((dUserChunkTotalCount == null) ||
            (dUserChunkTotalCount < 0) ||
            (dUserChunkTotalSize == null) ||
            (dUserChunkTotalSize < 0)) {
            //Chunk utilization data is missing or invalid- determine the chunk
            //utilization data from the chunks owned by the user and update the
            //stored utilization info with the calculated values.
            Workspace ws = WorkspaceUtils.getWorkspace("system");
            // The rebuild reads every chunk the owner has, in mode ALL, from the system workspace,
            // whatever workspace the caller used.
            List<FileChunk> chunks = retrieveChunksOwnedBy(ws, owner);
            int chunkCount = 0;
            long bytesUsed = 0;
            // With no chunks, the totals stay at 0 and 0, and those zeros are still written back.
            if ((chunks != null) && (!chunks.isEmpty())) {
                if (SystemUtils.m_verbose) {
                    Report.trace("filechunk",
                                 "FileChunk object(s) obtained from schema associated with chunk owner "
                                 + owner, null);
                }
                // The count is one per returned chunk and the size is the sum of getChunkSize. For
                // example, chunks of 100 and 250 bytes give a count of 2 and a size of 350.
                for (FileChunk chunk : chunks) {
                    ++chunkCount;
                    bytesUsed += chunk.getChunkSize();
                }
            }
            // The rebuilt values replace both parameters, so the record below always holds the
            // values that were just stored.
            dUserChunkTotalCount = chunkCount;
            dUserChunkTotalSize = bytesUsed;
            // The stored totals are overwritten before the cache is cleared, so later reads of
            // cached user data see the new numbers.
            FileChunkSchemaUtils.updateUsersFileChunkUtilizationInfo(owner,
                                                                     dUserChunkTotalCount,
                                                                     dUserChunkTotalSize);
            // Clears the owner's cached data so that stale totals are not served after the
            // rewrite.
            UserStorage.removeCachedUserData(owner);
        } //Values are in a valid state.
        // The record carries the checked or rebuilt totals. On the rebuild path the database write
        // happens first, and a failure there propagates as DataException.
        return new FileChunkUtilizationRecord(owner, dUserChunkTotalCount, dUserChunkTotalSize);
    }

    /**
     * Increase or decrease the usage of chunk utilization information for the
     * provided user.
     *
     * @param owner
     * @param totalCountChange
     * @param totalSizeChange
     */
    public void adjustUserChunkUtilizationInfo(String owner, int totalCountChange,
                                               long totalSizeChange) throws ServiceException {

        // The trace shows both deltas, which may be negative when usage goes down.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk",
                         "Adjusting chunk utilization information of user " + owner
                         + " totalCountChange = " + totalCountChange
                         + " totalSizeChange = " + totalSizeChange,
                         null);
        }

        //Attempt to adjust the user's chunk utilization info.
        try {
            // The changes are applied in the schema as deltas, not as absolute values, so running
            // this twice applies the change twice.
            FileChunkSchemaUtils.adjustUsersFileChunkUtilizationInfo(owner,
                                                                     totalCountChange,
                                                                     totalSizeChange);
            // The cache is cleared only after the adjustment succeeds; a failed adjustment leaves
            // the cache as it was.
            UserStorage.removeCachedUserData(owner);
        } catch (DataException e) {
            Report.trace("filechunk",
                         "An error occurred attempting to adjust chunk utilization info for user "
                         + owner, e);
            //Translate DataException to ServiceException.
            String msg = LocaleUtils.encodeMessage("csUnableToUpdateUserFileChunkUtilizationInfo",
                                                   null, e.getMessage());
            // Failures use the same message key as updateUserChunkUtilizationInfo, carrying only
            // the database message.
            throw new ServiceException(-1, msg);
        }
    }

    /**
     * Overwrite the usage of chunk utilization information for the provided
     * user.
     *
     * @param owner
     * @param totalCount
     * @param totalSize
     */
    public void updateUserChunkUtilizationInfo(String owner,
                                               final int totalCount,
                                               final long totalSize) throws ServiceException {
        // Unlike adjustUserChunkUtilizationInfo, the values given here are the new totals, not
        // deltas.
        if (SystemUtils.m_verbose) {
            Report.trace("filechunk",
                         "Attempting to update chunk utilization information of user "
                         + owner + " totalCount = " + totalCount + " totalSize = " + totalSize,
                         null);
        }

        //Attempt to overwrite the user's chunk utilization info.
        try {
            // Overwrites both totals with the given values, the same write
            // validateAndCreateChunkUtilizationData makes after a rebuild.
            FileChunkSchemaUtils.updateUsersFileChunkUtilizationInfo(owner, totalCount, totalSize);
            // Clearing the cache after the write keeps cached user data consistent with the stored
            // totals.
            UserStorage.removeCachedUserData(owner);
        } catch (DataException e) {
            Report.trace("filechunk", "An error occurred attempting to update chunk utilization info for user "
                         + owner, e);
            //Translate DataException to ServiceException.
            String msg = LocaleUtils.encodeMessage("csUnableToUpdateUserFileChunkUtilizationInfo",
                                                   null, e.getMessage());
            // Database failures become a ServiceException with code -1, the update-failure key and
            // the database message.
            throw new ServiceException(-1, msg);
        }
    }

    /**
     * Returns a fixed release descriptor string, whatever argument is passed.
     */
    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=" + "$Rev: 174157 $";
    }
}
