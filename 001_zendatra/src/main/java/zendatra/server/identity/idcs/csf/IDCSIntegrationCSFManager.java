/*
 * Reads credentials kept under one fixed map name in the JPS credential store. A generic
 * credential is returned as a string, and a password credential is returned as the credential
 * object. Both lookups share one lazily created JPS context, refresh the store before reading, and
 * perform the read inside a privileged block. Context and store failures are rethrown as unchecked
 * RuntimeExceptions. Callers therefore get a value, null for an absent or differently typed entry,
 * or an exception.
 */
package zendatra.server.identity.idcs.csf;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.Credential;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.GenericCredential;
import oracle.security.jps.service.credstore.PasswordCredential;

/**
 * This class holds the creates the JPS context and provides helper methods to
 * work with credential store.
 */
public class IDCSIntegrationCSFManager
{

	// allow only 1 instance of JpsContext
	private static JpsContext jpsContext;
	public static final String MAPNAME = "oracle.wsm.security";

	/**
	 * Synchronized so that concurrent first calls create only one context; every later call
	 * returns that same instance.
	 */
	private synchronized static JpsContext getContext() throws JpsException
	{
		if (jpsContext == null)
		{
			JpsContextFactory ctxFactory = JpsContextFactory.getContextFactory();
			jpsContext = ctxFactory.getContext();
		}
		return jpsContext;
	}

	/**
	 * Retrieves the generic credential from credential store.
	 *
	 * @param csfKey name of the credential
	 * @return credential value
	 */
	public static String getGenericCredential(final String csfKey)
	{
		try
		{
			final CredentialStore cs = (CredentialStore) getContext().getServiceInstance(CredentialStore.class);
			Credential cred = AccessController.doPrivileged(new PrivilegedExceptionAction<Credential>()
			{
				public Credential run() throws CredStoreException
				{
					// Refreshing first lets the read pick up entries that changed in the store
					// after it was loaded.
					cs.refresh();
					return cs.getCredential(MAPNAME, csfKey);
				}
			}, null);
			GenericCredential secretCred = null;
			// A missing entry, or an entry of another credential type, yields null rather than an
			// error.
			if (cred instanceof GenericCredential)
			{
				secretCred = (GenericCredential) cred;
			}
			if (secretCred == null || secretCred.getCredential() == null)
			{
				return null;
			}
			// The stored credential object's toString is returned, so the resulting text depends
			// on the type of object that was stored.
			return secretCred.getCredential().toString();
		}
		catch (PrivilegedActionException e)
		{
			CredStoreException ce = (CredStoreException) e.getException();
			throw new RuntimeException(ce);
		}
		catch (JpsException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Retrieves the password credential from csf.
	 *
	 * @param csfKey key corresponding to a credential from credential store
	 * @return Password credential from credential store.
	 */
	public static PasswordCredential getCSFCredential(final String csfKey)
	{
		try
		{
			final CredentialStore cs = (CredentialStore) getContext().getServiceInstance(CredentialStore.class);
			Credential cred = AccessController.doPrivileged(new PrivilegedExceptionAction<Credential>()
			{
				public Credential run() throws CredStoreException
				{
					cs.refresh();
					return cs.getCredential(MAPNAME, csfKey);
				}
			}, null);
			PasswordCredential pwdCred = null;
			// A generic credential stored under the same key yields null here, just as
			// getGenericCredential ignores password credentials.
			if (cred instanceof PasswordCredential)
			{
				pwdCred = (PasswordCredential) cred;
			}
			return pwdCred;
		}
		catch (PrivilegedActionException e)
		{
			CredStoreException ce = (CredStoreException) e.getException();
			throw new RuntimeException(ce);
		}
		catch (JpsException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 172950 $";
	}
}
