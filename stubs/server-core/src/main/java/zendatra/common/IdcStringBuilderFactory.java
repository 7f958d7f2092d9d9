// Stand-in for the server core's factory of string builders.
package zendatra.common;

public class IdcStringBuilderFactory
{
}
