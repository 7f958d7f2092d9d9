/*
 * Defines the abstract contract that a content repository back end must fulfil. It also supplies
 * shared plumbing: the connection's NameId and details captured at construction, a logger named by
 * package, and paired helpers that open and close a timing log point together with a DMS phase
 * event. Subclasses implement each operation and bracket it between enterRepositoryOperation and
 * an exitRepositoryOperation overload, using the same log point. Many operations receive an
 * ApplicationContext that holds an application's stored settings. A search is compiled by
 * compileSearchExpression and then run by passing its result to executeCompiledSearch.
 */
package oracle.imaging.repository;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.imaging.Application;
import oracle.imaging.AuditEvent;
import oracle.imaging.Connection;
import oracle.imaging.Document;
import oracle.imaging.ImagingException;
import oracle.imaging.NameId;
import oracle.imaging.Search;
import oracle.imaging.SearchArgument;
import oracle.imaging.SecurityMember;
import oracle.imaging.Volume;
import oracle.imaging.common.DMSContainer;
import oracle.imaging.common.DMSOperationRecorder;
import oracle.imaging.common.logging.IpmLogger;
import oracle.imaging.common.logging.TimingLogPoint;
import oracle.imaging.search.data.CompiledSearch;
import oracle.imaging.search.data.PersistedSearch;

/**
 * The means by which the imaging system interacts with a content repository.
 */
public abstract class RepositoryManager
{
    /**
     * getClass() returns the runtime subclass, so the logger is named after the subclass's package
     * rather than this one's. Back ends in different packages therefore log under different names.
     * Field initializers run before the constructor body, so the logger is already set by the time
     * any subclass constructor code runs.
     */
    protected IpmLogger logger =
        IpmLogger.getLogger( getClass().getPackage().getName() );

    // connection specifics
    protected NameId nameId;
    /**
     * Both fields are filled once by the constructor and afterwards only read here. Their getters
     * hand out these same references without copying them. Both fields are protected and not
     * final, so a subclass could reassign them.
     */
    protected Connection.Details connectionDetails;

    /**
     * Requires a non-null connection, because both calls dereference it. The manager keeps no
     * reference to the Connection itself, only the two values read here.
     */
    protected RepositoryManager( Connection connection)
    {
        // store off the items necessary for this object
        nameId = connection.toNameId();
        connectionDetails = connection.getDetails();
    }

    /**
     * Start log point and DMS instrumentation (the reportStart()). A exiting
     * log method must be called after or reportException().  Requires use of
     * exitRepositoryOperation().
     *
     * @param operationName the method name in operation
     * @return the log point to be use while in situ
     * @throws ImagingException
     */
    protected TimingLogPoint enterRepositoryOperation( String operationName)
        throws ImagingException
    {
        // The log point is built from the runtime class and the operation name. The caller must
        // keep it and later pass it to one of the exitRepositoryOperation overloads, because both
        // the logger and the DMS recorder close their timing from that same point. For example,
        // enterRepositoryOperation("createDocument") in a subclass passes that subclass and
        // "createDocument" to logger.entering, and passes the same name to the DMS recorder.
        TimingLogPoint logPoint = logger.entering( getClass(), operationName);
        // The phase event is filed under the imaging repository table of the DMS container. It
        // receives the same log point, which is the only argument that stopPhaseEvent is later
        // given to find it.
        DMSOperationRecorder.startPhaseEvent( logPoint,
             DMSContainer.TABLENAME_IMAGING_REPOSITORY, operationName, false);
        // The returned point must not be shared between operations, since each exit call closes
        // exactly the timing that this point opened.
        return logPoint;
    }

