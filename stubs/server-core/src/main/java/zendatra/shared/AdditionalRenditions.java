// Stand-in for the server core's table of additional renditions (renFlag, renExtension): rendition flags
// a document may carry beside its web-viewable file, with the file extension of each.
package zendatra.shared;

import zendatra.data.DataResultSet;

public class AdditionalRenditions extends DataResultSet
{
	/** The most renditions a revision can carry. */
	public static int m_maxNum = 2;

	public AdditionalRenditions()
	{
		super(new String[] {"renFlag", "renExtension"});
	}

	/** The extension of the rendition with this flag, or null. */
	public String getExtension(String flag)
	{
		return findRow(0, flag) == null ? null : getStringValue(1);
	}
}
