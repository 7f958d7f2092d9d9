// Stand-in for the server core's listener of a service request's database transaction.
package zendatra.common;

public interface IdcTransactionListener
{
	void beginTransaction(int flags, ExecutionContext cxt) throws ServiceException;

	void commitTransaction(int flags, ExecutionContext cxt) throws ServiceException;

	void rollbackTransaction(int flags, ExecutionContext cxt) throws ServiceException;

	void closeTransactionListener(int flags, ExecutionContext cxt) throws ServiceException;
}
