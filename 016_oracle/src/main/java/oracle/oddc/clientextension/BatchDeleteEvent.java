/*
 * Cancelable event listing the batches to delete, with a promptUser flag that a handler can
 * change.
 */
package oracle.oddc.clientextension;

import java.util.List;

import oracle.oddc.client.data.CaptureBatch;

/**
 * Datatype containing event information.
 * 
 *
 */
public class BatchDeleteEvent extends CancelableCaptureScriptedEvent
{
	private List<CaptureBatch> batches;
	/**
	 * Boolean.TRUE is unboxed, so promptUser starts true under both constructors until
	 * setPromptUser(false) is called.
	 */
	private boolean promptUser = Boolean.TRUE;

	public BatchDeleteEvent() 
	{
		super();
	}
	
	public BatchDeleteEvent(List<CaptureBatch> batches) 
	{
		this.batches = batches;
	}

	public List<CaptureBatch> getBatches()
	{
		return this.batches;
	}

	public void setPromptUser(boolean promptUser) {
		this.promptUser = promptUser;
	}
	public boolean isPromptUser() {
		return promptUser;
	}
}
