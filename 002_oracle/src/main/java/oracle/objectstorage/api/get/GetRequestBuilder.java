/*
 * Builds a fluent GET request against the object storage API. root() binds a session and
 * processor. A chain of small inner stage objects then records the retry strategy, timeouts,
 * headers, query parameters, scope and resource names, and each final send() calls the matching
 * processor method. The stages hold no state of their own: every setter writes to the one
 * GetRequestBuilder through GetRequestBuilder.this, so all stages of a chain share one request.
 * Each early stage extends the next one. That keeps retry, timeouts, headers and query parameters
 * optional but ordered: once a later step is taken, the returned type no longer offers the earlier
 * ones.
 */
package oracle.objectstorage.api.get;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.Scope;
import oracle.objectstorage.api.request.builder.AbstractRequestBuilder;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;

public class GetRequestBuilder
	extends AbstractRequestBuilder<IGetRequestBuilder, IGetRequestProcessor>
	implements IGetRequestBuilder
{
	/**
	 * Passes the given builder and Method.get to the base, so every request built here uses GET
	 * whichever target is chosen later.
	 */
	public GetRequestBuilder(final IRequestBuilder that)
	{
		super(that, Method.get);
	}



	/**
	 * This is the entry point of the chain and the only place in this class that hands the session
	 * and processor to createContext. Call it before any other step, because every send() reads
	 * the processor back through getProcessor().
	 */
	@Override
	public RetryStrategy root( final ISession session, final IGetRequestProcessor processor)
	{
		this.createContext( session, processor);
		return new RetryStrategy();
	}


	/**
	 * This is the first stage. Because it extends ConnectTimeout, a caller may skip retry() and go
	 * straight to timeouts, headers or the namespace and bucket steps.
	 */
	private class RetryStrategy
		extends ConnectTimeout
		implements IGetRequestBuilder.RetryStrategy
	{
		@Override
		public ConnectTimeout retry( final IRetryStrategy retry)
		{
			// Returns a new ConnectTimeout rather than this, so retry() is no longer offered to
			// the caller once a strategy is set.
			GetRequestBuilder.this.setRetryStrategy( retry);
			return new ConnectTimeout();
		}
	}



	private class ConnectTimeout
		extends ReadTimeout
		implements IGetRequestBuilder.ConnectTimeout
	{
		@Override
		public ReadTimeout connect( final long connectTimeout, final TimeUnit units)
		{
			// Converts to milliseconds before storing: connect(5, TimeUnit.SECONDS) stores 5000,
			// while connect(250, TimeUnit.MICROSECONDS) stores 0 because toMillis truncates. A
			// huge value saturates at Long.MAX_VALUE instead of overflowing.
			GetRequestBuilder.this.setConnectTimeout( units.toMillis( connectTimeout));
			return new ReadTimeout();
		}
	}



	private class ReadTimeout
		extends Buffer
		implements IGetRequestBuilder.ReadTimeout
	{
		@Override
		public Buffer read( final long readTimeout, final TimeUnit units)
		{
			// Uses the same millisecond conversion as the connect timeout; for example, read(2,
			// TimeUnit.MINUTES) stores 120000.
			GetRequestBuilder.this.setReadTimeout( units.toMillis( readTimeout));
			return new Buffer();
		}
	}



	/**
	 * Sits between the read timeout and header steps in the inheritance chain, so the header,
	 * query and target steps are all still reachable from it.
	 */
	private class Buffer
		extends Header
		implements IGetRequestBuilder.Buffer
	{
		@Override
		public Header buffer( final int bufferByteArraySize)
		{
			return null;
		}
	}



	private class Header
		extends QueryParam
		implements IGetRequestBuilder.Header
	{
		/**
		 * Returns this rather than a new stage, so header() can be called any number of times,
		 * each call passing its entries to addHeaders on the shared builder.
		 */
		public Header header(final Iterable<Map.Entry<String, String>> headerProvider)
		{
			GetRequestBuilder.this.addHeaders( headerProvider);
			return this;
		}
	}



	private class QueryParam
		extends Namespace
		implements IGetRequestBuilder.QueryParam
	{
		/**
		 * Like header(), returns this so several providers can be added in turn. Every entry goes
		 * into the builder's shared query map, the same map that later limit() and page() steps
		 * write to.
		 */
		public QueryParam param(final Iterable<? extends Map.Entry<?, ?>> queryParamProvider)
		{
			GetRequestBuilder.this.getQueryParams().put(queryParamProvider);
			return this;
		}



		/**
		 * Selects the namespace scope without a name. The returned stage offers only send(), which
		 * asks the processor for the namespace itself.
		 */
		@Override
		public GetNamespace namespace()
		{
			GetRequestBuilder.this.setScope( Scope.namespace);
			return new GetNamespace();
		}



		@Override
		public Namespace namespace( final String namespace)
		{
			// Sets scope and name together, so bucket(), listBuckets() and send() on the Namespace
			// stage all see this namespace name.
			GetRequestBuilder.this.setScope( Scope.namespace);
			GetRequestBuilder.this.setNamespaceName( namespace);
			return new Namespace();
		}



		/**
		 * Work requests are addressed directly by id rather than through a namespace or bucket, so
		 * this step needs only the scope and the id.
		 */
		@Override
		public WorkRequest workrequest( final String workrequestId)
		{
			GetRequestBuilder.this.setScope( Scope.workrequests);
			GetRequestBuilder.this.setWorkRequestId( workrequestId);
			return new WorkRequest();
		}



		@Override
		public WorkRequestsList listWorkRequests( final String compartment)
		{
			// Uses the same workrequests scope as workrequest(id) but sets no id, passing the
			// compartment as a compartmentId query parameter. Only the send() of WorkRequestsList
			// distinguishes this from a single-item fetch.
			GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.compartmentId.provide( compartment));
			GetRequestBuilder.this.setScope( Scope.workrequests);
			return new WorkRequestsList();
		}
	}



	private class GetNamespace
		implements IGetRequestBuilder.GetNamespace
	{
		@Override
		public IGetNamespaceReply send()
			throws RetryException
		{
			final IGetNamespaceReply reply;
			// The reply comes straight from the processor bound in root(). Nothing is read from
			// this stage, because all settings already live on the outer builder.
			reply = GetRequestBuilder.this.getProcessor().namespace();
			return reply;
		}
	}



	/**
	 * Reached either from namespace(String) or directly, since QueryParam and every earlier stage
	 * inherit it. In the direct case, scope and namespace name are whatever the builder already
	 * holds.
	 */
	private class Namespace
		implements IGetRequestBuilder.Namespace
	{
		public Bucket bucket( final String bucket)
		{
			// Overwrites the namespace scope with bucket but leaves the namespace name in place,
			// so namespace("ns").bucket("b") ends with scope bucket and both names recorded.
			GetRequestBuilder.this.setScope( Scope.bucket);
			GetRequestBuilder.this.setBucketName( bucket);
			return new Bucket();
		}



		/**
		 * Sent from this stage, the request asks the processor for namespace metadata.
		 * GetNamespace.send() is the one that asks for the namespace itself.
		 */
		public IGetNamespaceMetadataReply send()
			throws RetryException
		{
			final IGetNamespaceMetadataReply reply;
			reply = GetRequestBuilder.this.getProcessor().namespaceMetadata();
			return reply;
		}



		public BucketList listBuckets( final String compartment)
		{
			// Uses the bucket scope without a bucket name. The compartment becomes a compartmentId
			// query parameter, the same key that listWorkRequests() uses.
			GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.compartmentId.provide( compartment));
			GetRequestBuilder.this.setScope( Scope.bucket);
			return new BucketList();
		}
	}



	/**
	 * This stage follows workrequest(id). The two list steps below switch the scope but keep the
	 * stored work request id.
	 */
	private class WorkRequest
		implements IGetRequestBuilder.WorkRequest
	{
		@Override
		public IGetWorkRequestReply send()
			throws RetryException
		{
			final IGetWorkRequestReply reply;
			reply = GetRequestBuilder.this.getProcessor().workRequest();
			return reply;
		}



		@Override
		public WorkRequestLogList listWorkRequestLogs()
		{
			GetRequestBuilder.this.setScope( Scope.workrequestlogs);
			return new WorkRequestLogList();
		}



		@Override
		public WorkRequestErrorList listWorkRequestErrors()
		{
			GetRequestBuilder.this.setScope( Scope.workrequesterrors);
			return new WorkRequestErrorList();
		}
	}



	private class WorkRequestsList
		implements IGetRequestBuilder.WorkRequestsList
	{
		@Override
		public WorkRequestsList limit( int limit)
		{
			// Caps the page size at 1000: limit(1500) stores limit=1000, while limit(250) stores
			// limit=250.
			limit = (limit > 1000)? 1000: limit;
			// Zero or a negative value adds no parameter at all, so limit(0) and limit(-5) leave
			// the request without a limit.
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}

		@Override
		public WorkRequestsList page( final String page)
		{
			// A null or empty token is ignored, so passing an absent token on the first call adds
			// nothing.
			if ((page != null) && (page.length() > 0)) {
				// Only page tokens go through encode() before being stored; the other query values
				// in this class are stored as provided.
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}

		@Override
		public IGetWorkRequestsListReply send()
			throws RetryException
		{
			final IGetWorkRequestsListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listWorkRequests();
			return reply;
		}
	}



	/**
	 * Uses the same limit cap and page handling as WorkRequestsList; only the processor call
	 * differs, and the scope was switched by listWorkRequestLogs().
	 */
	private class WorkRequestLogList
		implements IGetRequestBuilder.WorkRequestLogList
	{
		@Override
		public WorkRequestLogList limit( int limit)
		{
			limit = (limit > 1000)? 1000: limit;
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}

		@Override
		public WorkRequestLogList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}

		@Override
		public IGetWorkRequestLogsReply send()
			throws RetryException
		{
			final IGetWorkRequestLogsReply reply;
			reply = GetRequestBuilder.this.getProcessor().listWorkRequestLogs();
			return reply;
		}
	}



	/**
	 * Same as the logs list, with the scope set to workrequesterrors by listWorkRequestErrors().
	 */
	private class WorkRequestErrorList
		implements IGetRequestBuilder.WorkRequestErrorList
	{
		@Override
		public WorkRequestErrorList limit( int limit)
		{
			limit = (limit > 1000)? 1000: limit;
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}

		@Override
		public WorkRequestErrorList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}

		@Override
		public IGetWorkRequestErrorsReply send()
			throws RetryException
		{
			final IGetWorkRequestErrorsReply reply;
			reply = GetRequestBuilder.this.getProcessor().listWorkRequestErrors();
			return reply;
		}
	}



	/**
	 * Reached from listBuckets() with the compartment parameter already stored; the steps here
	 * only add optional parameters before send().
	 */
	private class BucketList
		implements IGetRequestBuilder.BucketList
	{
		/**
		 * Only true adds fields=tags. Passing false adds nothing and does not remove a fields
		 * parameter that is already stored.
		 */
		@Override
		public BucketList includeTags( final boolean yes)
		{
			if( yes)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.fields.provide( "tags"));
			}
			return this;
		}

		@Override
		public BucketList limit( int limit)
		{
			limit = (limit > 1000)? 1000: limit;
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}

		@Override
		public BucketList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}

		@Override
		public IGetBucketListReply send()
			throws RetryException
		{
			final IGetBucketListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listBuckets();
			return reply;
		}
	}



	/**
	 * This stage follows once a bucket name is set, and each step below picks a resource scope.
	 * Several steps share a scope with a list step (object with listObjects, par with listPARs,
	 * and so on); the difference lies only in which processor method the returned stage's send()
	 * calls.
	 */
	private class Bucket
		implements IGetRequestBuilder.Bucket
	{
		@Override
		public Object object( final String object)
		{
			GetRequestBuilder.this.setScope( Scope.object);
			GetRequestBuilder.this.setObjectName( object);
			return new Object();
		}



		@Override
		public Multipart multipart( final String object)
		{
			GetRequestBuilder.this.setScope( Scope.multipart);
			// Multipart targets use their own name setter rather than setObjectName, even though
			// object() and multipart() both take an object name.
			GetRequestBuilder.this.setMultipartObjectName( object);
			return new Multipart();
		}



		@Override
		public LifecyclePolicy lifecycle()
		{
			// A lifecycle policy needs no id of its own: the bucket scope is replaced by
			// lifecycle, and the stored bucket name identifies it.
			GetRequestBuilder.this.setScope( Scope.lifecycle);
			return new LifecyclePolicy();
		}



		@Override
		public PreAuthenticatedRequest par( final String par)
		{
			GetRequestBuilder.this.setScope( Scope.par);
			GetRequestBuilder.this.setPreAuthenticatedRequestId( par);
			return new PreAuthenticatedRequest();
		}



		@Override
		public ReplicationPolicy replication( final String replication)
		{
			GetRequestBuilder.this.setScope( Scope.replication);
			GetRequestBuilder.this.setReplicationPolicyId( replication);
			return new ReplicationPolicy();
		}



		@Override
		public RetentionRule retention( final String retention)
		{
			GetRequestBuilder.this.setScope( Scope.retention);
			GetRequestBuilder.this.setRetentionRuleId( retention);
			return new RetentionRule();
		}



		@Override
		public ObjectList listObjects()
		{
			GetRequestBuilder.this.setScope( Scope.object);
			return new ObjectList();
		}



		@Override
		public MultipartList listMultipartUploads()
		{
			GetRequestBuilder.this.setScope( Scope.multipart);
			return new MultipartList();
		}



		@Override
		public ReplicationPolicyList listReplicationPolicies()
		{
			GetRequestBuilder.this.setScope( Scope.replication);
			return new ReplicationPolicyList();
		}



		@Override
		public ReplicationSourceList listReplicationSources()
		{
			GetRequestBuilder.this.setScope( Scope.replicationSource);
			return new ReplicationSourceList();
		}



		@Override
		public RetentionRuleList listRetentionRules()
		{
			GetRequestBuilder.this.setScope( Scope.retention);
			return new RetentionRuleList();
		}



		@Override
		public PreAuthenticatedRequestList listPARs()
		{
			GetRequestBuilder.this.setScope( Scope.par);
			return new PreAuthenticatedRequestList();
		}


		/**
		 * A null or empty value is skipped; any other string is stored unparsed as a single fields
		 * value.
		 */
		public Bucket fields( final String fields)
		{
			if ((fields != null) && (fields.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.fields.provide( fields));
			}
			return this;
		}

		/**
		 * Sending from this stage, before choosing an object or other sub-resource, fetches the
		 * bucket itself.
		 */
		public IGetBucketReply send()
			throws RetryException
		{
			final IGetBucketReply reply;
			reply = GetRequestBuilder.this.getProcessor().bucket();
			return reply;
		}
	}



	/**
	 * Every filter here is optional and skipped when null or empty. All of them add to the same
	 * query map, so prefix("logs/").limit(100) yields both a prefix and a limit parameter.
	 */
	private class ObjectList
		implements IGetRequestBuilder.ObjectList
	{
		@Override
		public ObjectList prefix( final String prefix)
		{
			if ((prefix != null) && (prefix.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.prefix.provide( prefix));
			}
			return this;
		}

		@Override
		public ObjectList start( final String start)
		{
			if ((start != null) && (start.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.start.provide( start));
			}
			return this;
		}



		/**
		 * Declared to return the interface type, so after startAfter() the caller sees only the
		 * members of IGetRequestBuilder.ObjectList.
		 */
		@Override
		public IGetRequestBuilder.ObjectList startAfter( String startAfter)
		{
			if ((startAfter != null) && (startAfter.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.startAfter.provide( startAfter));
			}
			return this;
		}



		@Override
		public ObjectList end( final String end)
		{
			if ((end != null) && (end.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.end.provide( end));
			}
			return this;
		}

		@Override
		public ObjectList limit( int limit)
		{
			limit = (limit > 1000)? 1000: limit;
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}

		@Override
		public ObjectList delimiter( final String delimiter)
		{
			if ((delimiter != null) && (delimiter.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.delimiter.provide( delimiter));
			}
			return this;
		}


		public ObjectList fields( final String fields)
		{
			if ((fields != null) && (fields.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.fields.provide( fields));
			}
			return this;
		}

		public IGetObjectListReply send()
			throws RetryException
		{
			final IGetObjectListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listObjects();
			return reply;
		}
	}



	/**
	 * Lists the uploads in the bucket; Multipart below lists the parts of one named upload
	 * instead.
	 */
	private class MultipartList
		implements IGetRequestBuilder.MultipartList
	{
		public MultipartList limit( int limit)
		{
			limit = (limit > 1000)? 1000: limit;
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}



		public MultipartList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}



		@Override
		public IGetMultipartListReply send()
			throws RetryException, InterruptedException
		{
			final IGetMultipartListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listMultipartUploads();
			return reply;
		}
	}


	/**
	 * The replication policy, replication source and retention rule lists accept only a page
	 * token; none of them offers limit().
	 */
	private class ReplicationPolicyList
		implements IGetRequestBuilder.ReplicationPolicyList
	{
		public ReplicationPolicyList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}



		@Override
		public IGetReplicationPolicyListReply send()
			throws RetryException, InterruptedException
		{
			final IGetReplicationPolicyListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listReplicationPolicies();
			return reply;
		}
	}


	private class ReplicationSourceList
		implements IGetRequestBuilder.ReplicationSourceList
	{
		public ReplicationSourceList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}



		@Override
		public IGetReplicationSourceListReply send()
			throws RetryException, InterruptedException
		{
			final IGetReplicationSourceListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listReplicationSources();
			return reply;
		}
	}



	private class RetentionRuleList
		implements IGetRequestBuilder.RetentionRuleList
	{
		public RetentionRuleList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}



		@Override
		public IGetRetentionRuleListReply send()
			throws RetryException, InterruptedException
		{
			final IGetRetentionRuleListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listRetentionRules();
			return reply;
		}
	}



	private class PreAuthenticatedRequestList
		implements IGetRequestBuilder.PreAuthenticatedRequestList
	{
		@Override
		public PreAuthenticatedRequestList limit( int limit)
		{
			limit = (limit > 1000)? 1000: limit;
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}



		@Override
		public PreAuthenticatedRequestList page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}



		@Override
		public PreAuthenticatedRequestList prefix( final String prefix)
		{
			if ((prefix != null) && (prefix.length() > 0)) {
				// Stores the prefix under objectNamePrefix, not under the prefix key that
				// ObjectList.prefix() uses.
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.objectNamePrefix.provide( prefix));
			}
			return this;
		}



		@Override
		public IGetPreAuthenticatedRequestListReply send()
			throws RetryException, InterruptedException
		{
			final IGetPreAuthenticatedRequestListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listPARs();
			return reply;
		}
	}



	/**
	 * Because this class is named Object, the simple name Object inside GetRequestBuilder refers
	 * to it rather than to java.lang.Object.
	 */
	private class Object
		implements IGetRequestBuilder.Object
	{
		public IGetObjectReply send()
			throws RetryException, InterruptedException
		{
			final IGetObjectReply reply;
			reply = GetRequestBuilder.this.getProcessor().object();
			return reply;
		}
	}



	/**
	 * Adds nothing itself; inheriting UploadId and then MultipartRequestExecutor makes uploadId()
	 * optional before limit, page and send.
	 */
	private class Multipart
		extends UploadId
		implements IGetRequestBuilder.Multipart
	{
	}

	private class UploadId
		extends MultipartRequestExecutor
		implements IGetRequestBuilder.UploadId
	{
		public MultipartRequestExecutor uploadId( final String uploadId)
		{
			// Unlike page(), there is no null or empty check here, so the value goes to the
			// provider as given.
			GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.uploadId.provide( uploadId));
			return this;
		}
	}



	private class MultipartRequestExecutor
		implements IGetRequestBuilder.MultipartRequestExecutor
	{
		@Override
		public MultipartRequestExecutor limit( int limit)
		{
			limit = (limit > 1000)? 1000: limit;
			if( limit > 0)
			{
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.limit.provide( "" + limit));
			}
			return this;
		}



		@Override
		public MultipartRequestExecutor page( final String page)
		{
			if ((page != null) && (page.length() > 0)) {
				GetRequestBuilder.this.getQueryParams().put( oracle.objectstorage.api.queryparam.QueryParam.page.provide( page).encode());
			}
			return this;
		}



		/**
		 * Asks the processor for the parts list; by this point the object name from multipart()
		 * and any upload id, limit and page are all on the shared builder.
		 */
		public IGetMultipartPartListReply send()
			throws RetryException
		{
			final IGetMultipartPartListReply reply;
			reply = GetRequestBuilder.this.getProcessor().listMultipartUploadParts();
			return reply;
		}
	}



	/**
	 * Lifecycle needs no id, so this stage offers only send().
	 */
	private class LifecyclePolicy
		implements IGetRequestBuilder.LifecyclePolicy
	{
		public IGetLifecyclePolicyReply send()
			throws RetryException, InterruptedException
		{
			final IGetLifecyclePolicyReply reply;
			reply = GetRequestBuilder.this.getProcessor().lifecycle();
			return reply;
		}
	}



	/**
	 * The policy id was stored by replication(...) in the same call that set the scope.
	 */
	private class ReplicationPolicy
		implements IGetRequestBuilder.ReplicationPolicy
	{
		public IGetReplicationPolicyReply send()
			throws RetryException, InterruptedException
		{
			final IGetReplicationPolicyReply reply;
			reply = GetRequestBuilder.this.getProcessor().replication();
			return reply;
		}
	}



	/**
	 * The rule id was stored by retention(...) in the same call that set the scope.
	 */
	private class RetentionRule
		implements IGetRequestBuilder.RetentionRule
	{
		public IGetRetentionRuleReply send()
			throws RetryException, InterruptedException
		{
			final IGetRetentionRuleReply reply;
			reply = GetRequestBuilder.this.getProcessor().retention();
			return reply;
		}
	}



	/**
	 * The request id was stored by par(...) in the same call that set the scope.
	 */
	private class PreAuthenticatedRequest
		implements IGetRequestBuilder.PreAuthenticatedRequest
	{
		public IGetPreAuthenticatedRequestReply send()
			throws RetryException, InterruptedException
		{
			final IGetPreAuthenticatedRequestReply reply;
			reply = GetRequestBuilder.this.getProcessor().par();
			return reply;
		}
	}
}
