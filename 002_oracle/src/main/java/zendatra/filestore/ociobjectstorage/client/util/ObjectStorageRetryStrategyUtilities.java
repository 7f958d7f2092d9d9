/*
 * Builds two retry strategies for Object Storage requests on the library's DefaultRetry: one for
 * reads such as HEAD and GET, one for writes such as PUT and POST. They differ only in which HTTP
 * statuses are retried. The base class decides whether a response or exception is retryable, and
 * isRetryable logs the outcome without changing that decision. onResponse releases the current
 * thread's service-to-service signing token on a retried 401 so the next attempt is signed afresh.
 * Delays grow linearly from 2 seconds, and the caller sets the attempt count and elapsed-time
 * limit in seconds.
 */
package zendatra.filestore.ociobjectstorage.client.util;

import zendatra.server.libserver.util.log.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.bmcauth.s2s.S2SRequestSigner;
import oracle.objectstorage.api.bmcauth.signing.RequestSigner;
import oracle.objectstorage.api.http.Status;
import oracle.objectstorage.api.retry.DefaultRetry;
import oracle.objectstorage.api.retry.IDelayProvider;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryState;

/**
 *
 * This is a helper class that creates the boilerplate retry strategies for various
 * requests that this component makes to the Object Store.
 *
 */
public class ObjectStorageRetryStrategyUtilities
{

    /**
     * Logger named after this package, in the ociobjectstorage category; both strategies share it.
     */
    private static Logger log = Logger.getLogger(ObjectStorageRetryStrategyUtilities.class.getPackage().getName(), "ociobjectstorage");

