/*
 * Declares the connection object. It is at once the root from which requests are built, a
 * Closeable and an ISender that sends requests. Its getters mirror the options of ISessionBuilder:
 * auth provider and signer, region, storage URL, timeouts, proxy, default buffer, processor
 * factory, retry strategy, executor and URL stream handler settings.
 */
package oracle.objectstorage.api;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;

import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;
import oracle.objectstorage.api.bmcauth.signing.RequestSigner;
import oracle.objectstorage.api.http.HttpProxyConfig;
import oracle.objectstorage.api.http.URLStreamHandlerConfig;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.IRequestBuilderRoot;
import oracle.objectstorage.api.request.processor.ISender;
import oracle.objectstorage.api.retry.IRetryStrategy;

/**
 * ISession
 * 
 * This is the Connection object
 */
public interface ISession extends IRequestBuilderRoot, Closeable, ISender {

    /**
     * This override drops the IOException of Closeable and throws only the unchecked
     * IllegalStateException, so callers need no checked handling around close().
     */
    @Override
    void close() throws IllegalStateException;
    
    AuthenticationDetailsProvider getAuthProvider();

    RequestSigner getRequestSigner();

    /**
     * Replaces the retry strategy after construction. It returns void, so unlike the builder steps
     * it cannot be chained.
     */
    void retry(IRetryStrategy retryStrategy);

    String getRegion();

    String getStorageUrl();
    
    long getReadTimeout();

    long getConnectTimeout();

    HttpProxyConfig getHttpProxyConfig();

    int getDefaultBuffer();

    IProcessorFactory getProcessorFactory();

    IRetryStrategy getRetryStrategy();

    ExecutorService getExecutor();

    URLStreamHandlerConfig getURLStreamHandlerConfig();
    
}
