/*
 * The status of a background job as its owner reads it: state, progress, counts, a message, result
 * values and the items that failed with their messages. The job thread updates it and stores it, as
 * JSON, in the job's row.
 */
package zendatra.backgroundjobs.beans;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatusBean
{
	private JobState state = JobState.RUNNING;
	private int completedPercentage;
	private int itemsProcessed;
	private int totalItemsCount;
	private int failedItemsCount;
	private String message;
	private Map<String, String> values = new LinkedHashMap<>();
	private Map<String, String> failedItems = new LinkedHashMap<>();

	public JobState getState()
	{
		return state;
	}

	public void setState(JobState state)
	{
		this.state = state;
	}

	public int getCompletedPercentage()
	{
		return completedPercentage;
	}

	public void setCompletedPercentage(int completedPercentage)
	{
		this.completedPercentage = completedPercentage;
	}

	public int getItemsProcessed()
	{
		return itemsProcessed;
	}

	public void setItemsProcessed(int itemsProcessed)
	{
		this.itemsProcessed = itemsProcessed;
	}

	public int getTotalItemsCount()
	{
		return totalItemsCount;
	}

	public void setTotalItemsCount(int totalItemsCount)
	{
		this.totalItemsCount = totalItemsCount;
	}

	public int getFailedItemsCount()
	{
		return failedItemsCount;
	}

	public void setFailedItemsCount(int failedItemsCount)
	{
		this.failedItemsCount = failedItemsCount;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Map<String, String> getValues()
	{
		return values;
	}

	public void setValues(Map<String, String> values)
	{
		this.values = values;
	}

	/** Item id to the message of its failure. */
	public Map<String, String> getFailedItems()
	{
		return failedItems;
	}
}