    /**
     * Stops log point and DMS instrumentation (the reportStop()).  No result
     * is expected to be passed to the log.  Requires "entering" with
     * enterRepositoryOperation().
     *
     * @param logPoint the log point in situ
     * @throws ImagingException
     **/
    protected void exitRepositoryOperation( TimingLogPoint logPoint)
        throws ImagingException
    {
        // Undoes the enter steps in reverse order: the DMS phase, which was opened second, is
        // stopped first, and then the logger entry, which was opened first, is closed. Use this
        // overload when there is no result to log.
        DMSOperationRecorder.stopPhaseEvent(logPoint);
        // Closes the point opened by logger.entering. Passing a point from another operation would
        // close the wrong timing.
        logger.exiting( logPoint);
    }

    /**
     * Stops log point and DMS instrumentation (the reportStop()).  Result object
     * is expected to be returned with the response.  Requires "entering" with
     * enterRepositoryOperation().
     *
     * @param logPoint the log point in situ
     * @param result the method's return result
     * @throws ImagingException
     **/
    protected void exitRepositoryOperation( TimingLogPoint logPoint, Object result)
            throws ImagingException
    {
         // Same order as the one-argument overload. The only difference is that the result is
         // handed to logger.exiting along with the point.
         DMSOperationRecorder.stopPhaseEvent(logPoint);
         // The result is passed on as it is; this method neither inspects nor copies it.
         logger.exiting( logPoint, result);
    }

    /*
     * Provide the connection details externally
     * @return the NameId instance with connection name and id
     */
    public NameId getNameId() throws ImagingException
    {
        // Returns the value captured in the constructor. This body never throws the declared
        // ImagingException, though an overriding method may.
        return nameId;
    }


    /*
     * Provide the connection details externally
     * @return the connection details
     */
    public Connection.Details getConnectionDetails() throws ImagingException
    {
        // Returns the same reference that was set at construction, uncopied, so every call returns
        // the identical object unless a subclass reassigns the protected field.
        return connectionDetails;
    }


    /**
     * Whether the repository can be written to (read-only, read-write).
     * @return whether can write to repository (or not)
     * @throws ImagingException
     */
    public abstract boolean isWriteable() throws ImagingException;

    /**
     * Check whether a repository has the capability of supporting imaging. 
     * @return the support state
     * @throws ImagingException
     */
    public abstract boolean supportsImaging() throws ImagingException;
    
    /**
     * List of names to refuse since are already used or expected to be used.
     * 
     * @return a lost of names as String 
     */
    public abstract List<String> getReservedNames();
    
    /**
     * Aquire a repository details.  If requested, then fetch only items
     * specific to IPM, like volumes, retention policies.
     *
     * @param imagingFetch do or do not fetch
     * @return the RepositoryDetail populaed
     * @throws ImagingException
     */
    public abstract RepositoryDetail getRepositoryDetails( boolean imagingFetch)
        throws ImagingException;
    
    /**
     * Generic support for sending an audit event back to the repository.
     *
     * @param auditEvent
     */
    public abstract void fireEvent( AuditEvent auditEvent) throws ImagingException;

    /**
     * Create and persist (so IPM) application information into the repository.
     *
     * @param application the application
     * @return the persisted app context details
     * @throws ImagingException
     */
    public abstract ApplicationContext createApplication( Application application )
            throws ImagingException;

    /**
     * Perform post-application creation tasks, like security policy.
     * Note:  Routine is blind to the intent (create/modify).  This is done
     * to allow common code for modify and create.  Because of this a rollback
     * (on error) will not be able to rollback the security changes.
     *
     * @param createApplicationContext the context created for an application
     * @throws ImagingException creating security policy
     */
    public abstract void postCreateApplication( ApplicationContext createApplicationContext )
            throws ImagingException;

    /**
     * Undo/remove what was done in createApplication().  Used when an error
     * occurs.
     *
     * @param createApplicationContext the context for the application
     * @param imagingException earlier exception to set as chained
     * @return the exception (could be just returned)
     */
    public abstract ImagingException rollbackCreateApplication( ApplicationContext createApplicationContext,
                           ImagingException imagingException)
            throws ImagingException;

