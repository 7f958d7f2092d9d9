// Stand-in for the server core's workflow companion data: values kept with a content item while it is in
// a workflow, in a binder.
package zendatra.server.workflow;

import zendatra.data.DataBinder;

public class WfCompanionData
{
	public DataBinder m_data = new DataBinder();
}
