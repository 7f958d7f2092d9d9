// Stand-in for the server core's localizing of a reply binder: its encoded status message becomes text.
package zendatra.serialize;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleResources;
import zendatra.data.DataBinder;

public class DataBinderLocalizer
{
	protected DataBinder m_binder;
	protected ExecutionContext m_context;

	public DataBinderLocalizer(DataBinder binder, ExecutionContext context)
	{
		m_binder = binder;
		m_context = context;
	}

	/** The flags choose what is localized in the full core; here the status message always is. */
	public void localizeBinder(int flags)
	{
		String msg = m_binder.getLocal("StatusMessage");
		if (msg != null)
		{
			m_binder.putLocal("StatusMessage", LocaleResources.localizeMessage(msg, m_context));
		}
	}
}
