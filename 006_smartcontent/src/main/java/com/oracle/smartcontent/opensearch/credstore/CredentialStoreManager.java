/*
 * Keeps one lazily created instance that fetches the CredentialStore service from the default JPS
 * context once, then hands that same store to every caller, such as CredentialStoreHelper.
 */
package com.oracle.smartcontent.opensearch.credstore;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;

/**
 * Maintaining the Credential Store Instance
 *
 */
public class CredentialStoreManager {
		
	private static CredentialStoreManager sInstance = null;
	
	private CredentialStore store;
	
	private CredentialStoreManager() throws JpsException {
		try {
			JpsContextFactory ctxFactory = JpsContextFactory.getContextFactory();
			JpsContext ctx = ctxFactory.getContext();
			store = ctx.getServiceInstance(CredentialStore.class);
		}
		catch (JpsException jpse) {
			// Rethrowing leaves sInstance unset in getInstance, so a later call tries to build the
			// store again.
			throw jpse;
		}
	}
		
	public static synchronized CredentialStoreManager getInstance() throws JpsException {
		if (sInstance == null) {
			sInstance = new CredentialStoreManager();
		}
		return sInstance;
	}
	
	public CredentialStore getStore() {
		return store;
	}

	public static Object idcVersionInfo(Object ignore) {
		return "releaseInfo="+"dev"+
	  ","+"releaseRevision="+"$Rev: 172900 $";
	}
}
