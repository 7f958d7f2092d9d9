// Stand-in for the server core's file-store start: the DefaultFileStore provider, read from its provider
// file (ProviderDir/defaultfilestore/provider.txt) or else made of the core's tables DefaultFileStore_StorageRules
// and DefaultFileStore_FSImplementors, offered to the hook postReadJaldeTroFile (cached object ProviderData),
// then the one BaseFileStore of the server.
package zendatra.filestore;

import java.io.File;

import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.provider.Provider;
import zendatra.provider.Providers;
import zendatra.server.DirectoryLocator;
import zendatra.server.proxy.ProviderFileUtils;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;

public class JaldeTroLoader
{
	protected static BaseFileStore s_fileStore;

	public static synchronized JaldeTro initFileStore(ExecutionContext cxt) throws DataException, ServiceException
	{
		if (s_fileStore != null)
		{
			return s_fileStore;
		}
		Provider provider = new Provider("DefaultFileStore", "FileStore", null);
		DataBinder data = provider.getProviderData();
		ProviderFileUtils.init(DirectoryLocator.getProviderDirectory());
		if (new File(new File(DirectoryLocator.getProviderDirectory(), "defaultfilestore"), "provider.txt").exists())
		{
			DataBinder file = ProviderFileUtils.readProviderFile("DefaultFileStore", false);
			file.getResultSets().forEach((name, rs) -> data.addResultSet(name, (zendatra.data.ResultSet) rs));
		}
		for (String table : new String[] {"StorageRules", "FSImplementors", "PathConstruction"})
		{
			if (data.getResultSet(table) == null)
			{
				DataResultSet drs = new DataResultSet();
				drs.copy(SharedObjects.getTable("DefaultFileStore_" + table));
				data.addResultSet(table, drs);
			}
		}
		ExecutionContextAdaptor context = new ExecutionContextAdaptor();
		context.setCachedObject("ProviderData", data);
		PluginFilters.filter("postReadJaldeTroFile", null, data, context);
		s_fileStore = new BaseFileStore(provider);
		Providers.addProvider("DefaultFileStore", provider);
		return s_fileStore;
	}
}
