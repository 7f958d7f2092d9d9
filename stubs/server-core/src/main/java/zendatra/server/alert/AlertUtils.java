// Stand-in for the server core's administrator alerts: id -> (message, link, flags), kept in memory and
// listed by the shared table "SystemAlerts" (alertId, alertMsg, alertUrl, alertFlags).
package zendatra.server.alert;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import zendatra.data.DataResultSet;
import zendatra.shared.SharedObjects;

public class AlertUtils
{
	protected static Map<String, String[]> m_alerts = new ConcurrentSkipListMap<>();

	public static void setAlertSimple(String id, String msg, String url, int flags) throws zendatra.common.ServiceException, zendatra.data.DataException
	{
		m_alerts.put(id, new String[] {id, msg, url == null ? "" : url, String.valueOf(flags)});
		publish();
	}

	public static void deleteAlertSimple(String id) throws zendatra.common.ServiceException, zendatra.data.DataException
	{
		m_alerts.remove(id);
		publish();
	}

	/** Whether the alert is set with these flags. */
	public static boolean existsAlert(String id, int flags)
	{
		String[] alert = m_alerts.get(id);
		return alert != null && alert[3].equals(String.valueOf(flags));
	}

	protected static void publish()
	{
		DataResultSet drs = new DataResultSet(new String[] {"alertId", "alertMsg", "alertUrl", "alertFlags"});
		m_alerts.values().forEach(a -> drs.addRow(List.of(a)));
		SharedObjects.putTable("SystemAlerts", drs);
	}

	// Member for the object-storage component: setAlert
	/** setAlertSimple of the binder's alertId, alertMsg and alertUrl. */
	public static void setAlert(zendatra.data.DataBinder binder) throws zendatra.common.ServiceException, zendatra.data.DataException
	{
		setAlertSimple(binder.getLocal("alertId"), binder.getLocal("alertMsg"), binder.getLocal("alertUrl"), 0);
	}
}
