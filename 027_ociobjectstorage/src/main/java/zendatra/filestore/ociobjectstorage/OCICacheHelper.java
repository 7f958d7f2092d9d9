/*
 * What one batch of the local cache clean-up carries from row to row: the workspace, the context of the
 * run, the size limit and the running total of the cached bytes, the date and age the rows are measured
 * by, and whether the deletes are written to a report file.
 */
package zendatra.filestore.ociobjectstorage;

import java.util.Date;

import zendatra.common.ExecutionContext;
import zendatra.data.Workspace;

public class OCICacheHelper
{
  public Workspace m_workspace;
  public ExecutionContext m_parentContext;
  public long m_threshold;
  public boolean m_useThreshold;
  public long m_totalByteCount;
  public Date m_currentDate;
  public boolean m_useAccessDate;
  public long m_days;
  public boolean m_isLog = true;

  public OCICacheHelper(Workspace ws)
  {
    m_workspace = ws;
  }
}
