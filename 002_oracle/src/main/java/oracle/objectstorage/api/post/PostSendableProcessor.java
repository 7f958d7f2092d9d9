/*
 * Turns each POST operation into a typed reply by pairing a request processor with a reply
 * factory. Operations whose replies carry a response body (bucket, createMultipart, replication,
 * retention, par) use a JsonResponseExpectedRequestProcessor, whose buildReply receives that body
 * as a string. The other operations use a ScopedRequestProcessor, which sends the object from
 * getSendable() through this processor's send method. Their replies are built from headers, status
 * and error content only. Every operation runs its processor against getBuilder(), so whatever was
 * set on the builder before the call is what gets executed. Any RetryException from execute
 * reaches the caller unchanged.
 */
package oracle.objectstorage.api.post;

import zendatra.server.libserver.util.log.Logger;

import java.util.List;
import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.IResponse;
import oracle.objectstorage.api.request.processor.JsonResponseExpectedRequestProcessor;
import oracle.objectstorage.api.request.processor.ScopedRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

/**
 * Implementation of operation builder using a sendable object to send the
 * request to OCI.
 */
public class PostSendableProcessor extends PostRequestProcessor {

    private static Logger logger = Logger.getLogger(PostSendableProcessor.class.getName(),
            "ociobjectstorageclient");

    /**
     * Constructor used by builder methods.
     *
     * @param processorFactory the factory for this builder
     */
    public PostSendableProcessor(final IProcessorFactory processorFactory) {
        // Passes the factory to PostRequestProcessor; the operations below keep no per-call state
        // in fields and read everything they need through getBuilder() when they run.
        super(processorFactory);
    }

