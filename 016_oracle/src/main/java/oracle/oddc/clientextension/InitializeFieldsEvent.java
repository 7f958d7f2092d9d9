/*
 * Carries a list of DataField objects; getDataFields returns the stored list itself, not a copy.
 */
package oracle.oddc.clientextension;

import java.util.ArrayList;
import java.util.List;

import oracle.fieldedit.field.DataField;

/**
 * Datatype containing event information.
 * 
 *
 */
public class InitializeFieldsEvent extends CaptureScriptedEvent
{
	private List<DataField> dataFields;
	
	{
		// The initializer gives the no-argument form an empty list, and the other constructor then
		// replaces it, even with null.
		dataFields = new ArrayList<DataField>();
	}

	public InitializeFieldsEvent()
	{
		super();
	}
	
	public InitializeFieldsEvent(List<DataField> dataFields) 
	{
		this.dataFields = dataFields;
	}
	
	public List<DataField> getDataFields()
	{
		return dataFields;
	}
}
