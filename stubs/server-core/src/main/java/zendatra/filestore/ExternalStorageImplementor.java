// Stand-in for the server core's type of a file-store implementor that takes files from objects already
// in its storage.
package zendatra.filestore;

import java.util.Map;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataException;

public interface ExternalStorageImplementor
{
	void storeFromExternalObject(IdcFileDescriptor descriptor, String bucketId, String currentObjectId, String newObjectId,
			Map args, ExecutionContext cxt) throws ServiceException, DataException;
}
