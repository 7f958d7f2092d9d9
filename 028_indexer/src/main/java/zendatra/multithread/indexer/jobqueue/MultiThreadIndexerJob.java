/*
 * Holds one indexing job as a plain mutable record. The eight-argument constructor sets the
 * identity and routing values read from a job row. The indexing flags, file format, error text and
 * conversion descriptor start at their defaults and are filled in later by whatever processes the
 * job. clone and toString cover only those eight constructor values.
 */
package zendatra.multithread.indexer.jobqueue;

import zendatra.filestore.IdcFileDescriptor;

public class MultiThreadIndexerJob
{
  public long m_dJobID;
  public String m_dID;
  public String m_dDocName;
  public String m_dSecurityGroup;
  public String m_dRetryCount;
  public String m_dCollectionID;
  public String m_dOperation;
  public String m_dState;
  /**
   * Stays null until an error is recorded for this job.
   */
  public String m_indexError = null;
  public boolean m_isMetaDataOnly = false;
  public boolean m_indexWebFile = false;
  public boolean m_isDelete = false;
  public boolean m_isUpdate = false;
  public String m_indexableFileFormat;
  public boolean m_isConvertible = false;
  public boolean m_isDirectIndexable = false;
  public IdcFileDescriptor m_convFileDesc = null;

  public MultiThreadIndexerJob()
  {
  }

  public MultiThreadIndexerJob(long jobID, String dID, String dDocName, String securityGroup, String retryCount, String collectionID, String operation, String state)
  {
    this.m_dJobID = jobID;
    this.m_dID = dID;
    this.m_dDocName = dDocName;
    this.m_dSecurityGroup = securityGroup;
    this.m_dRetryCount = retryCount;
    this.m_dCollectionID = collectionID;
    this.m_dOperation = operation;
    this.m_dState = state;
  }

  /**
   * Copies into the argument rather than returning a new object, and only the eight constructor
   * values. The target keeps its own m_indexError, boolean flags, m_indexableFileFormat and
   * m_convFileDesc. A null argument throws NullPointerException.
   */
  public void clone(MultiThreadIndexerJob job)
  {
    job.m_dJobID = this.m_dJobID;
    job.m_dID = this.m_dID;
    job.m_dDocName = this.m_dDocName;
    job.m_dSecurityGroup = this.m_dSecurityGroup;
    job.m_dRetryCount = this.m_dRetryCount;
    job.m_dCollectionID = this.m_dCollectionID;
    job.m_dOperation = this.m_dOperation;
    job.m_dState = this.m_dState;
  }

  @Override
  public String toString()
  {
    return "MultiThreadIndexerJob [m_dJobID=" + this.m_dJobID + ", m_dID=" + this.m_dID + ", m_dDocName=" + this.m_dDocName + ", m_dSecurityGroup=" + this.m_dSecurityGroup + ", m_dRetryCount=" + this.m_dRetryCount + ", m_dCollectionID=" + this.m_dCollectionID + ", m_dOperation=" + this.m_dOperation + ", m_dState=" + this.m_dState + "]";
  }

  public static Object idcVersionInfo(Object me) {
    return "releaseInfo=dev,releaseRevision=$Rev: 174638 $";
  }
}
