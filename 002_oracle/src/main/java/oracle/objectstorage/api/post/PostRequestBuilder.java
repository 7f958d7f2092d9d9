/*
 * Builds one POST request through a chain of inner step objects, each returned by the call before
 * it, which all write into the enclosing builder's shared state: retry strategy, timeouts,
 * headers, query parameters, namespace, scope, names and body. The chain runs root, then retry,
 * connect, read, header or param, namespace or workrequest, bucket, an operation step, data and
 * finally send. Each early step class extends the next one, so optional steps can be skipped. A
 * data call stores the body that getContent returns, and send asks the processor registered in
 * root for the reply of the chosen operation.
 */
package oracle.objectstorage.api.post;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.Scope;
import oracle.objectstorage.api.request.builder.AbstractRequestBuilder;
import oracle.objectstorage.api.request.processor.IContent;
import oracle.objectstorage.api.request.processor.ReaderContent;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;

public class PostRequestBuilder
								extends
								AbstractRequestBuilder<IPostRequestBuilder, IPostRequestProcessor>
								implements IPostRequestBuilder {
	/**
	 * Request body; stays null until some data call, and every data call replaces whatever was
	 * stored before, so only the last body reaches getContent.
	 */
	private IContent content = null;
	
	public PostRequestBuilder(IRequestBuilder that) {
		// Fixes the HTTP method to POST for everything built here; the base class decides what is
		// taken from that.
		super(that, Method.post);
	}

	@Override
	protected IContent getContent() {
		return content ;
	}
	
	@Override
	public PostRequestBuilder.RetryStrategy root(ISession session, IPostRequestProcessor processor) {
		// Registers the session and processor before any step is handed out; every send below
		// obtains its reply from getProcessor, which reads what is registered here.
		createContext(session, processor);
		
		return new RetryStrategy();
	}
	
	/**
	 * Extends ConnectTimeout, which extends ReadTimeout and so on down to Namespace, so the
	 * returned step also offers every later optional call; for example root(s, p).header(h) works
	 * without calling retry, connect or read.
	 */
	private class RetryStrategy extends ConnectTimeout implements
			IPostRequestBuilder.RetryStrategy {

		@Override
		public ConnectTimeout retry(IRetryStrategy retryStrategy) {
			PostRequestBuilder.this.setRetryStrategy(retryStrategy);
			return new ConnectTimeout();
		}

	}
	
	private class ConnectTimeout extends ReadTimeout implements
			IPostRequestBuilder.ConnectTimeout {

		@Override
		public ReadTimeout connect(long timeout, TimeUnit units) {
			// Timeouts are kept in milliseconds whatever unit is passed, e.g. connect(5,
			// TimeUnit.SECONDS) stores 5000; TimeUnit.toMillis saturates to Long.MAX_VALUE instead
			// of overflowing.
			PostRequestBuilder.this.setConnectTimeout( units.toMillis(timeout));
			return new ReadTimeout();
		}

	}
	
	private class ReadTimeout extends Header implements
			IPostRequestBuilder.ReadTimeout {

		@Override
		public Header read(long timeout, TimeUnit units) {
			// Same conversion as the connect timeout, e.g. read(250, TimeUnit.MILLISECONDS) stores
			// 250 unchanged.
			PostRequestBuilder.this.setReadTimeout( units.toMillis(timeout));
			return new Header();
		}

	}
	
	private class Header extends QueryParam implements
			IPostRequestBuilder.Header {

		@Override
		public Header header(Iterable<Map.Entry<String, String>> headerProvider) {
			// Returns this rather than a new step so header can be called repeatedly, each call
			// adding a further batch of entries.
			PostRequestBuilder.this.addHeaders(headerProvider);
			
			return this;
		}

	}

	private class QueryParam extends Namespace implements
			IPostRequestBuilder.QueryParam {

		@Override
		public QueryParam param(
				Iterable<? extends Map.Entry<?, ?>> paramProvider) {

			// Like header, returns this so several parameter batches can be added before choosing
			// a namespace or work request.
			PostRequestBuilder.this.getQueryParams().put( paramProvider);

			return this;
		}
		
		@Override
		public Namespace namespace( String namespaceName) {
			// The returned Namespace no longer extends QueryParam, so header and param are out of
			// reach once a namespace is chosen.
			PostRequestBuilder.this.setNamespaceName( namespaceName);

			return new Namespace();
		}
		
		@Override
		public WorkRequest workrequest( String workRequestId) {
			// Sets the scope to workrequests; the WorkRequest step declares no methods here, so
			// this branch offers no data or send.
			PostRequestBuilder.this.setScope(Scope.workrequests);
			PostRequestBuilder.this.setWorkRequestId( workRequestId);

			return new WorkRequest();
		}

	}

	private class Namespace implements IPostRequestBuilder.Namespace {

		@Override
		public Bucket bucket( String bucketName) {
			// Every Bucket method below overwrites the scope again, so the last scope set before
			// data is the one the processor sees.
			PostRequestBuilder.this.setScope(Scope.bucket);
			PostRequestBuilder.this.setBucketName( bucketName);

			return new Bucket();
		}

		@Override
		public IPostRequestBuilder.Bucket bucket() {
			// Sets only the scope and leaves any bucket name set earlier unchanged.
			PostRequestBuilder.this.setScope(Scope.bucket);

			return new Bucket();
		}
	}

	/**
	 * Provides a way to group operations related to workRequests.
	 */
	private class WorkRequest implements IPostRequestBuilder.WorkRequest {
	}

	private class Bucket implements IPostRequestBuilder.Bucket {

		@Override
		public Object object( String objectName) {
			PostRequestBuilder.this.setScope(Scope.object);
			return new Object();
		}
		
		@Override
		public IPostRequestBuilder.CopyObject copyObject() {
			PostRequestBuilder.this.setScope(Scope.object_copy);
			return new CopyObject();
		}
		
		@Override
		public IPostRequestBuilder.RenameObject renameObject() {
			PostRequestBuilder.this.setScope(Scope.object_rename);
			return new RenameObject();
		}
		
		@Override
		public IPostRequestBuilder.RestoreObjects restoreObjects() {
			PostRequestBuilder.this.setScope(Scope.object_restore);
			return new RestoreObjects();
		}
		
		@Override
		public IPostRequestBuilder.UpdateObjectStorageTier updateObjectStorageTier() {
			PostRequestBuilder.this.setScope(Scope.object_update_storage_tier);
			return new UpdateObjectStorageTier();
		}
		
		@Override
		public IPostRequestBuilder.ReencryptBucket reencryptBucket() {
			PostRequestBuilder.this.setScope(Scope.bucket_reencrypt);
			return new ReencryptBucket();
		}
		
		@Override
		public IPostRequestBuilder.MakeWritableBucket makeWritable() {
			PostRequestBuilder.this.setScope(Scope.bucket_makewritable);
			return new MakeWritableBucket();
		}
		
		@Override
		public IPostRequestBuilder.CreateMultipart multipart() {
			// The overload without a name leads to creating a multipart upload, while the named
			// one below leads to committing one.
			PostRequestBuilder.this.setScope(Scope.multipart);
			return new CreateMultipart();
		}
		
		@Override
		public IPostRequestBuilder.CommitMultipart multipart( String objectName) {
			PostRequestBuilder.this.setScope(Scope.multipart);
			
			// Records the object name used by the commit step and its uploadId query parameter.
			PostRequestBuilder.this.setMultipartObjectName( objectName);			
			return new CommitMultipart();
		}
		
		@Override
		public LifecyclePolicy lifecycle() {
			PostRequestBuilder.this.setScope(Scope.lifecycle);
			return new LifecyclePolicy();
		}
		
		@Override
		public PreAuthenticatedRequest par() {
			PostRequestBuilder.this.setScope(Scope.par);
			return new PreAuthenticatedRequest();
		}
		
		@Override
		public PreAuthenticatedRequest par(String parId) {
			PostRequestBuilder.this.setScope(Scope.par);
			PostRequestBuilder.this.setPreAuthenticatedRequestId( parId);
			return new PreAuthenticatedRequest();
		}
		
		@Override
		public ReplicationPolicyData replication() {
			PostRequestBuilder.this.setScope(Scope.replication);
			
			return new ReplicationPolicyData();
		}
		
		@Override
		public ReplicationPolicy replication(String policyId) {
			PostRequestBuilder.this.setScope(Scope.replication);
			
			return new ReplicationPolicy();
		}
		
		@Override
		public RetentionRuleData retention() {
			PostRequestBuilder.this.setScope(Scope.retention);
			
			return new RetentionRuleData();
		}

		@Override
		public RetentionRule retention(String ruleId) {
			PostRequestBuilder.this.setScope(Scope.retention);
			return new RetentionRule();
		}
		
		@Override
		public BucketDataRequestExecutor data( String data) {
			// Wraps the string so both overloads share the Reader path and store the body the same
			// way.
			return data(new StringReader( data));
		}

		@Override
		public BucketDataRequestExecutor data( Reader data) {
			// Stores the body as UTF-8 reader content on the enclosing builder, not on this step,
			// so it stays visible to getContent when send runs.
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new BucketDataRequestExecutor() {

				@Override
				public IPostBucketReply send() throws RetryException,
						InterruptedException {
					// The processor method is fixed by the step, bucket here; the scope and names
					// must already be set by the earlier calls on the same builder.
					return getProcessor().bucket();
				}
			};
		}
	}

	private class Object implements IPostRequestBuilder.Object {
	}

	/**
	 * Reached only through Bucket.copyObject, which set the scope to object_copy before this step
	 * was created.
	 */
	private class CopyObject implements
			IPostRequestBuilder.CopyObject {

		@Override
		public CopyObjectDataRequestExecutor data( String data) {
			return data(new StringReader( data));
		}

		@Override
		public CopyObjectDataRequestExecutor data( Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new CopyObjectDataRequestExecutor() {

				@Override
				public IPostCopyObjectReply send() throws RetryException,
						InterruptedException {
					// Uses the copy scope and the body stored by data to obtain the copy reply.
					return getProcessor().copyObject();
				}
				
			};
		}
		
	}
	
	/**
	 * Reached through Bucket.renameObject with the scope set to object_rename.
	 */
	private class RenameObject implements
			IPostRequestBuilder.RenameObject {

		@Override
		public RenameObjectDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public RenameObjectDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new RenameObjectDataRequestExecutor() {

				@Override
				public IPostRenameObjectReply send() throws RetryException,
						InterruptedException {
					return getProcessor().renameObject();
				}
				
			};
		}
		
	}
	
	/**
	 * Reached through Bucket.restoreObjects with the scope set to object_restore.
	 */
	private class RestoreObjects implements
			IPostRequestBuilder.RestoreObjects {

		@Override
		public RestoreObjectsDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public RestoreObjectsDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new RestoreObjectsDataRequestExecutor() {

				@Override
				public IPostRestoreObjectsReply send() throws RetryException,
						InterruptedException {
					return getProcessor().restoreObjects();
				}
				
			};
		}
		
	}
	
	/**
	 * Reached through Bucket.updateObjectStorageTier with the scope set to
	 * object_update_storage_tier.
	 */
	private class UpdateObjectStorageTier implements
			IPostRequestBuilder.UpdateObjectStorageTier {

		@Override
		public UpdateObjectStorageTierDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public UpdateObjectStorageTierDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new UpdateObjectStorageTierDataRequestExecutor() {

				@Override
				public IPostUpdateObjectStorageTierReply send() throws RetryException,
						InterruptedException {
					return getProcessor().updateObjectStorageTier();
				}
				
			};
		}
		
	}
	
	/**
	 * Reached through Bucket.reencryptBucket with the scope set to bucket_reencrypt.
	 */
	private class ReencryptBucket implements
			IPostRequestBuilder.ReencryptBucket {

		@Override
		public ReencryptBucketDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public ReencryptBucketDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new ReencryptBucketDataRequestExecutor() {

				@Override
				public IPostReencryptBucketReply send() throws RetryException,
						InterruptedException {
					return getProcessor().reencryptBucket();
				}
				
			};
		}
		
	}
	
	/**
	 * Reached through Bucket.makeWritable with the scope set to bucket_makewritable.
	 */
	private class MakeWritableBucket implements
			IPostRequestBuilder.MakeWritableBucket {

		@Override
		public MakeWritableBucketDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public MakeWritableBucketDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new MakeWritableBucketDataRequestExecutor() {

				@Override
				public IPostMakeWritableBucketReply send() throws RetryException,
						InterruptedException {
					return getProcessor().makeWritable();
				}
				
			};
		}
		
	}
	
	/**
	 * Reached through the unnamed Bucket.multipart, so no multipart object name is recorded on
	 * this path.
	 */
	private class CreateMultipart implements
			IPostRequestBuilder.CreateMultipart {

		@Override
		public CreateMultipartDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public CreateMultipartDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new CreateMultipartDataRequestExecutor() {

				@Override
				public IPostCreateMultipartReply send() throws RetryException,
						InterruptedException {
					return getProcessor().createMultipart();
				}
				
			};
		}
		
	}
	
	private class CommitMultipart implements IPostRequestBuilder.CommitMultipart {

		@Override
		public CommitMultipartData uploadId( String uploadId) {
			// The fully qualified name is needed because the inner class QueryParam shadows the
			// imported-package enum of the same name; the upload id becomes a query parameter next
			// to any added earlier.
			PostRequestBuilder.this.getQueryParams().put(
					oracle.objectstorage.api.queryparam.QueryParam.uploadId.provide(uploadId));
			
			return new CommitMultipartData() {

				@Override
				public CommitMultipartDataRequestExecutor data(String data) {
					// Calls the Reader overload of this same anonymous step, not one of the outer
					// classes.
					return data(new StringReader( data));
				}

				@Override
				public CommitMultipartDataRequestExecutor data(Reader data) {
					PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

					return new CommitMultipartDataRequestExecutor() {

						@Override
						public IPostCommitMultipartReply send() throws RetryException,
								InterruptedException {
							// Relies on three earlier calls on the same builder: multipart scope
							// and object name from multipart(objectName), the uploadId parameter
							// and the body from data.
							return getProcessor().commitMultipart();
						}
						
					};
				}
				
			};
		}
		
	}

	/**
	 * Declares no methods, so the lifecycle branch ends here without a data or send call.
	 */
	private class LifecyclePolicy implements
			IPostRequestBuilder.LifecyclePolicy {
	}
	
	private class ReplicationPolicy implements IPostRequestBuilder.ReplicationPolicy {}
	
	/**
	 * Reached through replication() without an id; only this variant accepts a body and sends.
	 */
	private class ReplicationPolicyData implements IPostRequestBuilder.ReplicationPolicyData {

		@Override
		public ReplicationPolicyDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public ReplicationPolicyDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new ReplicationPolicyDataRequestExecutor() {

				@Override
				public IPostReplicationPolicyReply send() throws RetryException,
						InterruptedException {
					// Sends with the replication scope and the stored body.
					return getProcessor().replication();
				}				
			};
		}
	}
	
	private class RetentionRule implements IPostRequestBuilder.RetentionRule {}
	
	/**
	 * Reached through retention() without a rule id; only this variant accepts a body and sends,
	 * while RetentionRule declares no methods.
	 */
	private class RetentionRuleData implements IPostRequestBuilder.RetentionRuleData {

		@Override
		public RetentionRuleDataRequestExecutor data(String data) {
			return data(new StringReader( data));
		}

		@Override
		public RetentionRuleDataRequestExecutor data(Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new RetentionRuleDataRequestExecutor() {

				@Override
				public IPostRetentionRuleReply send() throws RetryException,
						InterruptedException {
					return getProcessor().retention();
				}				
			};
		}
		
	}
	
	/**
	 * Both par overloads return this step with the scope set to par, so either path can send a
	 * body.
	 */
	private class PreAuthenticatedRequest implements
			IPostRequestBuilder.PreAuthenticatedRequest {

		@Override
		public PreAuthenticatedRequestDataRequestExecutor data(String data) {
			return data( new StringReader( data));
		}
		
		@Override
		public PreAuthenticatedRequestDataRequestExecutor data( Reader data) {
			PostRequestBuilder.this.content = new ReaderContent( data, StandardCharsets.UTF_8, DEFAULT_CHAR_ENCODER_BUFFER_SIZE);

			return new PreAuthenticatedRequestDataRequestExecutor() {

				@Override
				public IPostPreAuthenticatedRequestReply send()
						throws RetryException, InterruptedException {
					return getProcessor().par();
				}
				
			};
		}
	}	
}
