// Stand-in for the server core's provider configuration type.
package zendatra.provider;

public interface ProviderConfig
{
}
