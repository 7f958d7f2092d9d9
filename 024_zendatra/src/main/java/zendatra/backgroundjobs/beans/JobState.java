/* The state of a background job: running until it has completed or failed. */
package zendatra.backgroundjobs.beans;

public enum JobState
{
	RUNNING,
	COMPLETED,
	FAILED
}
