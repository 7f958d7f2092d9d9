// Stand-in for the server core's file store: the files of revisions in the vault folder (setting VaultDir,
// else "zendatra-vault" in the temporary folder), at <vault>/<dDocName lower case>/<dID>.<dExtension>, the
// layout the stand-in's check-in writes. The primary, web-viewable and vault renditions of a revision are
// the one file. Release events need no work: the files are served from where they are.
package zendatra.filestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.Parameters;
import zendatra.server.DirectoryLocator;
import zendatra.server.DocumentService;

public class JaldeTro extends BaseFileStore
{
	static final String[] KEYS = {"dID", "dDocName", "dSecurityGroup", "dDocAccount", "dExtension", "dWebExtension",
			"dReleaseState", "RenditionId", "dRevClassID", "StorageRule"};

	/** A descriptor of the file of the revision that params name (dID, dDocName, dExtension, RenditionId). */
	public IdcFileDescriptor createDescriptor(Parameters params, Object args, ExecutionContext cxt)
		throws DataException, ServiceException
	{
		BasicIdcFileDescriptor desc = new BasicIdcFileDescriptor();
		for (String key : KEYS)
		{
			String value = params.getSystem(key);
			if (value != null)
			{
				desc.setProperty(key, value);
			}
		}
		String ext = desc.getProperty("dExtension");
		if ("webViewableFile".equals(desc.getProperty("RenditionId")) && desc.getProperty("dWebExtension") != null)
		{
			ext = desc.getProperty("dWebExtension");
		}
		String dDocName = desc.getProperty("dDocName");
		if (dDocName == null || desc.getProperty("dID") == null)
		{
			throw new DataException(LocaleUtils.encodeMessage("csFsDescriptorIncomplete", null, dDocName));
		}
		desc.setProperty("dExtension", ext == null ? "" : ext);
		desc.setProperty("path", DocumentService.vaultFile(dDocName, desc.getProperty("dID"), ext).getPath());
		return desc;
	}

	/** The file's stream; a missing file is marked inaccessible in the descriptor's cache and gives null. */
	public InputStream getInputStream(IdcFileDescriptor desc, Object args) throws IOException
	{
		File file = new File(desc.getProperty("path"));
		if (!file.isFile())
		{
			((BasicIdcFileDescriptor) desc).setCacheProperty("fileIsInaccessible", "1");
			((BasicIdcFileDescriptor) desc).setCacheProperty("fileIsInaccessibleMsg", "missing " + file);
			return null;
		}
		return new FileInputStream(file);
	}

	/** path, fileExists, fileSize, lastModified and dExtension of the file. */
	public Map<String, Object> getStorageData(IdcFileDescriptor desc, Object args, ExecutionContext cxt) throws IOException
	{
		File file = new File(desc.getProperty("path"));
		Map<String, Object> data = new HashMap<>();
		data.put("path", file.getPath());
		data.put("fileExists", String.valueOf(file.isFile()));
		data.put("fileSize", String.valueOf(file.length()));
		data.put("lastModified", String.valueOf(file.lastModified()));
		data.put("dExtension", desc.getProperty("dExtension"));
		return data;
	}

	/** The address that serves the file: the GET_FILE service of the server. */
	public String getClientURL(IdcFileDescriptor desc, Object args, HashMap fsArgs, ExecutionContext cxt)
	{
		boolean absolute = fsArgs == null || !"0".equals(String.valueOf(fsArgs.get("useAbsolute")));
		return DirectoryLocator.getCgiWebUrl(absolute) + "?IdcService=GET_FILE&dID=" + desc.getProperty("dID");
	}

	/** The store's capabilities: one storage class, "default:web". */
	public Map<String, Object> getCapabilities(Object args)
	{
		Hashtable<String, String> classes = new Hashtable<>();
		classes.put(computeStorageKey("web", null), "filesystem");
		Map<String, Object> capabilities = new HashMap<>();
		capabilities.put("storage_classes", classes);
		return capabilities;
	}

	/** Release and unrelease events: files stay where they are, so nothing is moved. */
	public void notifyOfEvent(IdcFileDescriptor desc, Properties eventData, Object args)
	{
	}
}
