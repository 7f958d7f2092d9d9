// Stand-in for the server core's execution context: named objects that a request or filter chain carries.
package zendatra.common;

public interface ExecutionContext
{
	Object getCachedObject(String key);

	void setCachedObject(String key, Object value);
}
