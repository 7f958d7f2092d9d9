// Stand-in for the server core's provider files: in the provider directory, "providers.txt" lists the
// providers (result set Providers: pName, pDescription) and "<name>/provider.txt" holds each provider's
// settings, both as binder text (DataBinder.send).
package zendatra.server.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataResultSet;

public class ProviderFileUtils
{
	protected static String m_dir;
	protected static DataBinder m_providers;

	public static void init(String dir)
	{
		m_dir = dir;
		m_providers = null;
	}

	/** Reads the providers list (an empty one when there is no file yet). */
	public static void loadProviders() throws ServiceException
	{
		File file = new File(m_dir, "providers.txt");
		DataBinder providers = file.exists() ? readFile(file) : new DataBinder();
		if (providers.getResultSet("Providers") == null)
		{
			providers.addResultSet("Providers", new DataResultSet(new String[] {"pName", "pDescription"}));
		}
		m_providers = providers;
	}

	/** The providers list, read first if it was not yet. */
	public static DataBinder checkAndLoadProviders() throws ServiceException
	{
		if (m_providers == null)
		{
			loadProviders();
		}
		return m_providers;
	}

	public static void writeProvidersFile(DataBinder providers, boolean isLocked) throws ServiceException
	{
		writeFile(new File(m_dir, "providers.txt"), providers);
		m_providers = providers;
	}

	/** Writes the provider's settings (its binder's local data and result sets) into its directory. */
	public static void writeProviderFile(String name, DataBinder data, boolean isLocked) throws ServiceException
	{
		File dir = new File(m_dir, name.toLowerCase());
		dir.mkdirs();
		writeFile(new File(dir, "provider.txt"), data);
	}

	public static DataBinder readProviderFile(String name, boolean isLocked) throws ServiceException
	{
		return readFile(new File(new File(m_dir, name.toLowerCase()), "provider.txt"));
	}

	static DataBinder readFile(File file) throws ServiceException
	{
		DataBinder binder = new DataBinder();
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			binder.receive(in);
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToReadFile", null, file), e);
		}
		return binder;
	}

	static void writeFile(File file, DataBinder binder) throws ServiceException
	{
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			binder.send(out);
		}
		catch (IOException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csUnableToWriteFile", null, file), e);
		}
	}
}
