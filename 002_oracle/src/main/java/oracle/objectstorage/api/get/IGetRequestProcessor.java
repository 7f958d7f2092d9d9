/*
 * Declares the GET operations that a processor runs once a GET request has been configured. Each
 * method sends the request for one resource kind or list and returns its own typed reply. Every
 * method declares RetryException. The self-typed IRequestProcessor parameters tie this processor
 * to IGetRequestBuilder and let inherited methods return IGetRequestProcessor.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

@SuppressWarnings("javadoc")
public interface IGetRequestProcessor extends IRequestProcessor<IGetRequestBuilder, IGetRequestProcessor>{
    /**
     * Single-resource reads return one reply type each. The caller picks the method that matches
     * the scope it selected on the builder.
     */
    IGetNamespaceReply         namespace() throws RetryException;

    IGetNamespaceMetadataReply namespaceMetadata() throws RetryException;

    IGetWorkRequestReply       workRequest() throws RetryException;

    IGetBucketReply            bucket() throws RetryException;

    /**
     * object(), lifecycle(), replication(), retention() and par() also declare
     * InterruptedException. Callers must handle thread interruption on these five, unlike the
     * others.
     */
    IGetObjectReply            object() throws RetryException,InterruptedException;

    IGetLifecyclePolicyReply   lifecycle() throws RetryException,InterruptedException;

    IGetReplicationPolicyReply replication() throws RetryException,InterruptedException;

    IGetRetentionRuleReply     retention() throws RetryException,InterruptedException;

    IGetPreAuthenticatedRequestReply par() throws RetryException,InterruptedException;

    /**
     * The list* methods return list reply types, separate from the single-item replies above.
     */
    IGetWorkRequestsListReply  listWorkRequests() throws RetryException;

    IGetWorkRequestErrorsReply listWorkRequestErrors() throws RetryException;

    IGetWorkRequestLogsReply   listWorkRequestLogs() throws RetryException;

    IGetBucketListReply        listBuckets() throws RetryException;

    IGetObjectListReply        listObjects() throws RetryException;

    IGetMultipartListReply     listMultipartUploads() throws RetryException;

    IGetMultipartPartListReply listMultipartUploadParts() throws RetryException;

    IGetReplicationPolicyListReply listReplicationPolicies() throws RetryException;

    IGetReplicationSourceListReply listReplicationSources() throws RetryException;

    IGetRetentionRuleListReply listRetentionRules() throws RetryException;

    IGetPreAuthenticatedRequestListReply listPARs() throws RetryException;
}
