// Stand-in for the server core's result set that hands out a column's value as a stream.
package zendatra.data;

import java.io.InputStream;

public interface DataStreamValue
{
	InputStream getDataStream(String name) throws DataException;
}
