package oracle.oddc.clientextension;

/**
 * Base class for Capture scripted events.
 */
public class CaptureScriptedEvent
{
}
