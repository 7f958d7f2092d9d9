// Stand-in for the server core's file store. The DefaultFileStore provider's StorageRules (StorageRule,
// StorageType) pick the storage of each revision's files: type FileSystem is the vault folder (setting
// VaultDir, else zendatra-vault in the temporary folder); another type is the FSImplementors row of that
// name (name, class), a CommonStoreImplementor that keeps the file elsewhere and fetches it into the vault
// path, the local cache, when it is read. A rule that is not among them is refused (csFsStorageRuleMissing).
package zendatra.filestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Parameters;
import zendatra.data.ResultSet;
import zendatra.provider.Provider;
import zendatra.shared.SharedObjects;

public class BaseFileStore implements JaldeTro
{
	public int m_featureFlags = 3;
	public BaseFileHelper m_fileHelper = new BaseFileHelper();
	protected Provider m_provider;
	protected Map<String, StorageRule> m_rules = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	protected Map<String, CommonStoreImplementor> m_implementors = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public BaseFileStore(Provider provider) throws ServiceException
	{
		m_provider = provider;
		DataBinder data = provider.getProviderData();
		ResultSet rules = data.getResultSet("StorageRules");
		for (rules.first(); rules.isRowPresent(); rules.next())
		{
			Properties props = new Properties();
			for (int i = 0; i < rules.getNumFields(); i++)
			{
				props.put(rules.getFieldName(i), rules.getStringValue(i));
			}
			m_rules.put(props.getProperty("StorageRule"), new StorageRule(props.getProperty("StorageRule"), props));
		}
		provider.addProviderObject("StorageRules", m_rules);
		ResultSet implementors = data.getResultSet("FSImplementors");
		for (implementors.first(); implementors.isRowPresent(); implementors.next())
		{
			String className = implementors.getStringValueByName("class");
			try
			{
				CommonStoreImplementor impl = (CommonStoreImplementor) Class.forName(className).getDeclaredConstructor().newInstance();
				impl.preInit(this, provider);
				impl.init(this, provider);
				m_implementors.put(implementors.getStringValueByName("name"), impl);
			}
			catch (ReflectiveOperationException | LinkageError e)
			{
				throw new ServiceException(LocaleUtils.encodeMessage("csProviderClassError", null, className), e);
			}
		}
	}

	public Provider getProvider()
	{
		return m_provider;
	}

	public Object getImplementor(String name)
	{
		return "FileHelper".equals(name) ? m_fileHelper : m_implementors.get(name);
	}

