/*
 * Builds named-query parameter maps and runs them against a Workspace to read, insert, update,
 * lock and delete file chunk records keyed by owner and object name, and to read or change
 * per-user chunk count and size totals. Each method fills a fresh MapParameters with text values
 * and picks a query id, often from a selection or lock mode. It then hands both to the workspace,
 * or to WorkspaceUtils for the user routines. No state is kept between calls. The locking selects
 * call isInTransaction first and refuse to run outside a transaction, and the list-based methods
 * join names with stringListToCommaSeperatedString before binding them as one parameter.
 */
package zendatra.filechunk;

import zendatra.common.FileUtils;
import zendatra.common.LocaleUtils;
import zendatra.common.ScriptUtils;
import zendatra.data.DataException;
import zendatra.data.MapParameters;
import zendatra.data.ParameterPacket;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.filechunk.FileChunkConstants.ChunkSelectionMode;
import zendatra.jdbc.JdbcManager;
import zendatra.jdbc.JdbcWorkspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * static utility methods for file chunk workspace accesses.
 * <p>
 * methods in this class return database result sets and the direct consumer of
 * the result sets is expected to process the result sets result values based on
 * the return result set and what you are trying to accomplish.
 *
 */
public class FileChunkSchemaUtils
{
	/**
	 * Chooses which lock query variant selectAndLockFileChunk and selectAndLockSpecifiedFileChunks
	 * run: WAIT picks the plain L query id, NOWAIT the NoWait id and SKIPLOCKED the SkipLocked id.
	 */
	public static enum LockMode { WAIT, NOWAIT, SKIPLOCKED};

