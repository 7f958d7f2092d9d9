// Stand-in for the server core's file descriptor: the values that locate one file of a revision.
package zendatra.filestore;

public interface IdcFileDescriptor
{
	/** The value kept under the key (any object), or null. */
	Object get(String key);

	/** The value as text, or null. */
	String getProperty(String key);
}
