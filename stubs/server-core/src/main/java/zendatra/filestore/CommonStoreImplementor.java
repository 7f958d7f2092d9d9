// Stand-in for the server core's file-store implementor: the storage behind the storage rules whose
// StorageType names it (the FSImplementors row of the DefaultFileStore provider gives its class).
package zendatra.filestore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.Parameters;
import zendatra.provider.Provider;

public interface CommonStoreImplementor
{
	void preInit(JaldeTro fs, Provider provider);

	void init(JaldeTro fs, Provider provider);

	void addDescriptorInfo(IdcFileDescriptor descriptor, Parameters metaData, Map args, ExecutionContext cxt)
			throws ServiceException, DataException;

	void addFilesystemPathInfo(String path, IdcFileDescriptor descriptor, Map args, ExecutionContext cxt)
			throws DataException, ServiceException;

	void updateCacheData(IdcFileDescriptor descriptor, Map args, ExecutionContext cxt);

	OutputStream getOutputStream(IdcFileDescriptor descriptor, Map args) throws DataException, ServiceException, IOException;

	void storeFromLocalFile(IdcFileDescriptor descriptor, File source, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException;

	void storeFromInputStream(IdcFileDescriptor descriptor, InputStream inStream, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException;

	InputStream getInputStream(IdcFileDescriptor descriptor, Map args) throws DataException, ServiceException, IOException;

	void moveFileInStore(IdcFileDescriptor source, IdcFileDescriptor target, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException;

	void duplicateToFileSystem(IdcFileDescriptor source, IdcFileDescriptor target, Map args, ExecutionContext cxt, boolean isForce)
			throws ServiceException, DataException, IOException;

	void duplicateFileToStore(IdcFileDescriptor source, IdcFileDescriptor target, Map args, ExecutionContext cxt, boolean isForce)
			throws ServiceException, DataException, IOException;

	void duplicateFileInStore(IdcFileDescriptor source, IdcFileDescriptor target, Map args, ExecutionContext cxt, boolean isForce)
			throws ServiceException, DataException, IOException;

	void deleteFile(IdcFileDescriptor descriptor, Map args, ExecutionContext cxt) throws DataException, ServiceException, IOException;

	void notifyOfEvent(IdcFileDescriptor descriptor, Map data, ExecutionContext cxt) throws DataException, ServiceException, IOException;

	List validationCheck(IdcFileDescriptor descriptor, Map args) throws DataException;
}
