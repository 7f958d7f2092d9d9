/*
 * Cancelable event listing the batches being released, with a processor ID, job ID and release
 * process name that start null and can be set later.
 */
package oracle.oddc.clientextension;

import java.util.List;

import oracle.oddc.client.data.CaptureBatch;

/**
 * Datatype containing event information.
 * 
 *
 */
public class ReleaseBatchEvent extends CancelableCaptureScriptedEvent
{
    private List<CaptureBatch> batches;
    private String processorID;
    private String jobID;
    private String releaseProcessName;

    public ReleaseBatchEvent()
    {
        super();
    }

    public ReleaseBatchEvent(List<CaptureBatch> batches)
    {
        // The list is kept exactly as passed; the no-argument constructor leaves it null.
        this.batches = batches;
    }

    public List<CaptureBatch> getBatches()
    {
        return batches;
    }

    /**
     * None of the setters checks its input, so null or empty strings are stored as given.
     */
    public void setProcessorID(String processorID)
    {
        this.processorID = processorID;
    }

    public String getProcessorID()
    {
        return processorID;
    }

    public void setJobID(String jobID)
    {
        this.jobID = jobID;
    }

    public String getJobID()
    {
        return jobID;
    }
	public void setReleaseProcessName(String releaseProcessName)
	{
		this.releaseProcessName = releaseProcessName;
	}

	public String getReleaseProcessName()
	{
		return releaseProcessName;
	}
}
