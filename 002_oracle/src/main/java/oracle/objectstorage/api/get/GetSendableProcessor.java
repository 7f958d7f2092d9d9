/*
 * Runs each kind of Object Storage GET call and turns the server's response into its typed reply.
 * Every method except object() creates a new anonymous JsonResponseExpectedRequestProcessor bound
 * to this instance. Its only override, buildReply, passes the headers, status code, message, body
 * text and reply context into the matching reply class. The method then runs that processor on
 * getBuilder() and returns the reply. object() instead uses a ScopedRequestProcessor: it sends the
 * request itself with an Accept header matching any media type, hands the raw response stream to
 * the reply, and leaves the response open until the caller closes that reply. Nothing is cached
 * between calls, because each call builds a fresh processor.
 */
package oracle.objectstorage.api.get;

import zendatra.server.libserver.util.log.Logger;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.IResponse;
import oracle.objectstorage.api.request.processor.ISendable;
import oracle.objectstorage.api.request.processor.JsonResponseExpectedRequestProcessor;
import oracle.objectstorage.api.request.processor.ScopedRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

/**
 * The overrides differ only in which reply class interprets the response; all of them pass the
 * same getBuilder() result to execute.
 */
public class GetSendableProcessor extends GetRequestProcessor {

    /**
     * Shared by all instances; in this class it is used only to log, at debug level, when an
     * object reply closes its response.
     */
    private static Logger logger = Logger.getLogger(GetSendableProcessor.class.getName(), "ociobjectstorageclient");

    /**
     * Keeps no state of its own; the factory is handed straight to the superclass.
     */
    public GetSendableProcessor(IProcessorFactory processorFactory) {
        super(processorFactory);
    }

