/*
 * Cancelable event for a metadata database search, carrying the field ID, the search value,
 * exact-match and hit-list flags and a list of result rows.
 */
package oracle.oddc.clientextension;

import java.util.ArrayList;
import java.util.List;

import oracle.oddc.session.DbSearchResultRow;

public class DBSearchEvent extends CancelableCaptureScriptedEvent
{
	private String metadataID;
	private String metadataValue;

	private boolean displayHitlist;
	private boolean exactMatch;
	
	private List<DbSearchResultRow> rowResults;

	public DBSearchEvent()
	{
		super();
	}

	public DBSearchEvent(String metadataID, String metadataValue)
	{
		super();
		// metadataID has no setter, so it is fixed at construction, while the value can be
		// replaced.
		this.metadataID = metadataID;
		this.metadataValue = metadataValue;
	}

	public String getMetadataID()
	{
		return this.metadataID;
	}

	public void setMetadataValue(String value)
	{
		this.metadataValue = value;
	}

	public String getMetadataValue()
	{
		return metadataValue;
	}

	/**
	 * Creates the list on the first call and returns the same instance afterwards, so rows added
	 * to it persist and the result is never null.
	 */
	public List<DbSearchResultRow> getRowResults()
	{
		if (this.rowResults == null)
		{
			this.rowResults = new ArrayList<DbSearchResultRow>();
		}
		return this.rowResults;
	}

	public void setDisplayHitlist(boolean displayHitlist)
	{
		this.displayHitlist = displayHitlist;
	}

	public boolean isDisplayHitlist()
	{
		return this.displayHitlist;
	}
	
	public void setExactMatch(boolean exactMatch)
	{
		this.exactMatch = exactMatch;
	}

	public boolean isExactMatch()
	{
		return this.exactMatch;
	}
}
