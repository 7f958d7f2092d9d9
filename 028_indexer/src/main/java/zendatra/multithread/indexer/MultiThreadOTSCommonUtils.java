/*
 * Holds static, process-wide state for the Oracle Text multithreaded indexer, along with the
 * routines that prepare its index tables. init loads the collection design, and loadMetaFields
 * then derives the date, text/sdata and drill-down field lists from it once. checkIndexTable is
 * the usual entry point. It consults the m_existingTables cache, then either registers prepared
 * queries for an existing table through initQueries or builds the table, text preferences, section
 * group and CONTEXT index in createIndexTable. Both table caches persist until a forced init
 * clears them, and createIndexTable relies on m_tableFields having been set before it runs.
 */
package zendatra.multithread.indexer;

import zendatra.common.IdcStringBuilder;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.QueryUtils;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.indexer.OracleTextUtils;
import zendatra.server.SearchLoader;
import zendatra.server.utils.ComponentListEditor;
import zendatra.server.utils.ComponentListManager;
import zendatra.shared.IndexerCollectionData;
import zendatra.shared.SharedObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MultiThreadOTSCommonUtils
{

	/** Fields to drilldown by. */
	public static String[] m_drillDownFields = null;

	/** Metadata fields. */
	public static FieldInfo[] m_metaFields;
	/** List of metadata date fields. */
	public static ArrayList<String> m_dateFields;
	/** List of all text and sdata metadata fields. */
	public static ArrayList<String> m_textSdataFields;
	/** The collection definition. */
	public static IndexerCollectionData m_collectionDef = null;
	
	/** Default null value in the text index. */
	public static String m_defaultNullValue = "idcnull";
	  /** Default true valued. */
	public static String m_defaultTrueValue = "idccontenttrue";
	
	/** Maximum size of your OTS index columns. */
	public static int m_maxSize = 2000;
	
	public static int m_maxSdataSize = 249;
	
	protected static final String NULL_VALUE = "idcnull";
	
	/** SDATA sections. */
	private static Map<String, FieldInfo> m_sdataSections = new HashMap<String, FieldInfo>();
	/** Zone sections. */
	private static Map<String, FieldInfo> m_textSections = new HashMap<String, FieldInfo>();
	/** Field sections. */
	private static Map<String, FieldInfo> m_fieldSections = new HashMap<String, FieldInfo>();

	/** Facet fields. */
	protected static List<String> m_facetFields = new ArrayList<String>();

	/** Sort fields. */
	protected static List<String> m_sortFields = new ArrayList<String>();
	
	/** Columns used when creating the index table. */
	public static FieldInfo[] m_tableFields;
	
	/**
	 * Tables whose delete, update and insert query definitions have already been added to the
	 * default workspace; initQueries checks it so each table is registered once.
	 */
	protected static Set<String> m_initedQueryTables = new HashSet<String>();
	/** Index tables already known to exist. */
	private static Set<String> m_existingTables = new HashSet<String>();
	  
	/**
	  * All the fields that will be updated in the index table. 
	  */
	public static List<String> m_optimizedFields = new ArrayList<String>();
	
	public static final Lock lock = new ReentrantLock();
	public static final Condition condition = lock.newCondition(); 

	
	
	/** Initialize the IDC collection data. */
	public static synchronized void init(boolean forceReload) throws ServiceException, DataException
	{
		// Reloaded on every call, whether or not forceReload is set.
		m_collectionDef = SearchLoader.retrieveIndexDesignWithCycleId(
		   "ORACLETEXTSEARCH", "update");
		// loadMetaFields returns at once while m_dateFields is set, so without forceReload the
		// field lists from the first load stay in use; clearing m_dateFields first makes this
		// load rebuild them.
		if(forceReload)
		{
			m_dateFields = null;
		}
		loadMetaFields();

		if(forceReload)
		{
			m_initedQueryTables.clear();
      		// Forgetting these tables makes the next checkIndexTable look at the database again
      		// and re-add the query definitions.
      		m_existingTables.clear();
		}
	}

	public static synchronized void loadMetaFields()
	{
		// m_dateFields doubles as the loaded marker; m_textSdataFields and m_metaFields are
		// rebuilt together with it.
		if (null != m_dateFields)
		{
			return;
		}

		m_dateFields = new ArrayList<String>();
		m_textSdataFields = new ArrayList<String>();

		m_metaFields = getMetaFields(m_dateFields);
		OracleTextUtils.getTextSdataFields(m_collectionDef.m_fieldDesignMap, m_textSdataFields);
		loadTableLayout();

	    // Loaded once per process; init never resets m_drillDownFields, so a later change to
	    // DrillDownFields is not seen.
	    if(m_drillDownFields == null)
	    {
	      String drillDownFields = SharedObjects.getEnvironmentValue("DrillDownFields");
	      if(drillDownFields == null)
	      {
	        drillDownFields = "dDocType,dSecurityGroup,dDocAccount";
	      }
	      // With the default value this yields the three fields dDocType, dSecurityGroup and
	      // dDocAccount.
	      m_drillDownFields = StringUtils.makeStringArrayFromSequenceEx(drillDownFields, ',', '^',
	        32);
	    }
	}

	/**
	 * Derives the index table's columns and its sections from the collection design: integer and
	 * date fields and the text SDATA fields become SDATA sections, security fields zone sections,
	 * the other text fields field sections. The table holds dDocName, every design field, the
	 * text columns (otsContent, otsMeta, otsFormat, otsCharset, otsLanguage, URL) and the columns
	 * the index filters by (fLastModifiedDate, fCreateDate, dFileSize).
	 */
	protected static void loadTableLayout()
	{
		m_sdataSections.clear();
		m_textSections.clear();
		m_fieldSections.clear();
		Map<String, FieldInfo> columns = new java.util.LinkedHashMap<String, FieldInfo>();
		columns.put("dDocName", column("dDocName", FieldInfo.STRING, 100));
		for (FieldInfo fi : m_metaFields)
		{
			columns.putIfAbsent(fi.m_name, fi);
			if (fi.m_type == FieldInfo.INT || fi.m_type == FieldInfo.DATE || m_textSdataFields.contains(fi.m_name))
			{
				m_sdataSections.put(fi.m_name, fi);
			}
			else if (m_collectionDef.m_securityInfos.contains(fi.m_name))
			{
				m_textSections.put(fi.m_name, fi);
			}
			else
			{
				m_fieldSections.put(fi.m_name, fi);
			}
		}
		for (FieldInfo fi : new FieldInfo[] {column("otsContent", FieldInfo.MEMO, 0), column("otsMeta", FieldInfo.MEMO, 0),
				column("otsFormat", FieldInfo.STRING, 100), column("otsCharset", FieldInfo.STRING, 50),
				column("otsLanguage", FieldInfo.STRING, 50), column("URL", FieldInfo.STRING, 2000),
				column("fLastModifiedDate", FieldInfo.DATE, 0), column("fCreateDate", FieldInfo.DATE, 0),
				column("dFileSize", FieldInfo.INT, 0)})
		{
			columns.putIfAbsent(fi.m_name, fi);
		}
		m_tableFields = columns.values().toArray(new FieldInfo[0]);
	}

	private static FieldInfo column(String name, int type, int maxLen)
	{
		FieldInfo fi = new FieldInfo();
		fi.m_name = name;
		fi.m_type = type;
		fi.m_maxLen = maxLen;
		return fi;
	}

	/**
	 * Copies every FieldInfo of the collection definition into an array in the map's iteration
	 * order and, as a side effect, appends the names of date fields to the caller's list, so
	 * loadMetaFields gets both results in one pass.
	 */
	protected static FieldInfo[] getMetaFields(ArrayList<String> dateFields) 
	{
		Set set = m_collectionDef.m_fieldInfos.entrySet(); 
		FieldInfo[] metaFields = new FieldInfo[set.size()];
		Map.Entry[] entries = new Map.Entry[set.size()];
		set.toArray(entries);
	
		for(int i = 0; i < entries.length; i++)
		{
			metaFields[i] = (FieldInfo)entries[i].getValue();
			if (metaFields[i].m_type == FieldInfo.DATE)
			{
				dateFields.add(metaFields[i].m_name);
			}
	    }
		
	    return metaFields;
	}

	
	/** Creates indexer queries to insert/update/delete rows of the index table. */
	private static void initQueries(String tableName) throws DataException
	{
		// A registered table returns early; if the column list cannot be read below, the method
		// returns without marking the table, so a later call tries again.
		if (m_initedQueryTables.contains(tableName))
		{
			return;
		}

		if (SystemUtils.m_verbose)
		{
			Report.trace("multithreadindexer", "Initializing queries for table " 
					+ tableName, null);
		}

		String deleteQuery = "DELETE FROM " + tableName + " WHERE dDocName = ?";
		String deleteParam = "dDocName varchar";

		// Three statement shapes are built in one pass over the columns: a metadata-only update, a
		// full update and a full insert. Each parameter list holds one "name type" line per
		// placeholder, in placeholder order.
		IdcStringBuilder updateMetaOnly = new IdcStringBuilder();
		IdcStringBuilder metaOnlyParam = new IdcStringBuilder();

		IdcStringBuilder updateFull = new IdcStringBuilder();
		IdcStringBuilder fullUpdateParams = new IdcStringBuilder();

		IdcStringBuilder insertFull = new IdcStringBuilder();
		IdcStringBuilder insertFullValues = new IdcStringBuilder();
		IdcStringBuilder fullParams = new IdcStringBuilder();

		updateMetaOnly.append("UPDATE ");
		updateMetaOnly.append(tableName);
		updateMetaOnly.append(" SET ");

		updateFull.append("UPDATE ");
		updateFull.append(tableName);
		updateFull.append(" SET ");

		insertFull.append("INSERT INTO ");
		insertFull.append(tableName);
		insertFull.append('(');

		insertFullValues.append(" VALUES(");

		boolean metaOnlyParamAdded = false;
		boolean updateFullParamAdded = false;

		FieldInfo[] tableFields = null;
		try
		{
			tableFields = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace()
				.getColumnList(tableName);
		} catch (Throwable t)
		{
			Report.trace("multithreadindexer", "Cannot retrieve columns from indexer table '" + tableName +
					"'", t);
			return;
		}

		for (int i = 0; i < tableFields.length; i++)
		{
			FieldInfo fi = tableFields[i];

			// The metadata-only update leaves the stored otsContent value untouched.
			if (!fi.m_name.equalsIgnoreCase("otsContent"))
			{
				if (metaOnlyParamAdded)
				{
					updateMetaOnly.append(", ");
				} else
				{
					metaOnlyParamAdded = true;
				}
				updateMetaOnly.append(fi.m_name);
				updateMetaOnly.append(" = ? ");

				metaOnlyParam.append(fi.m_name);
				metaOnlyParam.append(' ');
				metaOnlyParam.append(fi.getTypeName());
				metaOnlyParam.append('\n');
			}

			if (updateFullParamAdded)
			{
				updateFull.append(", ");
			} else
			{
				updateFullParamAdded = true;
			}
			updateFull.append(fi.m_name);
			updateFull.append(" = ? ");

			fullUpdateParams.append(fi.m_name);
			fullUpdateParams.append(' ');
			fullUpdateParams.append(fi.getTypeName());
			fullUpdateParams.append('\n');

			// Example: for columns dDocName and otsContent the insert becomes INSERT INTO
			// t(dDocName,otsContent) VALUES(?,?).
			if (i != 0)
			{
				insertFull.append(',');
				insertFullValues.append(',');
			}
			fullParams.append(fi.m_name);
			fullParams.append(' ');
			fullParams.append(fi.getTypeName());
			fullParams.append('\n');

			insertFullValues.append('?');
			insertFull.append(fi.m_name);
		}

		insertFull.append(')');
		insertFull.append(insertFullValues);
		insertFull.append(')');

		// The dDocName key parameter is appended last in each update's list, matching the trailing
		// WHERE placeholder.
		updateFull.append(" WHERE dDocName = ?");

		fullUpdateParams.append("dDocName varchar");

		updateMetaOnly.append(" WHERE dDocName = ?");

		metaOnlyParam.append("dDocName varchar");
		
		// Query names carry the ots1 or ots2 suffix; for IdcText2 the insert is registered as
		// (Oracle.PREPARED)IidcTextots2, so both tables can hold definitions side by side.
		String activeIndex = getActiveIndexFromTableName(tableName);
		
		DataResultSet drset = new DataResultSet(new String[] { "name", "queryStr",
				"parameters", "workspace" });

		QueryUtils.addQueryDef(drset, "(Oracle.PREPARED)DidcText" + activeIndex, deleteQuery, deleteParam, "object");
		QueryUtils.addQueryDef(drset, "(Oracle.PREPARED)UidcTextMetaOnly" + activeIndex, updateMetaOnly.toString(),
				metaOnlyParam.toString(), "object");
		QueryUtils.addQueryDef(drset, "(Oracle.PREPARED)UidcTextFull" + activeIndex, updateFull.toString(),
				fullUpdateParams.toString(), "object");
		QueryUtils.addQueryDef(drset, "(Oracle.PREPARED)IidcText" + activeIndex, insertFull.toString(), fullParams.toString(),
				"object");

		m_initedQueryTables.add(tableName);
		MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace().addQueryDefs(drset);

		if (SystemUtils.m_verbose)
		{
			Report.trace("multithreadindexer", "Queries are initialized for table " + tableName, null);
		}
	}

	/** Return the index table name */
	public static String getIndexTableName(String collectionID)
	{
		String tableName = null;
		
		// The prefix check is case-sensitive. Example: ots2 gives IdcText2, and any ID without the
		// ots prefix maps to IdcText1.
		if (collectionID.startsWith("ots"))
		{
			tableName = "IdcText" + collectionID.substring(3);
		} else
		{
		  // unrecognized collection ID, fall back to the first table
			tableName = "IdcText1";
		}
		return tableName;
	}

	/** Get the translated collection name */
	public static String getActiveIndexFromTableName(String tableName)
	{
		// The table name is lowercased before comparing, so IdcText2 or IDCTEXT2 map to ots2;
		// every other name, IdcText1 included, maps to ots1.
		String activeIndex = "ots1";
		if ("idctext2".equals(tableName.toLowerCase()))
		{
			activeIndex = "ots2";
		}
		return activeIndex;
	}

	public static String getIndexName(String tableName, Workspace ws)
	{
		// Example: IdcText1 gives FT_IdcText1, which is 11 characters, so it stays whole and is
		// returned as FT_IDCTEXT1.
		String indexName = "FT_" + tableName;
		String useShortIndexName = ws.getProperty("useShortIndexName");

		if (StringUtils.convertToBool(useShortIndexName, false)
				&& indexName.length() > 18)
		{
			// Longer names keep their first six and last four characters with the hex hash of the
			// full name between them; for instance, a 20-character name ending in Name becomes
			// FT_Idc + hash + Name before uppercasing.
			String hash = Integer.toHexString(indexName.hashCode());
			indexName = indexName.substring(0, 6) + hash
					+ indexName.substring(indexName.length() - 4);
		}

		return indexName.toUpperCase();
	}

	public static void checkIndexTable(String tableName) throws DataException,
			ServiceException
	{
		// Tables seen by this method or created here skip the database lookup until a forced init
		// clears the cache.
		if (m_existingTables.contains(tableName))
		{
			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "checkIndexTable - " + tableName + " already exists.", null);
			}
			return;
		}
			
		// An existing table only needs its queries registered; a missing one is created, and
		// creation registers them too.
		if (WorkspaceUtils.doesTableExist(
				MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(), tableName, null))
		{
			initQueries(tableName);
		} else
		{
			createIndexTable(tableName, false);
		}
		// Added even when initQueries could not read the columns, so such a table is not checked
		// again until a forced init.
		m_existingTables.add(tableName);
	}

	public static void createIndexTable(String tableName, boolean isRemoveExisting) throws DataException,
			ServiceException
	{
		// 1. check for an existing table
		if (WorkspaceUtils.doesTableExist(
				MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(), tableName, null))
		{
			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "Collection table " + tableName + " exists.", null);
			}
			
			// Without isRemoveExisting, an existing table is kept and only its queries are
			// registered.
			if (!isRemoveExisting)
			{
				initQueries(tableName);
				return;
			}
		
			// remove existing table, and recreate it
			Report.trace("multithreadindexer", "In preparation of creating new collection, deleting existing table "
					+ tableName + ".", null);

			MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace().deleteTable(tableName);
		}

		try
		{
			// Preferences, section groups and DatabaseVersion go through the system workspace,
			// while the table, the index DDL and the queries use the indexer's default workspace.
			Workspace systemWs = WorkspaceUtils.getWorkspace("system");

			// 2. create collection table
			MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace()
					.createTable(tableName, m_tableFields, new String[] { "dDocName" });

			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "Created index table " + tableName, null);
			}

			// 3. create custom preferences in OTS
			DataBinder binder = new DataBinder();
			binder.putLocal("preferenceID", "Lex_" + tableName);
			binder.putLocal("preferenceName", "WORLD_LEXER");

			// Drop the preferences first, ignoring failures
			try
			{
				systemWs.executeCallable("CdropTextPreference", binder);
			} catch (Throwable ex)
			{
			}
			systemWs.executeCallable("CaddTextPreference", binder);
			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "Created preference Lex_" + tableName + "=WORLD_LEXER", null);
			}

			// The same binder is reused with preferenceID and preferenceName overwritten; the
			// attribute call below applies to the Store_ preference, setting columns to *.
			binder.putLocal("preferenceID", "Store_" + tableName);
			binder.putLocal("preferenceName", "MULTI_COLUMN_DATASTORE");
			try
			{
				systemWs.executeCallable("CdropTextPreference", binder);
			} catch (Throwable ex)
			{
			}
			systemWs.executeCallable("CaddTextPreference", binder);
			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "Created preference Store_" + tableName
						+ "=MULTI_COLUMN_DATASTORE", null);
			}
			binder.putLocal("attribName", "columns");
			binder.putLocal("attribValue", "*");

			systemWs.executeCallable("CaddTextPrefAttribute", binder);
			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "Added attribute to Store_" + tableName + " columns=*", null);
			}

			String sectionGroupName = "sg_" + tableName;

			// A fresh binder keeps the preference and attribute keys out of the section group
			// calls.
			binder = new DataBinder();
			binder.putLocal("groupName", sectionGroupName);
			binder.putLocal("groupType", "BASIC_SECTION_GROUP");
			try
			{
				systemWs.executeCallable("CdropSectionGroup", binder);
			} catch (Throwable ex)
			{
			}

			systemWs.executeCallable("CaddSectionGroup", binder);
			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "Created section group " + sectionGroupName
						+ "=BASIC_SECTION_GROUP", null);
			}

			// Every section call targets the group named in this binder; sectionName, tagName and
			// columnName are overwritten per field while groupName stays the same.
			for (Object obj : m_sdataSections.entrySet())
			{
				FieldInfo fi = (FieldInfo) (((Map.Entry) obj).getValue());
				binder.putLocal("sectionName", fi.m_name);
				binder.putLocal("tagName", fi.m_name);
				binder.putLocal("columnName", fi.m_name);
				switch (fi.m_type)
				{
				// Integer and date fields become typed sdata columns; every other type becomes a
				// VARCHAR2 sdata section.
				case FieldInfo.INT:
					binder.putLocal("dataType", "NUMBER");
					systemWs.executeCallable("CaddSDATAColumn", binder);
					if (SystemUtils.m_verbose)
					{
						Report.trace("multithreadindexer", "Added sdata column " + fi.m_name
								+ " to " + sectionGroupName, null);
					}
					break;
				case FieldInfo.DATE:
					binder.putLocal("dataType", "DATE");
					systemWs.executeCallable("CaddSDATAColumn", binder);
					if (SystemUtils.m_verbose)
					{
						Report.trace("multithreadindexer", "Added sdata column " + fi.m_name
								+ " to " + sectionGroupName, null);
					}
					break;
				default:
					binder.putLocal("dataType", "VARCHAR2");
					systemWs.executeCallable("CaddSDATASection", binder);
					if (SystemUtils.m_verbose)
					{
						Report.trace("multithreadindexer", "Added sdata section " + fi.m_name
								+ " to " + sectionGroupName, null);
					}
					break;
				}
			}
  
			for (Object obj : m_fieldSections.entrySet())
			{
				FieldInfo fi = (FieldInfo) (((Map.Entry) obj).getValue());
				binder.putLocal("sectionName", fi.m_name);
				binder.putLocal("tagName", fi.m_name);
				systemWs.executeCallable("CaddFieldSection", binder);
				if (SystemUtils.m_verbose)
				{
					Report.trace("multithreadindexer", "Added field section " + fi.m_name
							+ " to " + sectionGroupName, null);
				}
			}

			for (Object obj : m_textSections.entrySet())
			{
				FieldInfo fi = (FieldInfo) (((Map.Entry) obj).getValue());
				binder.putLocal("sectionName", fi.m_name);
				binder.putLocal("tagName", fi.m_name);
				systemWs.executeCallable("CaddZoneSection", binder);
				if (SystemUtils.m_verbose)
				{
					Report.trace("multithreadindexer", "Added zone section " + fi.m_name
							+ " to " + sectionGroupName, null);
				}
			}

			// The name is shortened when the system workspace sets useShortIndexName; see
			// getIndexName.
			String indexName =	getIndexName(tableName, systemWs);

			IdcStringBuilder builder = new IdcStringBuilder();

			builder.append("CREATE INDEX ");
			builder.append(indexName);
			builder.append(" ON ");
			builder.append(tableName);
			builder.append(" (dDocName) ");
			builder.append("INDEXTYPE IS CTXSYS.CONTEXT ");

			builder.append(" FILTER BY fLastModifiedDate, fCreateDate, dFileSize");

			builder.append(" ORDER BY dInDate DESC ");

			// The parameter string ties the index to the Store_ datastore, the Lex_ lexer and the
			// sg_ section group created above for this table.
			builder.append("PARAMETERS ('DATASTORE Store_");
			builder.append(tableName);
			builder.append(" LEXER Lex_");
			builder.append(tableName);
			builder.append(" SECTION GROUP ");
			builder.append(sectionGroupName);

			// The comparison is a plain string compareTo on DatabaseVersion, and
			// OTSForceManualIndexMaintenance defaults to true.
			String dbVersion = systemWs.getProperty("DatabaseVersion");
			// database version 23.26 and later: manual index maintenance unless disabled
			if((dbVersion.compareTo("23.26") >= 0 && 
					SharedObjects.getEnvValueAsBoolean("OTSForceManualIndexMaintenance", true)))
			{
				builder.append(" MAINTENANCE MANUAL ");
			}
			// Closes the PARAMETERS quote and parenthesis opened above.
			builder.append(" FILTER CTXSYS.NULL_FILTER SYNC(MANUAL)')");

			MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace().executeSQL(builder.toString());

			if (SystemUtils.m_verbose)
			{
				Report.trace("multithreadindexer", "Created index Query " + builder.toString(), null);
			}
			
			// add queries to the workspace
			initQueries(tableName);
			// Marking the table here lets checkIndexTable skip it from now on.
			m_existingTables.add(tableName);

			Report.trace("multithreadindexer", "OTS table " + tableName + " and full text index are ready for use.", null);
		} catch (DataException e)
		{
			// Only DataException is wrapped; a ServiceException from the callables propagates as
			// is.
			throw new ServiceException("Failed to create CloudOTS index table " + tableName, e);
		}
	}
	
	public static String validateAndRemoveWildcard(String queryText)
	{
	    
        if (SystemUtils.m_verbose)
         {
            Report.trace("search", "Validated search keyword. Original querytext is " + queryText, null);
          }
        // Each of %, _, *, ?, { and } becomes a space, so "doc*_1" turns into "doc  1" and the
        // length is unchanged.
        queryText = queryText.replaceAll("[%_\\*\\?\\{\\}]", " ");
        if (SystemUtils.m_verbose)
        {
          Report.trace("search", "Validated search keyword. New querytext is " + queryText, null);
        }
        return queryText;    
	}

	/** Check to see if the MultiThreadIndexer is enabled.
	 * @return True if functionality is available
	 */
	public static boolean isMultiThreadIndexerEnabled()
	{
		boolean isOTSSearchEngine = "ORACLETEXTSEARCH"
				.equalsIgnoreCase(SharedObjects
						.getEnvironmentValue("SearchIndexerEngineName"));
		boolean isESSearchEngine = "ELASTICSEARCH"
				.equalsIgnoreCase(SharedObjects
						.getEnvironmentValue("SearchIndexerEngineName"));
		boolean isOSSearchEngine = "OPENSEARCH"
				.equalsIgnoreCase(SharedObjects
						.getEnvironmentValue("SearchIndexerEngineName"));

		boolean isMultiThreadIndexerEnabled = SharedObjects
				.getEnvValueAsBoolean("EnableMultiThreadIndexer", false);

		// True only when the engine is Oracle Text, Elasticsearch or OpenSearch,
		// EnableMultiThreadIndexer is set, and the MultiThreadIndexer component is enabled.
		if ((isOTSSearchEngine || isESSearchEngine || isOSSearchEngine) && isMultiThreadIndexerEnabled)
		{
			try
			{
				ComponentListEditor compLE = ComponentListManager.getEditor();
				return compLE.isComponentEnabled("MultiThreadIndexer");
			} catch (Exception ex)
			{
				// A failure to read the component list counts as disabled.
				Report.trace("indexer", "Unable to check if MultiThreadIndexer is enabled", ex);
			}
		}
		return false;
	}
	
	public static void startSyncIndexThreads() 
	{
		// The thread returned for true always starts; the one for false starts only when
		// MTIOTSInactiveIndexIncrementalSync is on.
		MultiThreadOTSSyncThread syncIndexThread = MultiThreadOTSSyncThread
				.getIndexSyncThread(true);
		syncIndexThread.start();
		
		boolean incrementalSync = SharedObjects.getEnvValueAsBoolean(
				"MTIOTSInactiveIndexIncrementalSync", false);
		
		if (incrementalSync)
		{
			syncIndexThread = MultiThreadOTSSyncThread.getIndexSyncThread(false);
    		syncIndexThread.start();  		
		}
	}
	

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174994 $";
	}

}
