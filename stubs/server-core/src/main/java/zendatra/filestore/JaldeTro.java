// Stand-in for the server core's file store, through which the vault keeps and hands out revision files.
package zendatra.filestore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.Parameters;

public interface JaldeTro
{
	/** A descriptor of the file that the revision values (dDocName, dID, dRevLabel, dExtension, RenditionId ...) name. */
	IdcFileDescriptor createDescriptor(Parameters metaData, Map args, ExecutionContext cxt) throws DataException, ServiceException;

	/** The named helper object of the store ("FileHelper"), or null. */
	Object getImplementor(String name);

	void storeFromLocalFile(IdcFileDescriptor descriptor, File source, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException;

	void storeFromInputStream(IdcFileDescriptor descriptor, InputStream in, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException;

	void storeFromExternalObject(IdcFileDescriptor descriptor, String bucketId, String currentObjectId, String newObjectId,
			Map args, ExecutionContext cxt) throws ServiceException, DataException;

	/** The local path of the file, fetched first into the local cache when its storage is elsewhere. */
	String getFilesystemPath(IdcFileDescriptor descriptor, ExecutionContext cxt) throws DataException, ServiceException;

	void copyToLocalFile(IdcFileDescriptor descriptor, File target, Map args) throws DataException, ServiceException, IOException;

	void deleteFile(IdcFileDescriptor descriptor, Map args, ExecutionContext cxt) throws DataException, ServiceException, IOException;

	// Members for the indexer: the file's stream and storage data, its address, the store's capabilities and
	// release events
	InputStream getInputStream(IdcFileDescriptor descriptor, Map args) throws DataException, ServiceException, IOException;

	/** What the storage knows of the file: fileExists, fileSize, ... */
	Map getStorageData(IdcFileDescriptor descriptor, Map args, ExecutionContext cxt) throws IOException;

	/** The address that serves the file. */
	String getClientURL(IdcFileDescriptor descriptor, Map args, java.util.HashMap fsArgs, ExecutionContext cxt);

	/** storage_classes: the storage of each storage key (computeStorageKey). */
	Map getCapabilities(Map args);

	/** A release event (EventType event_released, event_unreleased) of the file. */
	void notifyOfEvent(IdcFileDescriptor descriptor, Map eventData, Map args) throws DataException, ServiceException, IOException;
}
