// Stand-in for the server core's provider object type (the object a Provider hands out, e.g. a workspace).
package zendatra.provider;

public interface ProviderInterface
{
}