    /**
     * Implement changes to an existing application
     * @return the (uopdated) context
     * @throws ImagingException doing work
     */
    public abstract ApplicationContext modifyApplication( ModifyApplicationData modifyApplicationData,
                          ApplicationContext applicationContext )
            throws ImagingException;

    /*
     * Delete an existing application
     *
     * @param applicationContext - the application context
     * @throws ImagingException
     */
    public abstract void deleteApplication(ApplicationContext applicationContext)
           throws ImagingException;
    
    /**
     * Get all the volumes for this connection that are available to the user.
     *
     * @return list of Volume interfaces
     * @throws ImagingException
     */
    public abstract List<Volume> listVolumes() throws ImagingException;

    /**
     * Get default volume for creating a document
     * @return the volume instance
     * @throws ImagingException
     */
    public abstract Volume getDefaultVolume() throws ImagingException;

    /**
     * Get all the retention policies for the connection that are available to
     * the user.
     *
     * @return list of policy id(s)
     * @throws ImagingException
     */
    public abstract List<String> listRetentionPolicies()
            throws ImagingException;

    /**
     * If needed, establish a session with a repository.  If so, the passed
     * securityMember is the "ips_admin" of the repository (UCM).
     *
     * @param locale
     * @param securityMember
     * @param searchables
     */
    public abstract void connect( Locale locale, SecurityMember securityMember,
                         List<SecurityMember> searchables)
             throws ImagingException;

    /**
     * Disconnect the session establish by connect().
     * 
     * @throws ImagingException
     */
    public abstract void disconnect() throws ImagingException;

    /**
     * Get the security to use specifically for getting and setting document
     * content.  So, not need to check for permissions on fields (Document
     * attributes).
     * 
     * @param applicationContext the application setup
     * @return the persmissions to use
     * @throws ImagingException
     */
    public abstract Document.Permissions getDocumentPermissions( ApplicationContext applicationContext)
            throws ImagingException;

    /**
     * Get the security configure for an application.  Returned are the ONLY
     * security policies to check; if not in the security groups returned it
     * does not matter.
     *
     * @param applicationContext the application setup
     * @return the list of groups to check
     * @throws ImagingException
     */
    public abstract List<Application.DocumentSecurity> getDocumentSecurity( ApplicationContext applicationContext)
            throws ImagingException;

    /**
     * Move a document from this repository to the repository managed by the
     * targetRepositoryManager.
     *
     * @param document
     * @param application
     * @param fieldValues
     * @param moveOpt
     * @param sourceApplicationContext
     * @param targetApplicationContext
     * @param targetRepositoryManager
     * @return the new document ID
     * @throws ImagingException
     */
    public abstract String moveDocumentTo( Document document,
                        Application application,
                        List<Document.FieldValue> fieldValues, int moveOpt,
                        ApplicationContext sourceApplicationContext, 
                        ApplicationContext targetApplicationContext, 
                        RepositoryManager targetRepositoryManager)
        throws ImagingException;

    /**
     * Create a new document in the repository.
     *
     * @param content the document content
     * @param createDocumentData the data describing the new document
     * @param applicationContext additional setup data from the application
     * @return the new document ID
     * @throws ImagingException
     */
    public abstract String createDocument(InputStream content,
                                          CreateDocumentData createDocumentData,
                                          ApplicationContext applicationContext)
            throws ImagingException;

    /**
     * Get the document identified by a batch ID (and a batch ID type) for an
     * application.
     * 
     * @param buid the batch ID
     * @param buidSequence the batch ID type (like page sequence or row num)
     * @param application the application with the doc
     * @return the found doc ID, else null
     * @throws ImagingException
     */
    public abstract String getBatchDocument( long buid, long buidSequence,
                                             Application application)
        throws ImagingException;

    /**
     * For the document IDs passed attempt to delete the document from the
     * repository.
     *
     * NOTE:  this method does not do application security checks.
     *
     * @param documentIds array of document Id to be deleted
     * @throws ImagingException
     */
    public abstract void deleteDocuments( String[] documentIds)
        throws ImagingException;
    
