/*
 * Runs two named filter hooks for the file chunking feature. After services load, it asks
 * FileChunkCleanupTask to create a scheduled cleanup job. On the table check, it compares the
 * FileChunks row in the Config table with the version and value held here, and when that row is
 * missing or older it redefines dChunkExternalLocation and rewrites the row. doFilter stores the
 * workspace and binder for the private helpers, and tableFormatOK leaves the stored version in
 * m_dbVersion for updateConfigTable.
 */
package zendatra.filechunk;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.shared.FilterImplementor;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters for File Chunking feature.
 */
public class FileChunkFilters implements FilterImplementor
{
    /**
     * Version number and value for this component.
     */
    private static String m_version = "12.2.1.4.0";
    /**
     * tableFormatOK needs the stored dVersion to equal m_version exactly, but the stored dValue
     * only has to be at least m_value in string order.
     */
    private static String m_value = "1.0";

    private Workspace			m_workspace = null;
    private DataBinder		m_binder = null;
    /**
     * Stays null until tableFormatOK reads a Config row, and updateConfigTable deletes the old row
     * only when it is set.
     */
    private String				m_dbVersion = null;

    /**
     * Constructor.
     */
    public FileChunkFilters()
    {
    }

    /**
     * Filter.
     * @param ws Workspace
     * @param binder The data binder.
     * @param cxt the execution context.
     * @throws DataException, ServiceException
     */
    @Override
	public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
        throws DataException, ServiceException
    {
        m_workspace = ws;
        m_binder = (binder == null) ? new DataBinder() : binder;
        if (cxt == null)
        {
            return 0;
        }

        String param = null;
        if (cxt != null)
        {
            // Any hook name other than the two handled below falls through and returns 0.
            param = (String) cxt.getCachedObject("filterParameter");
        }
        if (param == null)
        {
            return 0;
        }

        if (param.equals("extraAfterServicesLoadInit"))
        {
        	FileChunkCleanupTask.createFileChunkCleanupScheduledJob(binder, cxt);
        }
        else if (param.equals("validateAndFixFileChunksTable"))
        {
          validateAndFixFileChunksTable();
        }

        return 0;
    }

    /**
     * Check if need to upgrade FileChunks table schema.
     *
     * @throws DataException
     */
    private void validateAndFixFileChunksTable() throws DataException
    {
			// Nothing is altered unless the table exists and its Config entry is missing or
			// outdated.
			String tableName = "FileChunks";
			if (WorkspaceUtils.doesTableExist(m_workspace, tableName, null) &&
					!tableFormatOK(tableName))
			{
				try
				{
					List<FieldInfo> addFields = new ArrayList<FieldInfo>();
					List<String> deleteFields = new ArrayList<String>();
					// Only a dChunkExternalLocation column whose type is not STRING is queued, so a
					// converted column leaves both lists empty.
					FieldInfo[] existingFields = m_workspace.getColumnList(tableName);
					for (int i = 0; i < existingFields.length; i++)
					{
						// Recreate the column with the string type.
						if (existingFields[i].m_name.equalsIgnoreCase("dChunkExternalLocation")
								 && existingFields[i].m_type != FieldInfo.STRING)
						{
							deleteFields.add(existingFields[i].m_name);
							FieldInfo updateField = new FieldInfo();
							updateField.copy(existingFields[i]);
							updateField.m_type = FieldInfo.STRING;
							updateField.m_maxLen = 1024;
							addFields.add(updateField);
						}
					}
					if (deleteFields.size() != 0)
					{
						// The column is dropped in one alterTable call and re-added with type STRING
						// and length 1024 in a second.
						m_workspace.alterTable(tableName, null, deleteFields.toArray(new String[deleteFields.size()]), null);
					}
					if (addFields.size() != 0)
					{
						m_workspace.alterTable(tableName, addFields.toArray(new FieldInfo[addFields.size()]), null, null);
					}

					// The Config row is rewritten even when no column changed, so later runs pass
					// tableFormatOK and skip this work.
					updateConfigTable(tableName);
				}
	      catch (Exception e)
	      {
	        // Any failure is rethrown as a DataException carrying the cause's message.
	        String msg = LocaleUtils.encodeMessage("csFailedToUpgradeFileChunksTable", e.getMessage());
	        throw new DataException(msg);
	      }
			}
    }

    /**
     * Any positive maxLength marks the field fixed-length, and zero or a negative value leaves it
     * variable.
     */
    private FieldInfo createFieldInfo(String name, int index, int type, int maxLength)
    {
      FieldInfo info = new FieldInfo();
      info.m_name = name;
      info.m_index = index;
      info.m_type = type;
      info.m_maxLen = maxLength;
      if (info.m_maxLen > 0)
      {
        info.m_isFixedLen = true;
      }
      else
      {
        info.m_isFixedLen = false;
      }
      return info;
    }

    /**
     * Check file chunk table definition.
     *
     * @param tableName The table name.
     * @return boolean.
     * @throws DataException
     */
    private boolean tableFormatOK(String tableName)
        throws DataException
    {
      // QcomponentVersion takes dName from the binder, so it is set only for this query and
      // removed afterwards.
      m_binder.putLocal("dName", tableName);
      ResultSet rset = m_workspace.createResultSet("QcomponentVersion", m_binder);
      m_binder.removeLocal("dName");
      if (rset == null || rset.isEmpty())
      {
        Report.trace("filechunk", "FileChunks table has no version info in Config table.", null);
        return false;
      }

      rset.first();
      m_dbVersion = ResultSetUtils.getValue(rset, "dVersion");
      String dbValue = ResultSetUtils.getValue(rset, "dValue");
      // For example, a stored dValue of 0.9 sorts below 1.0 and fails, while 1.0 or 1.1 passes,
      // but only when dVersion matches.
      if (m_dbVersion == null || !m_dbVersion.equals(m_version))
      {
        return false;
      }

      int result = dbValue.compareTo(m_value);
      if (result < 0)
      {
        return false;
      }

      return true;
    }

    /**
     * Update the Config table entry for the FileChunks table component version.
     *
     * @param tableName The table name.
     * @throws DataException
     */
    private void updateConfigTable(String tableName)
        throws DataException
    {
      boolean isInTran = false;
      try
      {
        m_workspace.beginTran();
        isInTran = true;

        // A run with no prior Config row skips the delete and only inserts.
        if (m_dbVersion != null)
        {
          String deleteSql = "DELETE from Config WHERE dName='" + tableName + "'";
          m_workspace.executeSQL(deleteSql);
        }
        String insertSql = "INSERT INTO Config (dSection, dName, dVersion, dValue) values ('DevUpdate', '" + tableName + "', '" + m_version + "', '" + m_value + "')";
        m_workspace.executeSQL(insertSql);

        // isInTran is cleared only after commit, so an exception after beginTran leads to the
        // rollback below.
        m_workspace.commitTran();
        isInTran = false;
      }
      finally
      {
        if (isInTran)
        {
          m_workspace.rollbackTran();
        }
      }
    }

	public static Object idcVersionInfo(Object arg0)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174157 $";
	}
	
}
