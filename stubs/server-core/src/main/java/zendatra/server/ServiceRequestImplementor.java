// Stand-in for the server core's request implementor of a service: the listeners of its transaction.
package zendatra.server;

import java.util.ArrayList;
import java.util.List;

import zendatra.common.IdcTransactionListener;

public class ServiceRequestImplementor
{
	protected List<IdcTransactionListener> m_transactionListeners = new ArrayList<>();

	public void addTransactionListener(IdcTransactionListener listener)
	{
		m_transactionListeners.add(listener);
	}

	public List<IdcTransactionListener> getTransactionListeners()
	{
		return m_transactionListeners;
	}
}