    /**
     * Get the documents for the Ids provided; one document instance per ID.
     * The passed set of filed determines which fields are retrieved. Also,
     * the report per document is based off those fields available for the
     * application.
     * 
     * @param documentIds array of document IDs
     * @param versions
     * @param contextsById map of application context to ID
     * @param fields the set of fields to fetch
     * @return a list of document instances, one per ID
     * @throws ImagingException
     */
    public abstract List<Document> getDocuments( String[] documentIds, long[] versions,
                         Map<Long, ApplicationContext> contextsById, EnumSet fields)
            throws ImagingException;

    /**
     * Lock the document if not locked.  If the document is already locked,
     * then does nothing. 
     * 
     * @param documentId the document ID to lock
     * @throws ImagingException
     */
    public abstract void lockDocument( String documentId)
            throws ImagingException;

    /**
     * Unlock a locked file.  Equivalent to release.
     *
     * @param documentId the document ID to unlock
     * @throws ImagingException
     */
    public abstract void unlockDocument( String documentId, boolean isExceptionOption)
            throws ImagingException;

    /**
     * Attach some supporting content (external blob) to the identified doc.
     *
     * @param documentId the document ID
     * @param contentName name
     * @param contentType MIME content-type
     * @param inputStream content
     * @throws ImagingException if an error occurs
     */
    public abstract void setSupportingContent(String documentId,
                          String contentName, String contentType,
                          InputStream inputStream,
                          ApplicationContext applicationContext)
        throws ImagingException;

    /**
     * Get some supporting content (external blob).
     *
     * @param documentId the document ID
     * @param contentName name
     * @return the input stream
     * @throws ImagingException if an error occurs
     */
    public abstract InputStream getSupportingContent( String documentId,
                                                         String contentName)
        throws ImagingException;

    /**
     * Get the names and content types of any supporting content for the
     * document. Return a Map in which the key is the content file name and
     * the value is the content type.
     *
     * @param documentId the document ID
     * @return the content info map 
     * @throws ImagingException
     */
    public abstract Map<String, String> getSupportingContentInformation( String documentId)
        throws ImagingException;
    
    /**
     * Do the actual work of retrieving the annotations for a specific version
     * for a document.
     *
     * @param documentId
     * @param version
     * @param applicationContext
     * @return the annotations (or null)
     * @throws ImagingException
     */
    public abstract InputStream getAnnotations( String documentId, long version,
            ApplicationContext applicationContext )
            throws ImagingException;

    /**
     * Do the actual work of setting the annotations for a specific version
     * for a document.
     *
     * @param documentId
     * @param annotations
     * @param applicationContext
     * @param isUseCheckout
     * @throws ImagingException
     */
    public abstract void setAnnotations( String documentId,
                        InputStream annotations,
                        ApplicationContext  applicationContext,
                        boolean isUseCheckout)
            throws ImagingException;

    /**
     *
     * @param documentId
     * @param annotations
     * @param applicationContext
     * @param checkOutRequired
     * @param page
     * @throws ImagingException
     */
    public abstract void setAnnotations( String documentId,
                        InputStream annotations,
                        ApplicationContext  applicationContext,
                        boolean checkOutRequired, int page)
            throws ImagingException;

    /**
     * Get content stream for the TIFF_WITHOUT_ANNOTATIONS fetch type.  Taking
     * what is in the repository.
     *
     * @param documentId the document ID
     * @param version
     * @return the input stream
     * @throws ImagingException
     */
    public abstract InputStream retrieveRawDocument( String documentId,
                                             long version)
            throws ImagingException;

    /**
     * Access to enter information into the repositories history/audit trails.
     *
     * @param information plain text
     * @throws ImagingException
     */
    public abstract void makeRetrievalAuditEntry( String information)
            throws ImagingException;

    /**
     * Access to enter information into the repositories workflow audit trails.
     *
     * @param information plain text
     * @throws ImagingException
     */
    public abstract void makeWorkflowAuditEntry( String information)
         throws ImagingException;
    
