/*
 * Base of the scripted events that a client extension may cancel; the caller reads isCanceled
 * after the extension has run.
 */
package oracle.oddc.clientextension;

public class CancelableCaptureScriptedEvent extends CaptureScriptedEvent
{
	private boolean canceled;

	public boolean isCanceled()
	{
		return this.canceled;
	}

	public void setCanceled(boolean canceled)
	{
		this.canceled = canceled;
	}
}