    /**
     * Each call creates a new anonymous processor that only supplies buildReply, so sending the
     * request and reading the body are left to JsonResponseExpectedRequestProcessor.
     */
    @Override
    public IPostBucketReply bucket()
        throws RetryException {
        final JsonResponseExpectedRequestProcessor<IPostBucketReply> processor =
            new JsonResponseExpectedRequestProcessor<IPostBucketReply>(this) {
            @Override
            protected IPostBucketReply buildReply(final Map<String, List<Object>> headers,
                                                  final int statusCode,
                                                  final String message,
                                                  final String responseBodyAsString,
                                                  final IReply.Context context) {
                // All five response parts go to PostBucketReply, so this reply keeps the raw body
                // string next to the headers, status and message.
                return new PostBucketReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        // The processor was built with this processor as its owner and now runs against the
        // current builder; a RetryException from execute propagates out of this method.
        return processor.execute(getBuilder());
    }

    /**
     * Declared final, unlike the sibling operations, so subclasses cannot change how an object
     * post is sent or how its reply is built.
     */
    @Override
    public final IPostObjectReply object()
        throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostObjectReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostObjectReply>(this) {
            @Override
            protected IResponse executeRequest(final IRequestBuilder requestBuilder) {
                // Qualifying with PostSendableProcessor.this makes sure the enclosing processor's
                // send is the one called, with the sendable returned by getSendable().
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostObjectReply buildReply(final IResponse response, final IReply.Context context) {
                // Only headers, status and error content are read from the response, because
                // PostObjectReply takes no body string.
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                return new PostObjectReply(headers, statusCode, message, context);
            }
        };

        // Follows the same execute path as bucket(): the scoped processor runs against
        // getBuilder() and its reply is returned as is.
        return processor.execute(getBuilder());
	}

    /**
     * Uses the scoped pattern: the request that goes out is whatever getSendable() returns when
     * execute reaches executeRequest.
     */
    @Override
    public IPostCopyObjectReply copyObject()
        throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostCopyObjectReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostCopyObjectReply>(this) {

            @Override
            protected IResponse executeRequest(final IRequestBuilder request) {
                // Sends through the enclosing processor, as object() does, so all scoped
                // operations share a single send path.
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostCopyObjectReply buildReply(final IResponse response, final IReply.Context context) {
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                // The message argument comes from the response's error content; no body string is
                // passed on.
                return new PostCopyObjectReply(headers, statusCode, message, context);
            }

        };

        return processor.execute(getBuilder());
    }


    /**
     * Same scoped send-and-build pattern as copyObject; only the reply type differs.
     */
    @Override
    public IPostRenameObjectReply renameObject()
        throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostRenameObjectReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostRenameObjectReply>(this) {

            @Override
            protected IResponse executeRequest(final IRequestBuilder request) {
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostRenameObjectReply buildReply(final IResponse response, final IReply.Context context) {
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                // PostRenameObjectReply is built from headers, status and error content only.
                return new PostRenameObjectReply(headers, statusCode, message, context);
            }

        };

        return processor.execute(getBuilder());
    }

    /**
     * Runs the restore-objects request through the scoped pattern; the reply carries no body.
     */
    @Override
	public IPostRestoreObjectsReply restoreObjects() throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostRestoreObjectsReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostRestoreObjectsReply>(this) {
            @Override
            protected IResponse executeRequest(final IRequestBuilder request) {
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostRestoreObjectsReply buildReply(final IResponse response, final IReply.Context context) {
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                // The four values are handed to PostRestoreObjectsReply in the same order as for
                // the other scoped replies.
                return new PostRestoreObjectsReply(headers, statusCode, message, context);
            }
        };

        return processor.execute(getBuilder());
    }

    /**
     * Runs the storage tier update through the scoped pattern and returns the reply type defined
     * alongside this class.
     */
    @Override
    public IPostUpdateObjectStorageTierReply updateObjectStorageTier() throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostUpdateObjectStorageTierReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostUpdateObjectStorageTierReply>(this) {
            @Override
            protected IResponse executeRequest(final IRequestBuilder request) {
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostUpdateObjectStorageTierReply buildReply(final IResponse response, final IReply.Context context) {
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                // Matches the four-argument constructor of PostUpdateObjectStorageTierReply, which
                // passes these values straight on to Reply.
                return new PostUpdateObjectStorageTierReply(headers, statusCode, message, context);
            }
        };

        return processor.execute(getBuilder());
    }

    /**
     * Runs the bucket re-encryption request through the scoped pattern; the reply has no body.
     */
    @Override
    public IPostReencryptBucketReply reencryptBucket() throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostReencryptBucketReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostReencryptBucketReply>(this) {

            @Override
            protected IResponse executeRequest(final IRequestBuilder request) {
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostReencryptBucketReply buildReply(final IResponse response, final IReply.Context context) {
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                // Built from headers, status and error content, like the other scoped replies.
                return new PostReencryptBucketReply(headers, statusCode, message, context);
            }
        };

        return processor.execute(getBuilder());
    }

    /**
     * Runs the make-writable request through the scoped pattern and returns a reply without a
     * body.
     */
    @Override
    public IPostMakeWritableBucketReply makeWritable() throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostMakeWritableBucketReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostMakeWritableBucketReply>(this) {

            @Override
            protected IResponse executeRequest(final IRequestBuilder request) {
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostMakeWritableBucketReply buildReply(final IResponse response, final IReply.Context context) {
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                // PostMakeWritableBucketReply receives the same four values as the other scoped
                // replies.
                return new PostMakeWritableBucketReply(headers, statusCode, message, context);
            }
        };

        return processor.execute(getBuilder());
    }

    /**
     * Uses the JSON processor so that PostCreateMultipartReply receives the response body string,
     * unlike commitMultipart, whose reply is built without one.
     */
    @Override
    public IPostCreateMultipartReply createMultipart()
        throws RetryException {
        final JsonResponseExpectedRequestProcessor<IPostCreateMultipartReply> processor =
            new JsonResponseExpectedRequestProcessor<IPostCreateMultipartReply>(this) {
                @Override
                protected IPostCreateMultipartReply buildReply(final Map<String, List<Object>> headers, final int statusCode, final String message,
                        final String responseBodyAsString, final IReply.Context context) {
                    // The body string is passed on unchanged together with headers, status,
                    // message and context.
                    return new PostCreateMultipartReply(headers, statusCode, message, responseBodyAsString, context);
                }
            };

        return processor.execute(getBuilder());
    }

    /**
     * Goes through the scoped processor; PostCommitMultipartReply gets no body, unlike the reply
     * built in createMultipart.
     */
    @Override
    public IPostCommitMultipartReply commitMultipart()
        throws RetryException {
        final ScopedRequestProcessor<IRequestBuilder, IPostCommitMultipartReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPostCommitMultipartReply>(this) {
            @Override
            protected IResponse executeRequest(final IRequestBuilder request) {
                return PostSendableProcessor.this.send(getSendable());
            }

            @Override
            protected IPostCommitMultipartReply buildReply(final IResponse response, final IReply.Context context) {
                final Map<String, List<Object>> headers = response.getHeaders();
                final int statusCode = response.getStatus();
                final String message = response.getErrorContent();
                // Commit replies carry only headers, status and error content.
                return new PostCommitMultipartReply(headers, statusCode, message, context);
            }
        };

        return processor.execute(getBuilder());
    }


    /**
     * Uses the JSON processor because PostReplicationPolicyReply is built with the response body
     * string.
     */
    @Override
    public IPostReplicationPolicyReply replication()
        throws RetryException {
        final JsonResponseExpectedRequestProcessor<IPostReplicationPolicyReply> processor =
                new JsonResponseExpectedRequestProcessor<IPostReplicationPolicyReply>(this) {
                    @Override
                    protected IPostReplicationPolicyReply buildReply(final Map<String, List<Object>> headers, final int statusCode, final String message,
                            final String responseBodyAsString, final IReply.Context context) {
                        // All five response parts, including the body text, go to the replication
                        // policy reply.
                        return new PostReplicationPolicyReply(headers, statusCode, message, responseBodyAsString, context);
                    }
                };
        return processor.execute(getBuilder());
    }

    /**
     * Retention rule replies also take the body string, so this operation uses the JSON processor
     * as well.
     */
    @Override
    public IPostRetentionRuleReply retention()
        throws RetryException {
        final JsonResponseExpectedRequestProcessor<IPostRetentionRuleReply> processor =
            new JsonResponseExpectedRequestProcessor<IPostRetentionRuleReply>(this) {
                @Override
                protected IPostRetentionRuleReply buildReply(final Map<String, List<Object>> headers, final int statusCode, final String message,
                        final String responseBodyAsString, final IReply.Context context) {
                    // Builds the retention reply from the body string and the same headers, status
                    // and message as the other JSON replies.
                    return new PostRetentionRuleReply(headers, statusCode, message, responseBodyAsString, context);
                }
            };
        return processor.execute(getBuilder());
    }

    /**
     * Builds the pre-authenticated request reply, which also needs the response body, through the
     * JSON processor.
     */
    @Override
    public IPostPreAuthenticatedRequestReply par()
        throws RetryException {
        final JsonResponseExpectedRequestProcessor<IPostPreAuthenticatedRequestReply> processor =
            new JsonResponseExpectedRequestProcessor<IPostPreAuthenticatedRequestReply>(this) {
                @Override
                protected IPostPreAuthenticatedRequestReply buildReply(final Map<String, List<Object>> headers, final int statusCode,
                        final String message, final String responseBodyAsString, final IReply.Context context) {
                    // The body string lets PostPreAuthenticatedRequestReply hold the returned
                    // request data alongside the status.
                    return new PostPreAuthenticatedRequestReply(headers, statusCode, message, responseBodyAsString, context);
                }
            };
        // Executes against getBuilder() like every other operation in this class; a RetryException
        // propagates to the caller.
        return processor.execute(getBuilder());
    }
}
