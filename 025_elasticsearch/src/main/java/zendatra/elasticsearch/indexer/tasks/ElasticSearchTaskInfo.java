/*
 * Holds the state of one ElasticSearch task as the task API last reported it: identity,
 * description, document counters, the finished, timed-out and error flags, and timing strings.
 * ElasticSearchTaskManager creates it with only a name and id. getTaskInfo then overwrites the
 * other fields on every poll, so they reflect the latest reply. toString gives a short identity
 * line for traces, and getFullDetails prints every field except failures and error.
 */
package zendatra.elasticsearch.indexer.tasks;

import zendatra.common.IdcStringBuilder;

/**
 * Class holding information about Elastic Search Tasks
 *
 */
public class ElasticSearchTaskInfo
{
	/**
	 * The task identifier that the manager appends to "/_tasks/" for status and cancel requests,
	 * so it must be set before the first poll.
	 */
	private String id;
	private String name;
	private String description;
	/**
	 * Timing values are kept as raw strings, and no code here parses or converts them.
	 */
	private String startTimeInMillis;
	private String runningTimeInNanos;
	private String timeTook;
	private boolean cancellable;
	/**
	 * Counters stay 0 until a reply carries the matching field. getTaskInfo overwrites only the
	 * fields that are present, so a value from an earlier poll survives when a later reply omits
	 * it.
	 */
	private int updatedDocs;
	private int createdDocs;
	private int deletedDocs;
	private int totalDocs;
	private int batches;
	private int versionConflicts;
	private int noops;
	/**
	 * The loop condition of waitForTaskCompletion. It is also forced to true when the task lookup
	 * returns an error response.
	 */
	private boolean isFinished = false;
	private boolean isTimedOut = false;
	/**
	 * getFullDetails prints hasError and errMsg but never prints the Throwable held in error.
	 */
	private boolean hasError = false;
	private String errMsg = null;
	private Throwable error = null;

	/**
	 * Public and also exposed by a getter and setter, so callers can replace it either way.
	 * Neither toString nor getFullDetails prints it.
	 */
	public String[] failures;

	/**
	 * Only name and id are supplied here. Every other field starts at its Java default: null for
	 * strings, 0 for counts and false for flags.
	 */
	public ElasticSearchTaskInfo(String name, String id)
	{
		this.name = name;
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getStartTimeInMillis()
	{
		return startTimeInMillis;
	}

	public void setStartTimeInMillis(String startTimeInMillis)
	{
		this.startTimeInMillis = startTimeInMillis;
	}

	public String getRunningTimeInNanos()
	{
		return runningTimeInNanos;
	}

	public void setRunningTimeInNanos(String runningTimeInNanos)
	{
		this.runningTimeInNanos = runningTimeInNanos;
	}

	public String getTimeTook()
	{
		return timeTook;
	}

	public void setTimeTook(String timeTook)
	{
		this.timeTook = timeTook;
	}

	public boolean isCancellable()
	{
		return cancellable;
	}

	public void setCancellable(boolean cancellable)
	{
		this.cancellable = cancellable;
	}

	public int getUpdatedDocs()
	{
		return updatedDocs;
	}

	public void setUpdatedDocs(int updatedDocs)
	{
		this.updatedDocs = updatedDocs;
	}

	public int getCreatedDocs()
	{
		return createdDocs;
	}

	public void setCreatedDocs(int createdDocs)
	{
		this.createdDocs = createdDocs;
	}

	public int getDeletedDocs()
	{
		return deletedDocs;
	}

	public void setDeletedDocs(int deletedDocs)
	{
		this.deletedDocs = deletedDocs;
	}

	public int getTotalDocs()
	{
		return totalDocs;
	}

	public void setTotalDocs(int totalDocs)
	{
		this.totalDocs = totalDocs;
	}

	public int getBatches()
	{
		return batches;
	}

	public void setBatches(int batches)
	{
		this.batches = batches;
	}

	public int getVersionConflicts()
	{
		return versionConflicts;
	}

	public void setVersionConflicts(int versionConflicts)
	{
		this.versionConflicts = versionConflicts;
	}

	public int getNoops()
	{
		return noops;
	}

	public void setNoops(int noops)
	{
		this.noops = noops;
	}

	public boolean isFinished()
	{
		return isFinished;
	}

	public void setFinished(boolean isFinished)
	{
		this.isFinished = isFinished;
	}

	public boolean isTimedOut()
	{
		return isTimedOut;
	}

	public void setTimedOut(boolean isTimedOut)
	{
		this.isTimedOut = isTimedOut;
	}

	public boolean isHasError()
	{
		return hasError;
	}

	public void setHasError(boolean hasError)
	{
		this.hasError = hasError;
	}

	public String getErrMsg()
	{
		return errMsg;
	}

	public void setErrMsg(String errMsg)
	{
		this.errMsg = errMsg;
	}

	public Throwable getError()
	{
		return error;
	}

	public void setError(Throwable error)
	{
		this.error = error;
	}

	public String[] getFailures()
	{
		return failures;
	}

	/**
	 * Stores the caller's array reference as given, so later changes to that array show through
	 * this object.
	 */
	public void setFailures(String[] failures)
	{
		this.failures = failures;
	}

	@Override
	public String toString()
	{
		// Name "reindex", id "n1:42" and no description give "TaskInfo: name
		// ->reindex;id->n1:42;description->null." String concatenation prints null fields as
		// "null", and this line ends with "." rather than ";".
		IdcStringBuilder buf = new IdcStringBuilder();
		buf.append("TaskInfo: name ->" + name + ";");
		buf.append("id->" + id + ";");
		buf.append("description->" + description + ".");
		return buf.toString();
	}

	public String getFullDetails()
	{
		// Every segment, including the last, ends with ";". Null strings print as "null", and
		// unpolled counters print as 0.
		IdcStringBuilder buf = new IdcStringBuilder();
		buf.append("TaskInfo: name ->" + name + ";");
		buf.append("id->" + id + ";");
		buf.append("description->" + description + ";");
		buf.append("isCancellable->" + cancellable + ";");
		buf.append("updatedDocs->" + updatedDocs + ";");
		buf.append("createdDocs->" + createdDocs + ";");
		buf.append("deletedDocs->" + deletedDocs + ";");
		buf.append("totalDocs->" + totalDocs + ";");
		buf.append("versionConflicts->" + versionConflicts + ";");
		buf.append("noops->" + noops + ";");
		buf.append("batches->" + batches + ";");
		buf.append("isFinished->" + isFinished + ";");
		buf.append("isTimedOut->" + isTimedOut + ";");
		buf.append("hasError->" + hasError + ";");
		buf.append("errMsg->" + errMsg + ";");
		buf.append("startTimeInMillis->" + startTimeInMillis + ";");
		buf.append("runningTimeInNanos->" + runningTimeInNanos + ";");
		buf.append("timeTook->" + timeTook + ";");
		return buf.toString();
	}

	/**
	 * Return information about idcVersionInfo
	 *
	 * @return  idcVersionInfo of this class for debugging purposes
	 * @param arg not used
	 */
	public static Object idcVersionInfo(Object arg)
	{
		// Ignores arg and always returns the same constant string.
		return "releaseInfo=dev,releaseRevision=$Rev: 170238 $";
	}
}