	public IdcFileDescriptor createDescriptor(Parameters metaData, Map args, ExecutionContext cxt) throws DataException, ServiceException
	{
		BasicIdcFileDescriptor d = new BasicIdcFileDescriptor();
		d.put("originalData", metaData);
		for (String key : new String[] {"dID", "dDocName", "dRevLabel", "dRevisionID", "dExtension", "dSecurityGroup"})
		{
			d.put(key, metaData.getSystem(key));
		}
		String rendition = metaData.getSystem("RenditionId");
		rendition = rendition == null || rendition.isEmpty() ? "primaryFile" : rendition;
		if (d.getProperty("dDocName") == null || d.getProperty("dID") == null)
		{
			throw new DataException(LocaleUtils.encodeMessage("csFsDescriptorIncomplete", null, d.getProperty("dDocName")));
		}
		if (rendition.equals("webViewableFile") && metaData.getSystem("dWebExtension") != null)
		{
			d.put("dExtension", metaData.getSystem("dWebExtension"));
		}
		d.put("RenditionId", rendition);
		d.put("RenditionId.path", rendition);
		String rule = metaData.getSystem("xStorageRule");
		rule = rule == null || rule.isEmpty() ? SharedObjects.getEnvironmentValue("DefaultStorageRule") : rule;
		d.put("StorageRule", rule == null || rule.isEmpty() ? "default" : rule);
		if (!m_rules.containsKey(d.getProperty("StorageRule")))
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csFsStorageRuleMissing", null, d.getProperty("StorageRule")));
		}
		String ext = d.getProperty("dExtension");
		String dir = SharedObjects.getEnvironmentValue("VaultDir");
		File vault = dir == null || dir.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "zendatra-vault") : new File(dir);
		// the primary, web-viewable and vault renditions are the one file; a sub-rendition has its own
		String name = d.getProperty("dID") + (rendition.startsWith("rendition") ? "@" + rendition.replace(':', '_') : "");
		d.put("path", new File(new File(vault, String.valueOf(d.getProperty("dDocName")).toLowerCase()),
				name + (ext == null || ext.isEmpty() ? "" : "." + ext)).getPath());
		CommonStoreImplementor impl = implementorOf(d);
		if (impl != null)
		{
			impl.addDescriptorInfo(d, metaData, args == null ? new HashMap() : args, cxt);
			impl.updateCacheData(d, args, cxt);
		}
		return d;
	}

	/** The implementor of the descriptor's storage rule; null for the vault folder itself. */
	protected CommonStoreImplementor implementorOf(IdcFileDescriptor d)
	{
		StorageRule rule = m_rules.get(d.getProperty("StorageRule"));
		return rule == null ? null : m_implementors.get(String.valueOf(rule.getRuleProperty("StorageType")));
	}

	public void storeFromLocalFile(IdcFileDescriptor d, File source, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException
	{
		if (implementorOf(d) != null)
		{
			implementorOf(d).storeFromLocalFile(d, source, args == null ? new HashMap() : args, cxt);
			return;
		}
		File file = new File(d.getProperty("path"));
		file.getParentFile().mkdirs();
		Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void storeFromInputStream(IdcFileDescriptor d, InputStream in, Map args, ExecutionContext cxt)
			throws ServiceException, DataException, IOException
	{
		if (implementorOf(d) != null)
		{
			implementorOf(d).storeFromInputStream(d, in, args == null ? new HashMap() : args, cxt);
			return;
		}
		m_fileHelper.storeFromCacheCopy(d, in, args, cxt);
	}

	public void storeFromExternalObject(IdcFileDescriptor d, String bucketId, String currentObjectId, String newObjectId,
			Map args, ExecutionContext cxt) throws ServiceException, DataException
	{
		if (!(implementorOf(d) instanceof ExternalStorageImplementor))
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csFsStorageRuleNotExternal", null, d.getProperty("StorageRule")));
		}
		((ExternalStorageImplementor) implementorOf(d)).storeFromExternalObject(d, bucketId, currentObjectId, newObjectId, args, cxt);
	}

	public String getFilesystemPath(IdcFileDescriptor d, ExecutionContext cxt) throws DataException, ServiceException
	{
		if (implementorOf(d) != null)
		{
			implementorOf(d).addFilesystemPathInfo(d.getProperty("path"), d, new HashMap(), cxt);
		}
		return d.getProperty("path");
	}

	/** The file's stream; a missing file of the vault folder is marked inaccessible in the descriptor's cache and gives null. */
	public InputStream getInputStream(IdcFileDescriptor d, Map args) throws DataException, ServiceException, IOException
	{
		if (implementorOf(d) != null)
		{
			return implementorOf(d).getInputStream(d, args == null ? new HashMap() : args);
		}
		File file = new File(d.getProperty("path"));
		if (!file.isFile())
		{
			((BasicIdcFileDescriptor) d).putCacheValue("fileIsInaccessible", "1");
			((BasicIdcFileDescriptor) d).putCacheValue("fileIsInaccessibleMsg", "missing " + file);
			return null;
		}
		return new FileInputStream(file);
	}

	public void copyToLocalFile(IdcFileDescriptor d, File target, Map args) throws DataException, ServiceException, IOException
	{
		try (InputStream in = getInputStream(d, args))
		{
			if (in == null)
			{
				throw new java.io.FileNotFoundException(d.getProperty("path"));
			}
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public void deleteFile(IdcFileDescriptor d, Map args, ExecutionContext cxt) throws DataException, ServiceException, IOException
	{
		if (implementorOf(d) != null)
		{
			implementorOf(d).deleteFile(d, args == null ? new HashMap() : args, cxt);
		}
		m_fileHelper.deleteFile(d, args, cxt);
	}

	/**
	 * Moves the file from the storage of source's rule to that of target's: inside one implementor's storage
	 * its moveFileInStore, else a copy through the local path and the delete of the source.
	 */
	public void moveFile(IdcFileDescriptor source, IdcFileDescriptor target, ExecutionContext cxt)
			throws DataException, ServiceException, IOException
	{
		CommonStoreImplementor impl = implementorOf(source);
		if (impl != null && impl == implementorOf(target))
		{
			impl.moveFileInStore(source, target, new HashMap(), cxt);
			return;
		}
		File file = new File(getFilesystemPath(source, cxt));
		File copy = File.createTempFile("move", ".tmp", new File(zendatra.server.LegacyDirectoryLocator.getVaultTempDirectory()));
		try
		{
			Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			deleteFile(source, null, cxt);
			storeFromLocalFile(target, copy, null, cxt);
		}
		finally
		{
			copy.delete();
		}
	}

	/** Gives target the file of source: inside one implementor's storage its duplicateFileInStore, else a copy. */
	public void duplicateFile(IdcFileDescriptor source, IdcFileDescriptor target, ExecutionContext cxt)
			throws DataException, ServiceException, IOException
	{
		CommonStoreImplementor impl = implementorOf(source);
		if (impl != null && impl == implementorOf(target))
		{
			impl.duplicateFileInStore(source, target, new HashMap(), cxt, false);
			return;
		}
		storeFromLocalFile(target, new File(getFilesystemPath(source, cxt)), null, cxt);
	}

	/** Adds or replaces the storage rule (its row of the provider's StorageRules) and writes the provider file. */
	public void putStorageRule(Properties props) throws ServiceException
	{
		String name = props.getProperty("StorageRule");
		m_rules.put(name, new StorageRule(name, props));
		DataBinder data = m_provider.getProviderData();
		zendatra.data.DataResultSet rules = (zendatra.data.DataResultSet) data.getResultSet("StorageRules");
		java.util.List<String> row = rules.findRow(rules.getFieldInfoIndex("StorageRule"), name, 0, 0);
		java.util.List<String> values = new java.util.ArrayList<>();
		for (int i = 0; i < rules.getNumFields(); i++)
		{
			values.add(props.getProperty(rules.getFieldName(i), row == null ? "" : row.get(i)));
		}
		if (row == null)
		{
			rules.addRow(values);
		}
		else
		{
			rules.setRowWithList(values, rules.getCurrentRow());
		}
		zendatra.server.proxy.ProviderFileUtils.writeProviderFile("DefaultFileStore", data, true);
	}

	/** What the storage knows of the file: fileExists, fileSize, path, dExtension, ... (the descriptor's cache). */
	public Map getStorageData(IdcFileDescriptor d, Map args, ExecutionContext cxt)
	{
		BasicIdcFileDescriptor bd = (BasicIdcFileDescriptor) d;
		bd.putCacheValue("path", d.getProperty("path"));
		bd.putCacheValue("dExtension", d.getProperty("dExtension"));
		if (implementorOf(d) != null)
		{
			implementorOf(d).updateCacheData(d, args, cxt);
		}
		else
		{
			File file = new File(d.getProperty("path"));
			bd.putCacheValue("fileExists", file.exists() ? "1" : "0");
			bd.putCacheValue("fileSize", String.valueOf(file.length()));
		}
		return bd.m_cache;
	}

	/** The flag key of args as a boolean, else the default. */
	public boolean getConfigBoolean(String key, Map args, boolean dflt, boolean isEnvironment)
	{
		Object value = args == null ? null : args.get(key);
		if (value == null && isEnvironment)
		{
			value = SharedObjects.getEnvironmentValue(key);
		}
		return value == null ? dflt : StringUtils.convertToBool(value.toString(), dflt);
	}

	// Members for the indexer: the file's address, the store's capabilities, release events
	/** The key of a rendition type ("web", "vault") under a storage rule, e.g. "default:web". */
	public String computeStorageKey(String type, String storageRule)
	{
		return (storageRule == null || storageRule.isEmpty() ? "default" : storageRule) + ":" + type;
	}

	/** The address that serves the file: the GET_FILE service of the server. */
	public String getClientURL(IdcFileDescriptor d, Map args, HashMap fsArgs, ExecutionContext cxt)
	{
		boolean absolute = fsArgs == null || !"0".equals(String.valueOf(fsArgs.get("useAbsolute")));
		return zendatra.server.DirectoryLocator.getCgiWebUrl(absolute) + "?IdcService=GET_FILE&dID=" + d.getProperty("dID");
	}

	/** storage_classes: the web storage key of each storage rule, with its storage type in lower case. */
	public Map getCapabilities(Map args)
	{
		java.util.Hashtable<String, String> classes = new java.util.Hashtable<>();
		m_rules.forEach((name, rule) -> classes.put(computeStorageKey("web", name), String.valueOf(rule.getRuleProperty("StorageType")).toLowerCase()));
		Map<String, Object> capabilities = new HashMap<>();
		capabilities.put("storage_classes", classes);
		return capabilities;
	}

	/** Hands the event to the implementor of the file's storage; files of the vault folder stay where they are. */
	public void notifyOfEvent(IdcFileDescriptor d, Map eventData, Map args) throws DataException, ServiceException, IOException
	{
		if (implementorOf(d) != null)
		{
			implementorOf(d).notifyOfEvent(d, eventData, null);
		}
	}
}
