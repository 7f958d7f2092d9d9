/*
 * The cache manager of an access client, made from the client's configuration items.
 */
package oracle.security.am.asdk.impl;

import java.util.logging.Logger;

import oracle.security.am.common.nap.util.ObKeyValMap;

public class AccessCacheManagerImpl {

    private final ObKeyValMap m_items;
    private final Logger m_logger;

    public AccessCacheManagerImpl(ObKeyValMap items, Logger logger) {
        m_items = items;
        m_logger = logger;
    }
}