    /**
     * Create the default DefaultRetryStrategy for methods such as HEAD and GET.
     *
     * @param maxRetryElapsedTime
     * @param maxRetries
     * @return
     */
    public static IRetryStrategy buildHeadGetDefaultRetryStrategy(long maxRetryElapsedTime, int maxRetries)
    {
        // Anonymous subclass, so every response passes through the token-release and logging hooks
        // below. A new instance is built on each call.
        DefaultRetry strategy = new DefaultRetry()
        {
            /**
             * Callback for the response.
             * This is used to clear the current thread local if the request associated with that thread local needs to be re-done.
             * @param requestBuilder builder for request
             * @param responseStatus status of the response
             * @param throwable throwable exception
             * @param retryState retry state
             * @return
             * @throws InterruptedException
             */
            @Override
            public Cue onResponse(final IRequestBuilder requestBuilder, final int responseStatus,
                                  final Throwable throwable, final RetryState retryState)
                throws InterruptedException
            {
                // The base class makes the retry decision; this override only adds a side effect
                // and returns the cue unchanged.
                Cue cue = super.onResponse(requestBuilder, responseStatus, throwable, retryState);
                // Release happens only for a 401 that will be retried, which is why UNAUTHORIZED
                // is in the retried set below. A 401 that ends retrying leaves the token alone.
                if (Cue.retry == cue && Status.UNAUTHORIZED.getStatusCode() == responseStatus)
                {
                    if (requestBuilder.getSendable() != null)
                    {
                        RequestSigner requestSigner = requestBuilder.getSendable().getRequestSigner();
                        // Only S2SRequestSigner is handled; requests signed any other way are
                        // retried with nothing released.
                        if (requestSigner != null && requestSigner instanceof S2SRequestSigner)
                        {
                            S2SRequestSigner signer = (S2SRequestSigner) requestSigner;
                            // When no identifier is associated with the current thread, release is
                            // skipped.
                            String tokenIdentifier = S2SRequestSigner.getTokenIdentifierAssociatedWithThreadLocal();
                            if(tokenIdentifier != null)
                            {
                                signer.releaseSigningTokenMatchingIdentifier(tokenIdentifier);
                            }
                        }
                    }
                }
                return cue;
            }

            @Override
            protected boolean isRetryable(final IRequestBuilder abstractBaseRequestBuilder, final Status status,
                                          final Throwable throwable)
            {
                // The result comes entirely from the base class; the rest of this method only
                // builds a log line and returns the value as is.
                boolean retryable = super.isRetryable(abstractBaseRequestBuilder, status, throwable);
                String method = null;
                String url = null;
                String bucketName = null;
                String objectName = null;
                // Each value stays null when the builder or its sendable is missing, and then
                // prints as "null" in the message.
                if (abstractBaseRequestBuilder != null)
                {
                    bucketName = abstractBaseRequestBuilder.getBucketName();
                    objectName = abstractBaseRequestBuilder.getObjectName();

                    if (abstractBaseRequestBuilder.getSendable() != null)
                    {
                        method = abstractBaseRequestBuilder.getSendable().getMethod().name();
                        url = abstractBaseRequestBuilder.getSendable().getUrl();
                    }
                }
                // Example: bucket b and object o give " (bucket=b,object=o) ", bucket b alone
                // gives " (bucket=b) ", and no bucket or object gives an empty string.
                final String details = objectName != null
                                       ? " (bucket=" + bucketName + ",object=" + objectName + ") "
                                       : bucketName != null ? " (bucket=" + bucketName + ") " : "";

                // A status response is logged only at debug level, while a throwable is always
                // logged as a warning. When both throwable and status are null, nothing is logged.
                if (throwable == null &&
                    status != null

                   )
                {
                    // Checked first so the message is not formatted when debug output is off.
                    if (log.isDebug())
                    {
                        log.debug(String.format("OCIOSAPI %s request (%s) was met with response status %d %s%s",
                                                method, url, status.getStatusCode(), status.getReasonPhrase(), details));
                    }
                }
                else if (throwable != null)
                {
                    // At debug level the warning carries a short stack trace; otherwise only the
                    // exception's toString.
                    log.warning(String.format("OCIOSAPI %s request (%s)%s resulted in a %s",
                                              method, url, details,
                                              log.isDebug() ? ObjectStorageGenericUtilities.getMiniStackTrace(throwable) : throwable.toString()));
                }

                return retryable;
            }
        };

        // Replaces the library's delay calculation for this strategy only.
        strategy.setDelayProvider(new IDelayProvider()
        {
            /**
             * Override the default delay strategy so that delays are longer between retries.
             * @param retryState retry state
             * @return
             */
            @Override
            public long getDelayMillis(final RetryState retryState)
            {
                //use 2 seconds as the initial delay
                final long initialDelay = TimeUnit.SECONDS.toMillis(2);
                // Linear backoff: attempts 0 and 1 wait 2000 ms and attempt 3 waits 6000 ms. Any
                // non-positive attempt counts as 1, so the wait is never zero.
                final int iteration = retryState.getAttempt();
                return initialDelay * (iteration > 0 ? iteration : 1);
            }
        });
        // note: FORBIDDEN is not specified here.
        strategy.retryOn(Status.UNAUTHORIZED, Status.GATEWAY_TIMEOUT, Status.INTERNAL_SERVER_ERROR,
                         Status.REQUEST_TIMEOUT, Status.BAD_GATEWAY, Status.SERVICE_UNAVAILABLE, Status.TOO_MANY_REQUESTS);
        // maxRetryElapsedTime is read as seconds, and maxRetries is passed as the library's
        // maximum attempt count.
        strategy.setMaxElapsedTime(maxRetryElapsedTime, TimeUnit.SECONDS);
        strategy.setMaxAttempts(maxRetries);

        // Requests failing with these exception types are retried as well as those answered with
        // the statuses above.
        strategy.retryOn(SocketTimeoutException.class, IOException.class);
        return strategy;
    }

