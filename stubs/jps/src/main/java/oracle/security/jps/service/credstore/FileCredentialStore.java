// Stand-in for the file-based credential store. A properties file (UTF-8) holds one credential per key
// "map/key": "password:NAME:SECRET" (a PasswordCredential; the secret may hold ':') or "generic:TEXT"
// (a GenericCredential of the text). With no file named, the class-path resource
// "config/credstore.properties" is read instead.
package oracle.security.jps.service.credstore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class FileCredentialStore implements CredentialStore
{
	public static final String RESOURCE = "config/credstore.properties";

	protected String m_file;
	protected Properties m_entries = new Properties();

	public FileCredentialStore(String file)
	{
		m_file = file;
	}

	public synchronized void refresh() throws CredStoreException
	{
		Properties entries = new Properties();
		try (InputStream in = m_file != null ? Files.newInputStream(Path.of(m_file))
				: FileCredentialStore.class.getClassLoader().getResourceAsStream(RESOURCE))
		{
			if (in != null)
			{
				entries.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		catch (IOException e)
		{
			throw new CredStoreException("Unable to read the credential store " + m_file, e);
		}
		m_entries = entries;
	}

	public synchronized Credential getCredential(String map, String key) throws CredStoreException
	{
		String entry = m_entries.getProperty(map + "/" + key);
		if (entry == null)
		{
			return null;
		}
		String[] parts = entry.split(":", 3);
		if (parts[0].equals("password") && parts.length == 3)
		{
			return new PasswordCredential(parts[1], parts[2].toCharArray());
		}
		if (parts[0].equals("generic") && parts.length >= 2)
		{
			return new GenericCredential(entry.substring("generic:".length()));
		}
		throw new CredStoreException("Credential " + map + "/" + key + " is not password:NAME:SECRET or generic:TEXT", null);
	}

	// members for the search component: containsCredential, deleteCredential, setCredential
	public synchronized boolean containsCredential(String map, String key)
	{
		return m_entries.containsKey(map + "/" + key);
	}

	public synchronized void deleteCredential(String map, String key) throws CredStoreException
	{
		m_entries.remove(map + "/" + key);
		save();
	}

	public synchronized void setCredential(String map, String key, PasswordCredential credential) throws CredStoreException
	{
		m_entries.put(map + "/" + key, "password:" + credential.getName() + ":" + new String(credential.getPassword()));
		save();
	}

	protected void save() throws CredStoreException
	{
		if (m_file != null)
		{
			try (java.io.Writer out = Files.newBufferedWriter(Path.of(m_file), StandardCharsets.UTF_8))
			{
				m_entries.store(out, null);
			}
			catch (IOException e)
			{
				throw new CredStoreException("Unable to write the credential store " + m_file, e);
			}
		}
	}
}