    /**
     * Do the actual work of updating a document in the repository.
     *
     * @param documentId the document ID of the document
     * @param content the document content
     * @param updateDocumentData
     * @param applicationContext
     * @throws ImagingException
     */
    public abstract String updateDocument( String documentId,
                            InputStream content,
                            UpdateDocumentData updateDocumentData,
                            ApplicationContext applicationContext)
            throws ImagingException;

    /**
     * Determine whether the status for the document has changed. 
     *
     * @param documentId the document ID of the document
     * @param status status to check for
     * @return the status
     * @throws ImagingException
     */
    public abstract boolean hasStatusChanged( String documentId, String status)
            throws ImagingException;

    /**
     * Retrieve a list of IPM application available for the given user.
     *
     * @param userName either a distinguished name or unqualified user id
     * @param roleClassifierGuid the IPM role GUID
     * @param systemGuid value to add to the query
     * @return a list of name and ids for application available
     * @throws ImagingException
     */
    public abstract List<NameId> listApplicationsForUser( String systemGuid,
                                              String userName,
                                              String roleClassifierGuid)
            throws ImagingException;

    /**
     * Basic list of applications available for a repository.  Does not check
     * security restrictions.
     *
     * @return a list of name and ids for application available
     * @throws ImagingException
     */
    public abstract List<NameId> listApplications( )
            throws ImagingException;
    


    /**
     * Process any possible search criteria which must be applied back to
     * repository.
     *
     * @param search the persisted search
     * @param searchArguments the search criteria
     * @param application the application searched
     * @param searchExpression the possible search expression
     * @return the compiled search
     * @throws ImagingException
     */
    public abstract CompiledSearch compileSearchExpression( PersistedSearch search,
                                    List<SearchArgument> searchArguments,
                                    Application application,
                                    Search.ApplicationExpression searchExpression)
            throws ImagingException;
    
    /**
     * Execute a search previously compiled by compileSearchExpression().
     *
     * @param compiledSearch the compiled search
     * @return the result set
     * @throws ImagingException
     */
    public abstract Search.ResultSet executeCompiledSearch( CompiledSearch compiledSearch)
            throws ImagingException;

    /**
     * Acquire applications context details for an applciation.
     * 
     * @param applicationId the application id
     * @param application the application
     * @return the context details
     * @throws ImagingException
     */
    public abstract ApplicationContext getApplicationContext( long applicationId,
              Application application)
            throws ImagingException;

    /**
     * Method used to put Guid in DMS metrics container.
     * @param systemGuidList the system GUIDs
     * @throws ImagingException
     */
    public abstract void setSystemGuidForApplications(List<String> systemGuidList)
            throws ImagingException;
    
    /**
     * Retrieve a tiff rendition for the doc id passed.
     * 
     * @param documentId the doc to get
     * @return the tiff stream
     * @throws ImagingException
     */
    public abstract InputStream retrieveTiffRendition( String documentId)
            throws ImagingException;

    /**
     * Takes a GetSearchApplicationItemData and the application's ApplicationContext and returns a
     * PersistedSearch.RepositoryApplicationItem; the only checked failure it declares is
     * ImagingException. As with the other abstract operations, an implementation is expected to
     * open one log point with enterRepositoryOperation and close that same point with
     * exitRepositoryOperation.
     */
    public abstract PersistedSearch.RepositoryApplicationItem getSearchApplicationItem(
            GetSearchApplicationItemData getSearchApplicationItemData,
            ApplicationContext applicationContext)
            throws ImagingException;

    /**
     * Fetch the details of the repository connection.
     *
     * @return the connection details by name
     */
    public abstract Map<String, Object> fetchRespositoryConnectionDetails() throws ImagingException; 
    
    /**
     * Get the document did for the specified document ID and version.
     * @param docId
     * @param version
     * @return string docDid value
     * @throws ImagingException
     */
    public abstract String getDocumentDidByVersion( String docId, long version)
    throws ImagingException;
}
