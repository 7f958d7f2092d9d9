// Stand-in for the server core's file descriptor: the properties that name one file of a revision.
package zendatra.filestore;

public interface IdcFileDescriptor
{
	String getProperty(String key);
}