    /**
     * The body reaches buildReply already read into a String, so GetNamespaceReply only has to
     * interpret it; this is the reply type that GetNamespace.send declares in IGetRequestBuilder.
     */
    @Override
    public IGetNamespaceReply namespace() throws RetryException {
        // Passing this binds the processor to this instance; a new processor is made on every
        // call, so no processor object is shared between calls.
        JsonResponseExpectedRequestProcessor<IGetNamespaceReply> processor = new JsonResponseExpectedRequestProcessor<IGetNamespaceReply>(this) {
            @Override
            protected IGetNamespaceReply buildReply(Map<String, List<Object>> headers, int statusCode, String message,
                String responseBodyAsString, IReply.Context context) {
                return new GetNamespaceReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        // execute drives the request and calls the buildReply above; a RetryException it throws is
        // not caught here and reaches the caller.
        return processor.execute(getBuilder());
    }

    /**
     * Same pattern as namespace(), but the body goes into GetNamespaceMetadataReply, the reply
     * type that Namespace.send declares.
     */
    @Override
    public IGetNamespaceMetadataReply namespaceMetadata() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetNamespaceMetadataReply> processor = new JsonResponseExpectedRequestProcessor<IGetNamespaceMetadataReply>(this) {
            @Override
            protected IGetNamespaceMetadataReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetNamespaceMetadataReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Wraps the response in GetBucketReply, the reply type that Bucket.send declares.
     */
    @Override
    public IGetBucketReply bucket() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetBucketReply> processor = new JsonResponseExpectedRequestProcessor<IGetBucketReply>(this) {
            @Override
            protected IGetBucketReply buildReply(Map<String, List<Object>> headers, int statusCode, String message,
                String responseBodyAsString, IReply.Context context) {
                return new GetBucketReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Unlike the JSON calls, this one does not read the body into a String. The reply carries the
     * live response stream, so the caller must read it and then close the reply to release the
     * response.
     */
    @Override
    public IGetObjectReply object() throws RetryException {
        // The scoped processor is used because its hooks receive the whole IResponse, which lets
        // this code pass the stream on and decide who closes the response.
        ScopedRequestProcessor<IRequestBuilder, GetObjectReply> processor = new ScopedRequestProcessor<IRequestBuilder, GetObjectReply>(
            this) {
            @Override
            protected IResponse executeRequest(IRequestBuilder requestBuilder) {
                ISendable sendable = getSendable();
                // Accept is set to match any media type, because object content comes back as a
                // raw stream rather than as JSON.
                sendable.getHeaders().put(Header.accept, "*/*");
                // Sends through the session of the enclosing GetSendableProcessor, which is named
                // explicitly because this code runs inside the anonymous processor.
                return GetSendableProcessor.this.getSession().send(sendable);
            }

            // Returning false keeps the response open after the reply is built, so the stream
            // given to the reply stays readable; the close override below is where it gets closed.
            @Override
            protected boolean closeResponseUsedByReply(IResponse response) {
                // Response stream is closed by owning reply.
                return false;
            }

            @Override
            protected GetObjectReply buildReply(IResponse response, IReply.Context context) {
                Map<String, List<Object>> headers = response.getHeaders();
                int statusCode = response.getStatus();
                // The error content becomes the reply's message, alongside the status code and the
                // response headers.
                String message = response.getErrorContent();

                // The stream is handed over unread; reading it is left to whoever holds the reply.
                InputStream data = response.getInputStream();

                // An anonymous subclass is used so that closing the reply also closes the response
                // it came from; because of the false returned above, nothing else in this class
                // closes that response.
                GetObjectReply reply = new GetObjectReply(headers, statusCode, message, data, context) {
                    /**
                     * Closes reply and response
                     * 
                     * @see java.io.Closeable#close()
                     */
                    @Override
                    public void close() {
                        // The reply is closed first, then the response beneath it.
                        super.close();
                        response.close();
                        // The log entry is written only after both are closed, and it names the
                        // response and the reply.
                        GetSendableProcessor.logger.debugf("Closed response %s\n    used by reply %s.",
                            new Object[]{response, this});
                    }
                };

                return reply;
            }
        };
        // execute yields the concrete GetObjectReply, which is returned as IGetObjectReply; from
        // here the caller owns it and is responsible for closing it.
        return processor.execute(getBuilder());
    }

    /**
     * Wraps the body in GetLifecyclePolicyReply and declares InterruptedException, like
     * LifecyclePolicy.send in IGetRequestBuilder.
     */
    @Override
    public IGetLifecyclePolicyReply lifecycle() throws RetryException, InterruptedException {
        JsonResponseExpectedRequestProcessor<IGetLifecyclePolicyReply> processor = new JsonResponseExpectedRequestProcessor<IGetLifecyclePolicyReply>(this) {
            @Override
            protected IGetLifecyclePolicyReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetLifecyclePolicyReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetPreAuthenticatedRequestReply, the type that PreAuthenticatedRequest.send declares;
     * it also declares InterruptedException.
     */
    @Override
    public IGetPreAuthenticatedRequestReply par() throws RetryException, InterruptedException {
        JsonResponseExpectedRequestProcessor<IGetPreAuthenticatedRequestReply> processor = new JsonResponseExpectedRequestProcessor<IGetPreAuthenticatedRequestReply>(
            this) {
            @Override
            protected IGetPreAuthenticatedRequestReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetPreAuthenticatedRequestReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetReplicationPolicyReply, whose interface unmarshals the body into a single
     * ReplicationPolicy.
     */
    @Override
    public IGetReplicationPolicyReply replication() throws RetryException, InterruptedException {
        JsonResponseExpectedRequestProcessor<IGetReplicationPolicyReply> processor = new JsonResponseExpectedRequestProcessor<IGetReplicationPolicyReply>(
            this) {
            @Override
            protected IGetReplicationPolicyReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetReplicationPolicyReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetRetentionRuleReply, the type that RetentionRule.send in the builder declares.
     */
    @Override
    public IGetRetentionRuleReply retention() throws RetryException, InterruptedException {
        JsonResponseExpectedRequestProcessor<IGetRetentionRuleReply> processor = new JsonResponseExpectedRequestProcessor<IGetRetentionRuleReply>(
            this) {
            @Override
            protected IGetRetentionRuleReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetRetentionRuleReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetBucketListReply from the body of one list response.
     */
    @Override
    public IGetBucketListReply listBuckets() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetBucketListReply> processor = new JsonResponseExpectedRequestProcessor<IGetBucketListReply>(
            this) {
            @Override
            protected IGetBucketListReply buildReply(Map<String, List<Object>> headers, int statusCode, String message,
                String responseBodyAsString, IReply.Context context) {
                return new GetBucketListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetObjectListReply, the type ObjectList.send declares; each call handles one
     * response, so continuing a listing takes another request.
     */
    @Override
    public IGetObjectListReply listObjects() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetObjectListReply> processor = new JsonResponseExpectedRequestProcessor<IGetObjectListReply>(
            this) {
            @Override
            protected IGetObjectListReply buildReply(Map<String, List<Object>> headers, int statusCode, String message,
                String responseBodyAsString, IReply.Context context) {
                return new GetObjectListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetMultipartListReply, the type MultipartList.send declares.
     */
    @Override
    public IGetMultipartListReply listMultipartUploads() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetMultipartListReply> processor = new JsonResponseExpectedRequestProcessor<IGetMultipartListReply>(
            this) {
            @Override
            protected IGetMultipartListReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetMultipartListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetMultipartPartListReply, the type that the upload-parts executor reached through
     * UploadId declares.
     */
    @Override
    public IGetMultipartPartListReply listMultipartUploadParts() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetMultipartPartListReply> processor = new JsonResponseExpectedRequestProcessor<IGetMultipartPartListReply>(
            this) {
            @Override
            protected IGetMultipartPartListReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetMultipartPartListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetReplicationPolicyListReply, whose interface unmarshals the body into a
     * ReplicationPolicySummary array.
     */
    @Override
    public IGetReplicationPolicyListReply listReplicationPolicies() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetReplicationPolicyListReply> processor = new JsonResponseExpectedRequestProcessor<IGetReplicationPolicyListReply>(
            this) {
            @Override
            protected IGetReplicationPolicyListReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetReplicationPolicyListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetReplicationSourceListReply, whose interface unmarshals the body into a
     * ReplicationSource array.
     */
    @Override
    public IGetReplicationSourceListReply listReplicationSources() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetReplicationSourceListReply> processor = new JsonResponseExpectedRequestProcessor<IGetReplicationSourceListReply>(
            this) {
            @Override
            protected IGetReplicationSourceListReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetReplicationSourceListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetRetentionRuleListReply, the type RetentionRuleList.send declares.
     */
    @Override
    public IGetRetentionRuleListReply listRetentionRules() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetRetentionRuleListReply> processor = new JsonResponseExpectedRequestProcessor<IGetRetentionRuleListReply>(
            this) {
            @Override
            protected IGetRetentionRuleListReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetRetentionRuleListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetPreAuthenticatedRequestListReply, the type PreAuthenticatedRequestList.send
     * declares.
     */
    @Override
    public IGetPreAuthenticatedRequestListReply listPARs() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetPreAuthenticatedRequestListReply> processor = new JsonResponseExpectedRequestProcessor<IGetPreAuthenticatedRequestListReply>(
            this) {
            @Override
            protected IGetPreAuthenticatedRequestListReply buildReply(Map<String, List<Object>> headers,
                int statusCode, String message, String responseBodyAsString, IReply.Context context) {
                return new GetPreAuthenticatedRequestListReply(headers, statusCode, message, responseBodyAsString,
                    context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetWorkRequestReply for a single work request, the type WorkRequest.send declares.
     */
    @Override
    public IGetWorkRequestReply workRequest() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetWorkRequestReply> processor = new JsonResponseExpectedRequestProcessor<IGetWorkRequestReply>(
            this) {
            @Override
            protected IGetWorkRequestReply buildReply(Map<String, List<Object>> headers, int statusCode, String message,
                String responseBodyAsString, IReply.Context context) {
                return new GetWorkRequestReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetWorkRequestsListReply, the type WorkRequestsList.send declares.
     */
    @Override
    public IGetWorkRequestsListReply listWorkRequests() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetWorkRequestsListReply> processor = new JsonResponseExpectedRequestProcessor<IGetWorkRequestsListReply>(
            this) {
            @Override
            protected IGetWorkRequestsListReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetWorkRequestsListReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetWorkRequestErrorsReply, the type WorkRequestErrorList.send declares.
     */
    @Override
    public IGetWorkRequestErrorsReply listWorkRequestErrors() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetWorkRequestErrorsReply> processor = new JsonResponseExpectedRequestProcessor<IGetWorkRequestErrorsReply>(
            this) {
            @Override
            protected IGetWorkRequestErrorsReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetWorkRequestErrorsReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    /**
     * Builds GetWorkRequestLogsReply, the last of the JSON replies, the type
     * WorkRequestLogList.send declares.
     */
    @Override
    public IGetWorkRequestLogsReply listWorkRequestLogs() throws RetryException {
        JsonResponseExpectedRequestProcessor<IGetWorkRequestLogsReply> processor = new JsonResponseExpectedRequestProcessor<IGetWorkRequestLogsReply>(
            this) {
            @Override
            protected IGetWorkRequestLogsReply buildReply(Map<String, List<Object>> headers, int statusCode,
                String message, String responseBodyAsString, IReply.Context context) {
                return new GetWorkRequestLogsReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }
}
