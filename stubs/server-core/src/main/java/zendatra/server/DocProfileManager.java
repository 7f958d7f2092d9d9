// Stand-in for the server core's content profiles: the profiles are the rows of the shared table
// DocumentProfiles (fields dpName, dpDisplayLabel, dpTriggerValue) that a registration's
// "@resultset DocumentProfiles" section gives. A check-in whose trigger field xIdcProfile holds a
// profile's trigger value is a check-in on that profile.
package zendatra.server;

import java.util.List;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.shared.SharedObjects;

public class DocProfileManager
{
	public static final String TRIGGER_FIELD = "xIdcProfile";

	/** The profiles of the type ("Document"): dpStorageName, dpName, dpDisplayLabel, dpTriggerValue. */
	public static DataResultSet getListingSet(String type, ExecutionContext context) throws DataException, ServiceException
	{
		DataResultSet listing = new DataResultSet(new String[] {"dpStorageName", "dpName", "dpDisplayLabel", "dpTriggerValue"});
		DataResultSet profiles = SharedObjects.getTable("DocumentProfiles");
		if ("Document".equals(type) && profiles != null)
		{
			for (profiles.first(); profiles.isRowPresent(); profiles.next())
			{
				listing.addRow(List.of("DocumentProfiles", profiles.getStringValueByName("dpName"),
						profiles.getStringValueByName("dpDisplayLabel"), profiles.getStringValueByName("dpTriggerValue")));
			}
		}
		return listing;
	}

	/** The name of the profile whose trigger value is the given one, else null. */
	public static String getProfileName(String triggerValue) throws DataException, ServiceException
	{
		DataResultSet listing = getListingSet("Document", null);
		return triggerValue == null || listing.findRow(3, triggerValue) == null ? null : listing.getStringValueByName("dpName");
	}
}