	/**
	 * Creates a result set of file chunks that expired on or before the specified date
	 *
	 * @param ws               workspace
	 * @param dChunkExpiryDate the date to use when selecting expired records
	 * @param batchSize        maximum row count to return on a single iteration
	 * @param fetchSize        the fetch size to request to the driver
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectExpiredFileChunks( final Workspace ws
	                                               , final Date dChunkExpiryDate
	                                               , final int batchSize
	                                               , final int fetchSize
	                                               ) throws DataException
	{
		// Every value bound here is text: dates go through LocaleUtils.formatODBC and numbers are
		// turned into strings before binding.
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(dChunkExpiryDate));
		// batchSize is the row limit for the LimitCount query, while fetchSize below only tunes
		// how many rows the driver pulls per round trip; for example batchSize 500 with fetchSize
		// 100 means up to 500 rows, read 100 at a time.
		params.setObject("batchSize", Long.toString(batchSize));
		// Asks for a forward-only cursor, so the caller should read the rows once, front to back,
		// without scrolling back.
		params.setObject("UseForwardOnlyCursor", "1");

		// Sent as a driver fetch size hint under JdbcStmtFetchSize; unlike batchSize it does not
		// cap the number of rows returned.
		params.setObject("JdbcStmtFetchSize", "" + fetchSize);

		String queryId="QexpiredFileChunksLimitCount";

		return ws.createResultSet(queryId, params);
	}

	/**
	 * Creates a result set of file chunks from records matching the provided criteria
	 *
	 * @param ws                workspace
	 * @param dOwner            only records matching the owner will be included
	 * @param selectionMode     the filter to apply to matching records. can be one of ALL, EXPIRED, or AGED
	 * @param date              The date of the suggested filters (expiry date or creation date)
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectSelectedFileChunks( final Workspace ws
	                                                , final String dOwner
	                                                , final ChunkSelectionMode selectionMode
	                                                , final Date date
	                                                ) throws DataException
	{
		// dOwner is bound for every mode, but the date is bound only for EXPIRED (as
		// dChunkExpiryDate) or AGED (as dChunkCreateDate), so in ALL mode the date argument is
		// never read.
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		String queryId = null;

		// Each mode has its own named query; for example EXPIRED with a given date runs
		// QexpiredFileChunksSingleOwner with that date in ODBC text form, while AGED binds the
		// same date as a creation-date cut-off instead.
		switch(selectionMode)
		{
		case ALL:
			queryId = "QallFileChunksSingleOwner";
			break;
		case EXPIRED:
			queryId = "QexpiredFileChunksSingleOwner";
			params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(date));
			break;
		case AGED:
			queryId = "QagedFileChunksSingleOwner";
			params.setObject("dChunkCreateDate", LocaleUtils.formatODBC(date));
			break;
		default:
			break;
		}

		return ws.createResultSet(queryId, params);
	}

	/**
	 * Creates a result set of file chunks from records matching the provided criteria
	 *
	 * @param ws                workspace
	 * @param dOwner            only records matching the owner will be included
	 * @param prefix			only records matching the prefix will be included
	 * @param selectionMode     the filter to apply to matching records. can be one of ALL, EXPIRED, or AGED
	 * @param date              The date of the suggested filters (expiry date or creation date)
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectSelectedFileChunksMatchPrefix( final Workspace ws
			, final String dOwner
			, final String prefix
			, final ChunkSelectionMode selectionMode
			, final Date date
	) throws DataException
	{
		// Built like selectSelectedFileChunks, with an extra prefix filter bound alongside the
		// owner.
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		// Appends the '%' wildcard so names starting with the prefix match, e.g. "img" becomes
		// "img%"; a null prefix would turn into the text "null%", so callers should pass a real
		// value, or an empty string to match every name.
		params.setObject("prefix", prefix + '%');
		String queryId = null;

		// Same mode-to-query mapping as selectSelectedFileChunks, but with the MatchPrefix query
		// ids that also use the prefix parameter.
		switch(selectionMode)
		{
			case ALL:
				queryId = "QallFileChunksSingleOwnerMatchPrefix";
				break;
			case EXPIRED:
				queryId = "QexpiredFileChunksSingleOwnerMatchPrefix";
				params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(date));
				break;
			case AGED:
				queryId = "QagedFileChunksSingleOwnerMatchPrefix";
				params.setObject("dChunkCreateDate", LocaleUtils.formatODBC(date));
				break;
			default:
				break;
		}

		return ws.createResultSet(queryId, params);
	}

	/**
	 * Creates a result set of file chunks from records matching the provided criteria
	 *
	 * @param ws            workspace
	 * @param dOwner        only records matching the owner will be included
	 * @param dObjectNames  records matching the name of any item in the list will be returned
	 *                      to accommodate db limitations, this input is subject to a maximum size constraint
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectSpecifiedFileChunks( final Workspace ws
	                                                 , final String dOwner
	                                                 , final List<String> dObjectNames
	                                                 ) throws DataException
	{
		// When more than 1000 names are given, the workspace class name compares equal to
		// "JdbcWorkspace" and its manager reports Oracle, the method throws before any query is
		// built; a list of exactly 1000 names still passes.
		if (dObjectNames.size() > 1000 && ws.getClass().getName().equalsIgnoreCase("JdbcWorkspace"))
		{
			final JdbcManager manager = ((JdbcWorkspace)ws).getManager();
			if (manager.isOracle())
			{
				throw new DataException("Submitted query likely to hit ORA-01795: maximum number of expressions in a list is 1000");
			}
		}

		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);

		// Names are joined into one comma-separated string, e.g. [a, b, c] becomes "a,b,c", and
		// bound as a single dObjectNames parameter; an empty list binds an empty string.
		final String dObjectNamesString = stringListToCommaSeperatedString(dObjectNames);
		params.setObject("dObjectNames", dObjectNamesString);

		final String queryId = "QspecifiedFileChunksSingleOwner";
		return ws.createResultSet(queryId, params);
	}

	/**
	 * Creates a result set containing the single specified record
	 *
	 * @param ws          workspace
	 * @param dOwner      the object owner
	 * @param dObjectName the chunk name
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectFileChunk(final Workspace ws, final String dOwner, final String dObjectName)
			throws DataException
	{
		// Binds both parts of the {dOwner, dObjectName} key; QfileChunk is the variant without
		// inline content, see selectFileChunkWithInlineContent for the one that returns it.
		final MapParameters params = new MapParameters(new HashMap<>());
		params.setObject("dOwner", dOwner);
		params.setObject("dObjectName", dObjectName);

		final String queryId = "QfileChunk";
		return ws.createResultSet(queryId, params);
	}

	/**
	 * Creates a result set containing the single specified record
	 *
	 * @param ws          workspace
	 * @param dOwner      the object owner
	 * @param dObjectName the chunk name
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectFileChunkWithInlineContent(final Workspace ws, final String dOwner,
	                                                         final String dObjectName) throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		params.setObject("dObjectName", dObjectName);

		// Same key binding as selectFileChunk, but the query id also returns the content stored
		// inline by insertFileChunkWithInlineContent.
		final String queryId = "QfileChunkWithInlineContent";
		return ws.createResultSet(queryId, params);
	}

	/**
	 * Creates a result set of owner names for each owner foung in the file chunk records
	 *
	 * @param ws          workspace
	 * @param sorted      if true the output list will be sorted by owner name in ascending order
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectFileChunkOwners(final Workspace ws, final boolean sorted) throws DataException
	{
		// No parameters are needed; the sorted flag only chooses between the ascending and the
		// unordered query id.
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		final String queryId = sorted ? "QfileChunkOwnersAscending" : "QfileChunkOwners";
		return ws.createResultSet(queryId, params);
	}

	/**
	 * Insert a new file chunk for the unique combination of {dOwner, dObjectName}
	 *
	 * @param ws                     workspace
	 * @param dOwner                 the object owner
	 * @param dObjectName            the chunk name
	 * @param dChunkExpiryDate       the date this record expires
	 * @param xStorageRule           the storage rule composite for the object
	 * @param dChunkStorageType      the chunk storage type
	 * @param dChunkSize             the chunk size as measured by the number of bytes to store
	 * @param dChunkExternalLocation if this record features an external location it should be completed
	 *                               here otherwise endeavor to set the value to an empty string
	 *                               never set it to be null
	 * @return number of rows affected by operation
	 * @throws DataException error performing the operation
	 */
	public static long insertFileChunk( final Workspace ws
	                                  , final String dOwner
	                                  , final String dObjectName
	                                  , final Date dChunkExpiryDate
	                                  , final String xStorageRule
	                                  , final String dChunkStorageType
	                                  , final long dChunkSize
	                                  , final String dChunkExternalLocation
	                                  ) throws DataException
	{
		// Neither this method nor the other write methods begin or commit a transaction; the
		// caller's workspace state decides when the change is committed.
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		params.setObject("dObjectName", dObjectName);
		params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(dChunkExpiryDate));
		params.setObject("xStorageRule", xStorageRule);
		params.setObject("dChunkStorageType", dChunkStorageType);
		// dChunkSize is stored as given and is not checked against any file or content length.
		params.setObject("dChunkSize", "" + dChunkSize);
		// Bound as given; per the Javadoc, pass an empty string rather than null when the record
		// has no external location.
		params.setObject("dChunkExternalLocation", dChunkExternalLocation);

