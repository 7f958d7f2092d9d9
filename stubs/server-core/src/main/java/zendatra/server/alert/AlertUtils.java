// Stand-in for the server core's administrator alerts: the shared table Alerts (alertId, alertMsg, alertUrl, role).
package zendatra.server.alert;

import java.util.List;

import zendatra.data.DataBinder;
import zendatra.data.DataResultSet;
import zendatra.shared.SharedObjects;

public class AlertUtils
{
	static final String[] FIELDS = {"alertId", "alertMsg", "alertUrl", "role"};

	/** Adds the alert of the binder's values, replacing one of the same alertId. */
	public static synchronized void setAlert(DataBinder binder)
	{
		deleteAlertSimple(binder.getLocal("alertId"));
		DataResultSet alerts = SharedObjects.getTable("Alerts");
		String[] row = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++)
		{
			row[i] = binder.getLocal(FIELDS[i]) == null ? "" : binder.getLocal(FIELDS[i]);
		}
		alerts.addRow(List.of(row));
	}

	public static synchronized void deleteAlertSimple(String alertId)
	{
		DataResultSet alerts = new DataResultSet(FIELDS);
		DataResultSet old = SharedObjects.getTable("Alerts");
		for (old = old == null ? alerts : old, old.first(); old.isRowPresent(); old.next())
		{
			if (!old.getStringValueByName("alertId").equals(alertId))
			{
				alerts.addRow(List.of(old.getStringValueByName("alertId"), old.getStringValueByName("alertMsg"),
						old.getStringValueByName("alertUrl"), old.getStringValueByName("role")));
			}
		}
		SharedObjects.putTable("Alerts", alerts);
	}
}
