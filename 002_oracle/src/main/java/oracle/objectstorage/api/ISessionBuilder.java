/*
 * Step interfaces for building an ISession fluently. Each interface extends the next one in a
 * fixed order: sender, URL stream handler config, auth, region, storage URL, retry, proxy, connect
 * timeout, read timeout, buffer. Each step's method returns the following step, so options can
 * only be given in that order and each at most once. Every step also inherits session(), so any
 * option may be skipped and the session built at any point.
 */
package oracle.objectstorage.api;

import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;
import oracle.objectstorage.api.http.HttpProxyConfig;
import oracle.objectstorage.api.http.URLStreamHandlerConfig;
import oracle.objectstorage.api.request.processor.ISender;
import oracle.objectstorage.api.retry.IRetryStrategy;

public interface ISessionBuilder {

    /**
     * This is the entry step. After sender() the returned type no longer offers sender(), which
     * stops the same option being set twice in one chain.
     */
    interface Sender extends SessionURLStreamHandlerConfig {
        SessionURLStreamHandlerConfig sender(ISender sender);
    }
    
    interface SessionURLStreamHandlerConfig extends Auth {
        Auth urlStreamHandlerConfig(URLStreamHandlerConfig config);
    }
    
    interface Auth extends Region {
        Region authProvider(AuthenticationDetailsProvider authProvider);
    }
    
    interface Region extends StorageUrl {
        StorageUrl region(String region);
    }
    
    interface StorageUrl extends RetryStrategy {
        RetryStrategy storageUrl(String storageUrl);
    }

    interface RetryStrategy extends SessionHttpProxyConfig {
        SessionHttpProxyConfig retry(IRetryStrategy strategy);
    }

    interface SessionHttpProxyConfig extends ConnectTimeout {
        ConnectTimeout httpProxyConfig(HttpProxyConfig config);
    }

    interface ConnectTimeout extends ReadTimeout {
        ReadTimeout connect(long connectTimeout, TimeUnit timeUnit);
    }

    interface ReadTimeout extends Buffer {
        Buffer read(long readTimeout, TimeUnit timeUnit);
    }

    interface Buffer extends Session {
        Session buffer(int bufferSize);
    }

    /**
     * This is the final step; every other step inherits session(), so it is reachable after any
     * prefix of the options.
     */
    interface Session {
        ISession session();
    }
}
