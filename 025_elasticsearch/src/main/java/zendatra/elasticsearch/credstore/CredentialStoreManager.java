/*
 * The credential store of the platform security context, fetched once and shared by CredentialStoreHelper.
 * (006 keeps a class of the same role for its OpenSearch credentials.)
 */
package zendatra.elasticsearch.credstore;

import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredentialStore;

public class CredentialStoreManager
{
    private static CredentialStoreManager s_instance;

    private final CredentialStore m_store;

    private CredentialStoreManager() throws JpsException
    {
        m_store = JpsContextFactory.getContextFactory().getContext().getServiceInstance(CredentialStore.class);
    }

    /** The shared manager; when the context cannot be had, a later call tries again. */
    public static synchronized CredentialStoreManager getInstance() throws JpsException
    {
        if (s_instance == null)
        {
            s_instance = new CredentialStoreManager();
        }
        return s_instance;
    }

    public CredentialStore getStore()
    {
        return m_store;
    }
}