    /**
     * Create the default DefaultRetryStrategy for methods such as PUT and POST.
     *
     * @param maxRetryElapsedTime
     * @param maxRetries
     * @return
     */
    public static IRetryStrategy buildPutPostDefaultRetryStrategy(long maxRetryElapsedTime, int maxRetries)
    {
        // Same hooks as the HEAD/GET strategy. Any change to token release, logging or delay must
        // be made in both methods to keep reads and writes consistent.
        DefaultRetry strategy = new DefaultRetry()
        {
            /**
             * Callback for the response.
             * This is used to clear the current thread local if the request associated with that thread local needs to be re-done.
             * @param requestBuilder builder for request
             * @param responseStatus status of the response
             * @param throwable throwable exception
             * @param retryState retry state
             * @return
             * @throws InterruptedException
             */
            @Override
            public Cue onResponse(final IRequestBuilder requestBuilder, final int responseStatus,
                                  final Throwable throwable, final RetryState retryState)
                throws InterruptedException
            {
                // As for reads, the base class decides, and this override only adds the token
                // release.
                Cue cue = super.onResponse(requestBuilder, responseStatus, throwable, retryState);
                // Only a retried 401 releases the token, so the next write attempt is signed with
                // a new one.
                if (Cue.retry == cue && Status.UNAUTHORIZED.getStatusCode() == responseStatus)
                {
                    if (requestBuilder.getSendable() != null)
                    {
                        RequestSigner requestSigner = requestBuilder.getSendable().getRequestSigner();
                        if (requestSigner != null && requestSigner instanceof S2SRequestSigner)
                        {
                            S2SRequestSigner signer = (S2SRequestSigner) requestSigner;
                            // When no identifier is associated with the current thread, release is
                            // skipped.
                            String tokenIdentifier = S2SRequestSigner.getTokenIdentifierAssociatedWithThreadLocal();
                            if(tokenIdentifier != null)
                            {
                                signer.releaseSigningTokenMatchingIdentifier(tokenIdentifier);
                            }
                        }
                    }
                }
                return cue;
            }

            @Override
            protected boolean isRetryable(final IRequestBuilder abstractBaseRequestBuilder, final Status status,
                                          final Throwable throwable)
            {
                // The logging below never alters the base class's decision.
                boolean retryable = super.isRetryable(abstractBaseRequestBuilder, status, throwable);
                String method = null;
                String url = null;
                String bucketName = null;
                String objectName = null;
                if (abstractBaseRequestBuilder != null)
                {
                    bucketName = abstractBaseRequestBuilder.getBucketName();
                    objectName = abstractBaseRequestBuilder.getObjectName();

                    if (abstractBaseRequestBuilder.getSendable() != null)
                    {
                        method = abstractBaseRequestBuilder.getSendable().getMethod().name();
                        url = abstractBaseRequestBuilder.getSendable().getUrl();
                    }
                }
                // Same bucket and object suffix as the read strategy, empty when neither name is
                // known.
                final String details = objectName != null
                                       ? " (bucket=" + bucketName + ",object=" + objectName + ") "
                                       : bucketName != null ? " (bucket=" + bucketName + ") " : "";

                // Status responses are logged only at debug level, throwables always as warnings,
                // and nothing when both are null.
                if (throwable == null &&
                    status != null

                   )
                {
                    if (log.isDebug())
                    {
                        log.debug(String.format("OCIOSAPI %s request (%s) was met with response status %d %s%s",
                                                method, url, status.getStatusCode(), status.getReasonPhrase(), details));
                    }
                }
                else if (throwable != null)
                {
                    // At debug level the warning carries a short stack trace; otherwise only the
                    // exception's toString.
                    log.warning(String.format("OCIOSAPI %s request (%s)%s resulted in a %s",
                                              method, url, details,
                                              log.isDebug() ? ObjectStorageGenericUtilities.getMiniStackTrace(throwable) : throwable.toString()));
                }

                return retryable;
            }
        };

        strategy.setDelayProvider(new IDelayProvider()
        {
            /**
             * Override the default delay strategy so that delays are longer between retries.
             * @param retryState retry state
             * @return
             */
            @Override
            public long getDelayMillis(final RetryState retryState)
            {
                //use 2 seconds as the initial delay
                final long initialDelay = TimeUnit.SECONDS.toMillis(2);
                final int iteration = retryState.getAttempt();
                // Same linear backoff as reads: attempt 2 waits 4000 ms, attempt 5 waits 10000 ms.
                return initialDelay * (iteration > 0 ? iteration : 1);
            }
        });
        // unlike HEAD/GET, FORBIDDEN and BAD_REQUEST are retried as well
        strategy.retryOn(Status.UNAUTHORIZED, Status.GATEWAY_TIMEOUT, Status.INTERNAL_SERVER_ERROR,
                         Status.REQUEST_TIMEOUT, Status.BAD_GATEWAY, Status.SERVICE_UNAVAILABLE, Status.FORBIDDEN,
                         Status.TOO_MANY_REQUESTS, Status.BAD_REQUEST);

        // Elapsed-time limit in seconds, and the attempt cap from the caller, as for reads.
        strategy.setMaxElapsedTime(maxRetryElapsedTime, TimeUnit.SECONDS);
        strategy.setMaxAttempts(maxRetries);

        // Requests failing with these exception types are retried as well as those answered with
        // the statuses above.
        strategy.retryOn(SocketTimeoutException.class, IOException.class);
        return strategy;
    }
}