		final String queryId = "IfileChunk";
		// The affected row count is returned exactly as ws.execute reports it.
		return ws.execute(queryId, params);
	}

	/**
	 * Insert a new file chunk for the unique combination of {dOwner, dObjectName} and store the provided
	 * file content inline with the new entity in the database.
	 *
	 * @param ws                workspace
	 * @param dOwner            the object owner
	 * @param dObjectName       the chunk name
	 * @param dChunkExpiryDate  the date this record expires
	 * @param xStorageRule      the storage rule composite for the object
	 * @param dChunkStorageType the chunk storage type
	 * @param dChunkSize        the chunk size as measured by the number of bytes to store
	 * @param sourceContent     the content to assign to the new record
	 * @return number of rows affected by operation
	 * @throws DataException error performing the operation
	 */
	public static long insertFileChunkWithInlineContent( final Workspace ws
	                                                   , final String dOwner
	                                                   , final String dObjectName
	                                                   , final Date dChunkExpiryDate
	                                                   , final String xStorageRule
	                                                   , final String dChunkStorageType
	                                                   , final long dChunkSize
	                                                   , final File sourceContent
	                                                   ) throws DataException
	{
		long affectedRowCount = 0L;

		// Declared outside the try so the finally block can close the stream whether the insert
		// succeeds or throws.
		FileInputStream fis = null;
		try
		{
			// A missing or unreadable file throws FileNotFoundException here, which the catch
			// below turns into a DataException naming the file path.
			fis = new FileInputStream(sourceContent);
			// The length sent in the packet is the file's actual size on disk, separate from the
			// dChunkSize value bound below; for a 2048-byte file fileLength is "2048" whatever
			// dChunkSize says.
			final long len = sourceContent.length();
			// Wraps the open stream so it can be bound as dChunkContent; the stream must stay open
			// until execute has read it, which is why it is closed only in finally.
			final ParameterPacket packet = new ParameterPacket();
			packet.m_name = "dChunkContent";
			packet.m_primaryObject = fis;
			packet.m_infoMap.put("fileLength", "" + len);

			final MapParameters params = new MapParameters(new HashMap<String, String>());
			params.setObject("dOwner", dOwner);
			params.setObject("dObjectName", dObjectName);
			params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(dChunkExpiryDate));
			params.setObject("xStorageRule", xStorageRule);
			params.setObject("dChunkStorageType", dChunkStorageType);
			params.setObject("dChunkSize", "" + dChunkSize);
			// The packet object is bound here rather than a string, and unlike insertFileChunk no
			// dChunkExternalLocation is set.
			params.setObject("dChunkContent", packet);

			final String queryId = "IfileChunkWithInlineContent";
			affectedRowCount = ws.execute(queryId, params);
		}
		catch (final IOException e)
		{
			// The IOException is rethrown as a DataException carrying the file path and the
			// original message, with the original kept as the cause.
			throw new DataException("IOException encountered obtaining content from file "+sourceContent.getPath()
			                                +"; "+e.getMessage(),e);
		}
		finally
		{
			try
			{
				// Runs on every path; a failure to close is only printed, so it never replaces the
				// insert result or an exception already thrown.
				FileUtils.closeObjectEx(fis);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}

		return affectedRowCount;
	}

	/**
	 * Update the specified file chunk each field provided to the update
	 * into place for any record matching a composite primary key {dOwner, dObjectName}
	 *
	 * @param ws                          workspace
	 * @param dOwner                      the object owner
	 * @param dObjectName                 the chunk name
	 * @param dChunkExpiryDate            the date this record expires
	 * @param dChunkExpirationExtensions  the number of expiry extensions to assign
	 * @return number of rows affected by operation
	 * @throws DataException error performing the operation
	 */
	public static long updateFileChunkExpiration( final Workspace ws
	                                            , final String dOwner
	                                            , final String dObjectName
	                                            , final Date dChunkExpiryDate
	                                            , final int dChunkExpirationExtensions
	                                            ) throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		params.setObject("dObjectName", dObjectName);
		params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(dChunkExpiryDate));
		// The extension count is the value to store, not an increment; the expiry date is likewise
		// replaced outright.
		params.setObject("dChunkExpirationExtensions", "" + dChunkExpirationExtensions);

		final String queryId = "UfileChunkExpiration";
		// A count of 0 means the named update changed no row for this {dOwner, dObjectName} key.
		return ws.execute(queryId, params);
	}

	/**
	 * Update the specified file chunk each field provided to the update
	 * into place for any record matching a composite primary key {dOwner, dObjectName}
	 *
	 * @param ws                     workspace
	 * @param dOwner                 the object owner
	 * @param dObjectName            the chunk name
	 * @param dChunkExternalLocation if this record features an external location it should be completed
	 *                               here otherwise endeavor to set the value to an empty string
	 *                               never set it to be null
	 * @return number of rows affected by operation
	 * @throws DataException error performing the operation
	 */
	public static long updateFileChunkExternalLocation( final Workspace ws
	                                                  , final String dOwner
	                                                  , final String dObjectName
	                                                  , final String dChunkExternalLocation
	                                                  ) throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		params.setObject("dObjectName", dObjectName);
		// Bound as given; per the Javadoc, pass an empty string rather than null when there is no
		// external location.
		params.setObject("dChunkExternalLocation", dChunkExternalLocation);

		final String queryId = "UfileChunkExternalLocation";
		return ws.execute(queryId, params);
	}

	/**
	 * Delete the specified file chunk attached to the provided keys for owner and chunk name
	 *
	 * @param ws            workspace
	 * @param dOwner        the object owner
	 * @param dObjectName   the chunk name
	 * @return the number of rows that were deleted
	 * @throws DataException error performing the operation
	 */
	public static long deleteFileChunk(final Workspace ws, final String dOwner,
	                                   final String dObjectName) throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		params.setObject("dObjectName", dObjectName);
		final String queryId = "DfileChunk";

		// Deletes by the full {dOwner, dObjectName} key; a count of 0 means the query removed
		// nothing.
		return ws.execute(queryId, params);
	}

	/**
	 * Delete a list of file chunk attached to the provided key for owner and a list of chunk names
	 * to accommodate db limitations, this input is subject to a maximum size constraint
	 *
	 * @param ws            workspace
	 * @param dOwner        the object owner
	 * @param dObjectNames  records matching the name of any item in the list will be included
	 * @return the number of rows that were deleted
	 * @throws DataException error performing the operation
	 */
	public static long deleteFileChunks(final Workspace ws, final String dOwner,
	                                    final List<String> dObjectNames) throws DataException
	{
		// Same guard as selectSpecifiedFileChunks: more than 1000 names on an Oracle-backed
		// workspace fails before anything is executed.
		if (dObjectNames.size() > 1000 && ws.getClass().getName().equalsIgnoreCase("JdbcWorkspace"))
		{
			final JdbcManager manager = ((JdbcWorkspace)ws).getManager();
			if (manager.isOracle())
			{
				throw new DataException("Submitted query likely to hit ORA-01795: maximum number of expressions in a list is 1000");
			}
		}

		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);

		// The comma-joined names are limited to the single dOwner bound above by the SingleOwner
		// query id.
		final String dObjectNamesString= stringListToCommaSeperatedString(dObjectNames);
		params.setObject("dObjectNames", dObjectNamesString);
		final String queryId = "DfileChunksSingleOwner";

		return ws.execute(queryId, params);
	}

	/**
	 * Delete a list of file chunk attached to any key for owner and a list of chunk names
	 * to accommodate db limitations, this input is subject to a maximum size constraint
	 *
	 * @param ws            workspace
	 * @param dObjectNames  records matching the name of any item in the list will be included
	 * @return the number of rows that were deleted
	 * @throws DataException error performing the operation
	 */
	public static long deleteFileChunks(final Workspace ws,
	                                    final List<String> dObjectNames) throws DataException
	{
		// Same more-than-1000-names Oracle guard as the owner-scoped overload, checked before
		// anything is executed.
		if (dObjectNames.size() > 1000 && ws.getClass().getName().equalsIgnoreCase("JdbcWorkspace"))
		{
			final JdbcManager manager = ((JdbcWorkspace)ws).getManager();
			if (manager.isOracle())
			{
				throw new DataException("Submitted query likely to hit ORA-01795: maximum number of expressions in a list is 1000");
			}
		}

		// Unlike the overload above, no dOwner is bound and the AnyOwner query id is used, so the
		// names are not confined to one owner.
		final MapParameters params = new MapParameters(new HashMap<String, String>());

		final String dObjectNamesString= stringListToCommaSeperatedString(dObjectNames);
		params.setObject("dObjectNames", dObjectNamesString);
		final String queryId = "DfileChunksAnyOwner";

		return ws.execute(queryId, params);
	}

	/**
	 * Delete the specified file chunk when the unique key {dObjectName} provided
	 * matches an item that expired on or prior to the provided expiry date
	 *
	 * @param ws               workspace
	 * @param dObjectName      the chunk name
	 * @param dChunkExpiryDate the date to use when selecting expired records to delete
	 * @return the number of rows that were deleted
	 * @throws DataException error performing the operation
	 */
	public static long deleteExpiredFileChunk(final Workspace ws, final String dObjectName,
	                                          final Date dChunkExpiryDate) throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		// Only the name and cut-off date are bound, not the owner; the DexpiredFileChunk query
		// decides which expired rows with that name are removed.
		params.setObject("dObjectName", dObjectName);
		params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(dChunkExpiryDate));

		final String queryId = "DexpiredFileChunk";

		return ws.execute(queryId, params);
	}

	/**
	 * Creates a result set containing the single specified record and lock the table.
	 * <p>
	 * This expects the underlying workspace to be in a transaction.
	 *
	 * @param ws           workspace in a transaction for a row lock to be maintained
	 * @param dOwner       the object owner
	 * @param dObjectName  the chunk name
	 * @param mode			lock mode that can be one of {WAIT, NOWAIT, SKIPLOCKED}
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectAndLockFileChunk(final Workspace ws, final String dOwner,
												   final String dObjectName, final LockMode mode)
			throws DataException
	{
		// Checked first because a row lock needs an open transaction to be held; without one the
		// call fails before any query runs.
		if (!isInTransaction(ws))
		{
			throw new DataException("Workspace must be in a transaction for a row lock to be maintained");
		}

		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		// The lock query is keyed by the full {dOwner, dObjectName} pair, as in selectFileChunk.
		params.setObject("dObjectName", dObjectName);

		String queryId = null;

		// A DataException raised by the NOWAIT variant can be tested with
		// isDataExceptionDueToResourceAlreadyLocked, which checks for SQL error code 54.
		switch(mode)
		{
			case WAIT:
				queryId = "LfileChunk";
				break;
			case NOWAIT:
				queryId = "LfileChunkNoWait";
				break;
			case SKIPLOCKED:
				queryId = "LfileChunkSkipLocked";
				break;
			default:
				break;
		}

		return ws.createResultSet(queryId, params);

	}

	/**
	 * Creates a result set of file chunks from records matching the provided criteria and lock the table accordingly.
	 *
	 * This expects the underlying workspace to be in a transaction.
	 *
	 * @param ws            workspace in a transaction for a row lock to be maintained
	 * @param dOwner        only records matching the owner will be included
	 * @param dObjectNames  records matching the name of any item in the list will be returned
	 *                      to accommodate db limitations, this input is subject to a maximum size constraint
	 * @param mode			lock mode that can be one of {WAIT, NOWAIT, SKIPLOCKED}
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectAndLockSpecifiedFileChunks(final Workspace ws, final String dOwner,
			                                                 final List<String> dObjectNames, final LockMode mode)
			throws DataException
	{
		// The transaction check runs before the list-size guard, so a call outside a transaction
		// fails with the transaction message even for a list of more than 1000 names.
		if (!isInTransaction(ws))
		{
			throw new DataException("Workspace must be in a transaction for a row lock to be maintained");
		}

		if (dObjectNames.size() > 1000 && ws.getClass().getName().equalsIgnoreCase("JdbcWorkspace"))
		{
			final JdbcManager manager = ((JdbcWorkspace)ws).getManager();
			if (manager.isOracle())
			{
				throw new DataException("Submitted query likely to hit ORA-01795: maximum number of expressions in a list is 1000");
			}
		}

		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);

		// The names are bound as one comma-joined string, as in selectSpecifiedFileChunks.
		final String dObjectNamesString = stringListToCommaSeperatedString(dObjectNames);
		params.setObject("dObjectNames", dObjectNamesString);

		String queryId = null;

		// The mode chooses among the SingleOwner lock query ids in the same way as
		// selectAndLockFileChunk.
		switch(mode)
		{
			case WAIT:
				queryId = "LspecifiedFileChunksSingleOwner";
				break;
			case NOWAIT:
				queryId = "LspecifiedFileChunksSingleOwnerNoWait";
				break;
			case SKIPLOCKED:
				queryId = "LspecifiedFileChunksSingleOwnerSkipLocked";
				break;
			default:
				break;
		}


		return ws.createResultSet(queryId, params);

	}

	/**
	 * Creates a result set of file chunks from records matching the provided criteria and lock the table accordingly.
	 *
	 * This expects the underlying workspace to be in a transaction.
	 *
	 * @param ws                workspace in a transaction for a row lock to be maintained
	 * @param dOwner            only records matching the owner will be included
	 * @param selectionMode     the filter to apply to matching records. can be one of ALL, EXPIRED, or AGED
	 * @param date              The date of the suggested filters (expiry date or creation date)
	 * @param maxRows			The maximum number of rows to be populated in the resultset
	 * @param fetchSize			The fetch size to request to the driver
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectAndLockSelectedFileChunks( final Workspace ws
	                                                       , final String dOwner
	                                                       , final ChunkSelectionMode selectionMode
	                                                       , final Date date
			                                               , final int maxRows
			                                               , final int fetchSize
	                                                       ) throws DataException
	{
		if (!isInTransaction(ws))
		{
			throw new DataException("Workspace must be in a transaction for a row lock to be maintained");
		}

		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		// Like selectExpiredFileChunks, this reads through a forward-only cursor with a fetch size
		// hint.
		params.setObject("UseForwardOnlyCursor", "1");

		// Unlike the other lock methods, maxRows caps the rows through JdbcStmtMaxRows, and
		// fetchSize only sets how many are fetched per round trip; e.g. maxRows 100 with fetchSize
		// 20 returns at most 100 rows in batches of 20.
		params.setObject("JdbcStmtMaxRows", "" + maxRows);
		params.setObject("JdbcStmtFetchSize", "" + fetchSize);

		String queryId = null;

		// Every mode maps to a SkipLocked query id, so there is no LockMode argument; only the row
		// filter and the date binding change with the mode.
		switch(selectionMode)
		{
			case ALL:
				queryId = "LallFileChunksSingleOwnerSkipLocked";
				break;
			case EXPIRED:
				queryId = "LexpiredFileChunksSingleOwnerSkipLocked";
				params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(date));
				break;
			case AGED:
				queryId = "LagedFileChunksSingleOwnerSkipLocked";
				params.setObject("dChunkCreateDate", LocaleUtils.formatODBC(date));
				break;
			default:
				break;
		}

		return ws.createResultSet(queryId, params);
	}

	/**
	 * Creates a result set of file chunks from records matching the provided criteria and lock the table accordingly.
	 *
	 * This expects the underlying workspace to be in a transaction.
	 *
	 * @param ws            workspace in a transaction for a row lock to be maintained
	 * @param dOwner            only records matching the owner will be included
	 * @param prefix			only records matching the prefix will be included
	 * @param selectionMode     the filter to apply to matching records. can be one of ALL, EXPIRED, or AGED
	 * @param date              The date of the suggested filters (expiry date or creation date)
	 * @param maxRows			The maximum number of rows to be populated in the resultset
	 * @param fetchSize			The fetch size to request to the driver
	 * @return ResultSet
	 * @throws DataException error performing the operation
	 */
	public static ResultSet selectAndLockSelectedFileChunksMatchPrefix( final Workspace ws
			, final String dOwner
			, final String prefix
			, final ChunkSelectionMode selectionMode
			, final Date date
			, final int maxRows
			, final int fetchSize
	) throws DataException
	{
		if (!isInTransaction(ws))
		{
			throw new DataException("Workspace must be in a transaction for a row lock to be maintained");
		}

		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dOwner", dOwner);
		// Appends the '%' wildcard as in selectSelectedFileChunksMatchPrefix; a null prefix would
		// become the text "null%".
		params.setObject("prefix", prefix + '%');
		params.setObject("UseForwardOnlyCursor", "1");

		params.setObject("JdbcStmtMaxRows", "" + maxRows);
		params.setObject("JdbcStmtFetchSize", "" + fetchSize);

		String queryId = null;

		// Same fixed skip-locked behaviour as selectAndLockSelectedFileChunks, using the
		// MatchPrefix query ids that also apply the prefix.
		switch(selectionMode)
		{
			case ALL:
				queryId = "LallFileChunksSingleOwnerSkipLockedMatchPrefix";
				break;
			case EXPIRED:
				queryId = "LexpiredFileChunksSingleOwnerSkipLockedMatchPrefix";
				params.setObject("dChunkExpiryDate", LocaleUtils.formatODBC(date));
				break;
			case AGED:
				queryId = "LagedFileChunksSingleOwnerSkipLockedMatchPrefix";
				params.setObject("dChunkCreateDate", LocaleUtils.formatODBC(date));
				break;
			default:
				break;
		}

		return ws.createResultSet(queryId, params);
	}

	/**
	 * Checks whether the cause of the dataException is an SQLException with
	 * error code 54 (ORA-00054, resource busy).
	 *
	 * @param dataException the exception to inspect
	 * @return true if the exception is caused by an SQLException with error code 54
	 */
	public static boolean isDataExceptionDueToResourceAlreadyLocked(final DataException dataException) {

		// Only the direct cause is inspected; an SQLException wrapped more than one level deep
		// gives false, as does a DataException with no cause.
		final Throwable cause = dataException.getCause();
		if (cause != null && cause instanceof SQLException)
		{
			// getErrorCode returns the vendor code, so any code other than 54 gives false.
			return(54 == (((SQLException) cause).getErrorCode()));
		}

		return false;
	}

	/**
	 * Utility method to answer the question whether there is a currently active transaction.
	 *
	 * @param	ws for which to retrieve the question we are asking
	 * @return	whether or not the current transaction for the provided
	 *			ws is in an active transaction.
	 */
	public static boolean isInTransaction(final Workspace ws)
	{
		// getConnectionState fills the supplied map; if it sets no isInTransaction entry, the
		// false default passed to convertObjectToBool applies and the lock methods refuse to run.
		final Map<String, String> state = new HashMap<>();
		ws.getConnectionState(state);

		return ScriptUtils.convertObjectToBool(state.get("isInTransaction"),false);
	}

	/**
	 * Convert a boolean value to a string equivalent
	 *
	 * @param value boolean to convert intoa bit.
	 * @return "1" for true. "0" for false
	 */
	public static String booleanToBinaryString(final boolean value)
	{
		// Pairs with binaryStringToBoolean: true round-trips through "1" and false through "0".
		return value ? "1" : "0";
	}

	/**
	 * converts a binary string to a boolean
	 *
	 * @param value the string to be converted to a boolean
	 * @return true if "1", false otherwise
	 */
	public static boolean binaryStringToBoolean(final String value)
	{
		// Only the exact string "1" is true; null, "0", "true" or " 1" all give false, and calling
		// equals on the constant means null cannot throw.
		return "1".equals(value);
	}

	/**
	 * Not an advanced routine. Joins a list of strings with a ',' delimitation.
	 *
	 * @param stringList to join
	 * @return ~ joined list delimited by ','
	 */
	public static String stringListToCommaSeperatedString(final List<String> stringList)
	{
		// No quoting or trimming is applied, so a name that itself contains a comma reads as two
		// names in the result; an empty list gives an empty string and a null element becomes
		// "null".
		return String.join(",", stringList);
	}

	// =====================================================================================
	// UserUtilization routines below
	// =====================================================================================

	/**
	 * This is to extract the info for a user utilization record.
	 *
	 * @param dName for which to query user chunk utilization info.
	 * @return result set containing the counts for the user.
	 */
	public static ResultSet selectUsersFileChunkUtilizationInfo(final String dName) throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dName", dName);

		final String queryId = "QusersFileChunkUtilizationInfo";
		// Runs against the workspace WorkspaceUtils resolves for "user" rather than one supplied
		// by the caller, binding only dName.
		return WorkspaceUtils.createResultSet(queryId, params, "user");
	}

	/**
	 * This is to perform an adjustment of the file chunk count fields
	 * on the user record.
	 *
	 * @param dName for whom to adjust the values
	 * @param totalCountChange number of units to adjust the total count field by.
	 * 			this should be a whole number.
	 * @param totalSizeChange number of units to adjust the total size field by.
 	 *			this should be a whole number.
	 * @return long the number of records affected by the operation.
	 */
	public static  long adjustUsersFileChunkUtilizationInfo( final String dName
														   , final int totalCountChange
														   , final long totalSizeChange
	)
		throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dName", dName);
		// Both values are changes, not totals, and are sent as text; removing one 4096-byte chunk,
		// for example, corresponds to a count change of -1 and a size change of -4096.
		params.setObject("dUserChunkTotalCountChange", "" + totalCountChange);
		params.setObject("dUserChunkTotalSizeChange", "" + totalSizeChange);

		final String queryId = "UusersFileChunkUtilizationInfoAdjust";
		return WorkspaceUtils.execute(queryId, params, "user");
	}

	/**
	 * This is to set the file chunk count fields on the user record.
	 *
	 * This will update both quantities.
	 *
	 * @param dName for whom to adjust the values
	 * @param dUserChunkTotalCount the value to set to the dUserChunkTotalCount field for
	 * 			the user.
	 * @param dUserChunkTotalSize the value to set to the dUserChunkTotalSize field for
	 * 			the user.
	 * @return long the number of records affected by the operation.
	 */
	public static  long updateUsersFileChunkUtilizationInfo( final String dName
					                          			   , final int dUserChunkTotalCount
					                          			   , final long dUserChunkTotalSize)
			throws DataException
	{
		final MapParameters params = new MapParameters(new HashMap<String, String>());
		params.setObject("dName", dName);
		// Unlike the adjust call, these are absolute values that replace both stored totals at
		// once.
		params.setObject("dUserChunkTotalCount", "" + dUserChunkTotalCount);
		params.setObject("dUserChunkTotalSize", "" + dUserChunkTotalSize);

		final String queryId = "UusersFileChunkUtilizationInfo";
		// The row count comes straight from WorkspaceUtils.execute; 0 means the update matched no
		// user row.
		return WorkspaceUtils.execute(queryId, params, "user");
	}

	public static Object idcVersionInfo(final Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174157 $";
	}
}
