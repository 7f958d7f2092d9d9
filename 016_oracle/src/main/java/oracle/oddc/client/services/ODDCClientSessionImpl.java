/*
 * Turns each capture operation into one HTTP call on a single JAX-RS client whose base target is
 * the service location plus "oddcClient"; each method adds its own endpoint path and query
 * parameters. The constructor builds that client and registers two filters that share the
 * cookieList field: the request filter sends the collected cookies and a DC-Check header, and the
 * response filter stores new Set-Cookie values and notifies ClientSessionListeners. login replaces
 * the base target and posts credentials to j_security_check, so the cookies from that reply are
 * sent on later calls. XML bodies are wrapped through ObjectFactory, and failures are rethrown as
 * BatchLockException on status 405, PickListDriverException on 417 where the method checks for it,
 * and CaptureException otherwise.
 */
package oracle.oddc.client.services;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBElement;

import oracle.oddc.session.BatchEntity;
import oracle.oddc.session.BatchItemEntity;
import oracle.oddc.session.BatchLockEntity;
import oracle.oddc.session.BatchSearchConfiguration;
import oracle.oddc.session.CaptureWorkspaceEntity;
import oracle.oddc.session.DbReturnFieldEntity;
import oracle.oddc.session.DbSearchEntity;
import oracle.oddc.session.DbSearchFieldEntity;
import oracle.oddc.session.DbSearchResults;
import oracle.oddc.session.DocumentAttachmentTypeEntity;
import oracle.oddc.session.DocumentDataWrapper;
import oracle.oddc.session.DocumentEntity;
import oracle.oddc.session.DocumentPageEntity;
import oracle.oddc.session.DocumentTypeEntity;
import oracle.oddc.session.ExtensionProfileEntityDTO;
import oracle.oddc.session.IndexDefinitionEntity;
import oracle.oddc.session.ObjectFactory;
import oracle.oddc.session.PickListEntity;
import oracle.oddc.session.PickListItemEntity;
import oracle.oddc.session.PickListLinkEntity;
import oracle.oddc.session.PickListLinkProfileEntity;
import oracle.oddc.session.PickListSourceEntity;
import oracle.oddc.session.Profile;
import oracle.oddc.session.SessionInfo;
import oracle.oddc.session.StringListWrapper;
import oracle.rmc.RMCApplicationContext;

/**
 * This class implements the interface to the REST data capture service.  This includes communications with the
 * servlet
 *@see ODDCClientSession
 *
 */
public class ODDCClientSessionImpl implements ODDCClientSession {

    /**
     * 404 response code coming back from the capture backend indicates a general capture error
     */
    private static final int scCaptureException = 404;

    /**
     * 405 response code coming back from the capture backend indicates that an issue has occurred  with an attempt to
     * lock a batch
     */
    private static final int scBatchLockException = 405;

    /**
     * Capture backend responds with this response code when a pick list driver error occurs.
     */
    private static final int scPickListDriverException = 417;

    /**
     * Wraps entities in JAXBElement instances so they can be sent as XML bodies, and also creates
     * the nested wrapper objects used by the list-carrying requests.
     */
    private ObjectFactory factory;
    
    /**
     * The one client used for every request, including login's form post, so the filters
     * registered in the constructor apply to all traffic from this session.
     */
    private Client client;

    /**
     * Base target that every operation extends with resource.path(...); it is set in the
     * constructor and set again by login.
     */
    private WebTarget resource;

    /**
     * Cookies as "name=value" strings in the order they were first seen. The request filter reads
     * this list, the response filter appends to it, and clearCookies replaces it. The filters read
     * the field on each call rather than a captured copy, so a replaced list takes effect on the
     * next request.
     */
    private List<String> cookieList;
    /**
     * Kept so that login can rebuild the base target and the j_security_check target from the same
     * location.
     */
    private URL serviceLocation;
    
    /**
     * Holds the registered ClientSessionListener instances; fireserviceRequestEvent reads it after
     * every response.
     */
    private EventListenerList listenerList; 

    // list of request methods to ignore for the REST CSRF prevention 
    private static final Set<String> METHODS_TO_IGNORE;
    /**
     * Runs once when the class loads, before any instance can register the request filter that
     * reads METHODS_TO_IGNORE.
     */
    static
    {
        // Requests using these methods get no DC-Check header; every other method, such as POST,
        // PUT and DELETE, gets one.
        HashSet<String> mti = new HashSet<String>();
        mti.add("GET"); 
        mti.add("OPTIONS"); 
        mti.add("HEAD"); 
        // Wrapped as unmodifiable, so the set of exempt methods cannot change at run time.
        METHODS_TO_IGNORE = Collections.unmodifiableSet(mti);
    } 

    /**
     * Header used for the REST CSFR prevention filter 
     */
    private static final String HEADER_NAME = "DC-Check"; 
    
    /**
     * Creates a client session for the capture service at the given location, starting with the given cookies.
     */
    public ODDCClientSessionImpl(URL serviceLocation, List<String> sessionCookieList) {
        // The superclass is Object, so this call does nothing beyond the implicit one.
        super();
        // The application context may be absent; the null check below then falls through to a
        // client with default settings.
        RMCApplicationContext rmcCTX = RMCApplicationContext.getRmcApplicationContext();
        
        //set up service location and cookie store from parameters
        this.serviceLocation = serviceLocation;
      	// Created before the filters are registered, because the response filter fires events
      	// through this list.
      	listenerList = new EventListenerList();
        // A single factory serves every request from this session.
        factory = new ObjectFactory();
 

        //Initialize client
        if (rmcCTX != null && rmcCTX.getServerURL() != null && rmcCTX.getServerURL().toLowerCase().contains("https:")) {
        	// When the context's server URL contains "https:" in any case, the new client reuses
        	// the context client's hostname verifier and SSL context, so both clients apply the
        	// same TLS checks.
        	client = ClientBuilder.newBuilder()
        	          .hostnameVerifier(rmcCTX.getClient().getHostnameVerifier())
        	          .sslContext(rmcCTX.getClient().getSslContext())
        	          .build();
        }else {
        	// Used when there is no context, no server URL, or a URL without "https:"; the client
        	// then has default TLS settings.
        	client = ClientBuilder.newClient();
        }
	
        // The caller's list is copied into a list this session owns, because the response filter
        // appends to cookieList; a null or empty argument leaves the list empty.
        cookieList = new ArrayList<String>();
		// The size check only skips the loop; an empty list would add nothing anyway.
		if (sessionCookieList != null && sessionCookieList.size() > 0) {
			// Cookies keep the caller's order, and that order is the order in which they are later
			// sent.
			for (String cookie : sessionCookieList) {
				cookieList.add(cookie);
			}
        }
	        
        
        // Runs before every request sent by this client. It adds the Cookie header and the
        // DC-Check header.
        client.register(new ClientRequestFilter(){

			// The parameter name is used as it stands; it is the request context being filtered.
			@Override
			public void filter(ClientRequestContext requestContext) throws IOException {
				// When no cookies have been collected, no Cookie header is added and any header
				// already on the request stays as it is.
				if (!cookieList.isEmpty()) {
			        // The cookies are joined with "; " between them. For the list ["A=1", "B=2"],
			        // the first pass sees an empty string and appends "A=1"; the second adds "; "
			        // and then "B=2", giving "A=1; B=2".
			        String cookieString="";
			        for (String thisCookie:cookieList) {
			            if (!cookieString.isEmpty()) cookieString+="; ";
			            cookieString+=thisCookie;
			        }
			        // putSingle replaces any Cookie header already on the request, so the header
			        // always matches cookieList exactly.
			        requestContext.getHeaders().putSingle("Cookie", cookieString);
				}
				
				//REST CSRF prevention
				if ((!METHODS_TO_IGNORE.contains(requestContext.getMethod()) && (!requestContext.getHeaders().containsKey(HEADER_NAME)))){
					// The header is only added when the method is not GET, OPTIONS or HEAD and the
					// request does not already carry DC-Check, so a value set by a caller is kept.
					// The value sent is the literal "token".
					requestContext.getHeaders().add(HEADER_NAME, "token");
				}				
			}
        	
        });
        // Runs after every response to a request sent by this client, including login's
        // j_security_check post. It records cookies and then notifies listeners.
        client.register(new ClientResponseFilter(){
        	
        	// This filter has no @Override annotation, but it still implements
        	// ClientResponseFilter.filter.
        	public void filter(ClientRequestContext reqCtx, ClientResponseContext resCtx) throws IOException {
                // The null check guards the loop below; when the map is null, nothing is stored
                // but listeners are still notified.
                if (resCtx.getCookies()!=null){
                    // Each Set-Cookie from the reply is reduced to its name and value; attributes
                    // such as path or expiry are dropped.
                    for (Map.Entry<String, NewCookie> entry:resCtx.getCookies().entrySet()){
                    	NewCookie newCookie = entry.getValue();
                        // For a cookie named "S" with value "x", the stored string is "S=x".
                        String cookieString =newCookie.getName()+ "="+ newCookie.getValue();
                        // Duplicates are judged on the whole "name=value" string. If the same
                        // value comes again it is skipped, and a changed value for the same name
                        // replaces the old entry in its place.
                        if (!cookieList.contains(cookieString)){  
                            String prefix = newCookie.getName() + "=";
                            boolean replaced = false;
                            for (int i = 0; i < cookieList.size() && !replaced; i++) {
                                if (cookieList.get(i).startsWith(prefix)) {
                                    cookieList.set(i, cookieString);
                                    replaced = true;
                                }
                            }
                            if (!replaced) cookieList.add(cookieString);
                        }
                    }
                }
                // Listeners are told about every response, whatever its status, and this happens
                // before the calling method sees the result or the error.
                fireserviceRequestEvent();
            }
        });
        // This Jersey property turns off automatic feature discovery, so only the providers
        // registered on this client take part.
        client.property("jersey.config.disableAutoDiscovery", true);
        
        // The location's string form gets "/oddcClient" appended directly, with no check for a
        // trailing slash; login performs that check when it rebuilds the target.
        String url = serviceLocation+"/oddcClient";
        // All operation methods build their requests from this target until login replaces it.
        resource = client.target(url);
    }
    
	/**
	 * Listeners are notified by fireserviceRequestEvent once per HTTP response.
	 */
	@Override
    public void addClientSessionListener(ClientSessionListener listener){
    	// Adding the same listener twice stores two entries, so that listener is then notified
    	// twice per response.
    	listenerList.add(ClientSessionListener.class, listener);
    }

	/**
	 * Removes one matching entry; removing a listener that was never added has no effect.
	 */
	@Override
    public void removeClientSessionListener(ClientSessionListener listener){
    	// Only the entry registered under ClientSessionListener.class is matched.
    	listenerList.remove(ClientSessionListener.class, listener);
    }
    
    /**
     * Called only from the response filter. It runs on whichever thread completed the request.
     */
    private void fireserviceRequestEvent(){
    	// EventListenerList returns a flat array of (class, listener) pairs, so the class is at
    	// even indices and the listener follows it.
    	Object[] listeners = listenerList.getListenerList();
    	// The loop walks the pairs from the end, so the most recently added listener is told
    	// first. With two listeners the array has length 4, so i starts at 2 (second listener) and
    	// then takes 0 (first listener).
    	for (int i = listeners.length-2; i>=0; i-=2) { 
    		// Only entries registered under ClientSessionListener.class are cast and called.
    		if (listeners[i]==ClientSessionListener.class) {
    			((ClientSessionListener)listeners[i+1]).serviceRequest();
    		}
    	}  	
    }
    
	/**
	 * Every operation builds its request through this single helper; it sets no Accept type, so
	 * the response type comes from the readers for the class or GenericType asked for.
	 */
	private Invocation.Builder getBuilder(WebTarget wr ) {
		
		// The builder carries only the target's URI and query parameters; the filters add cookies
		// and DC-Check when the request is sent.
		return wr.request();
	}
	
	/**
	 * Builds the BatchLockException thrown by the methods that treat status 405 specially.
	 */
	private BatchLockException buildBatchLockException( WebApplicationException wae ) {
		BatchLockException ble = null;
		
		// The client supplies the response when it raises the exception for an error status; the
		// null check covers exceptions made without one.
		Response response =  wae.getResponse();

		if ( response != null ) {
			try {
				// The body can be read only once, so this is the single read of the server's error
				// text.
				String entityResponse = response.readEntity(String.class);
				// A non-empty body becomes the message and the original exception becomes the
				// cause. For example, a 405 reply with body "locked" gives a BatchLockException
				// with message "locked" that wraps wae.
				if (( entityResponse != null ) && ( !entityResponse.isEmpty() ))
					ble = new BatchLockException ( entityResponse, wae );

			}catch( Throwable t ) {
				// Any failure while reading the body is dropped, and the code falls back to the
				// exception's own message below.
				ble = null;
			}
		}
		// There was no response in the wae so instead use the message
		// from it in the new exception.
		if ( ble == null ) {
			// The fallback keeps only wae's message and passes no cause.
			ble = new BatchLockException ( wae.getMessage() );

		}
		
		// Never null: either the body-based or the message-based exception is returned.
		return ble;
	}
	
	/**
	 * Same steps as buildBatchLockException, but the result is a CaptureException; it serves every
	 * status not handled elsewhere.
	 */
	private CaptureException buildCaptureException ( WebApplicationException wae ) {
	    CaptureException cex = null;
	    
	    Response response =  wae.getResponse();

		if ( response != null ) {
			try {
				// Single read of the error body; an empty or unreadable body falls through to
				// wae's message.
				String entityResponse = response.readEntity(String.class);
				if (( entityResponse != null ) && ( !entityResponse.isEmpty() ))
					cex = new CaptureException ( entityResponse, wae );

			}catch( Throwable t ) {
				// A read failure is ignored, so the fallback below always produces an exception to
				// throw.
				cex = null;
			}
		}
		// There was no response in the wae so instead use the message
		// from it in the new exception.
		if ( cex == null )
			cex = new CaptureException ( wae.getMessage() );
		
	    // The caller throws whatever this returns; the result is never null.
	    return cex;
	}
	
	/**
	 * Same steps again, producing PickListDriverException; it is used only by the two pick list
	 * loaders that check for status 417.
	 */
	private  PickListDriverException buildPickListDriverException ( WebApplicationException wae ) {
		 PickListDriverException ex = null;
		    
		    Response response =  wae.getResponse();

			if ( response != null ) {
				try {
					// The driver error text the server sends in the body becomes the exception
					// message when it is present.
					String entityResponse = response.readEntity(String.class);
					if (( entityResponse != null ) && ( !entityResponse.isEmpty() ))
						ex = new PickListDriverException ( entityResponse, wae );

				}catch( Throwable t ) {
					// A failed read falls back to wae's message without a cause.
					ex = null;
				}
			}
			// There was no response in the wae so instead use the message
			// from it in the new exception.
			if ( ex == null )
				ex = new PickListDriverException ( wae.getMessage() );
			
		    // The result is never null; the caller throws it directly.
		    return ex;
	}
	
	/**
     * Create a new batch.
     *
     * @param workstationID required
     * @param profileID profile id of the capture profile to use for creation
     * @param workspaceID workspace ID
     * @param batchName name of the new batch to create
     *
     * @return the batch lock entity of the newly created batch.
     *
     * @throws BatchLockException if the backend reports a batch lock error
     * @throws CaptureException any other error that occurs
     */
    @Override
    public BatchLockEntity createBatch(String workstationID, String profileID, String workspaceID, String batchName)
    throws BatchLockException, CaptureException {
    	// Stays null only if the call throws, and then this value is never returned.
    	BatchLockEntity ble = null;
    	// POSTs an empty text body; workstation, profile, workspace and batch name all go as query
    	// parameters, and the XML reply is read as a BatchLockEntity.
    	try {
    		// call service
    		ble = getBuilder(resource.path("createBatch")
    							.queryParam("workstationID", workstationID)
    							.queryParam("profileID", profileID)
    							.queryParam("workspaceID", workspaceID)
    							.queryParam("batchName", batchName)).post(Entity.text(""), BatchLockEntity.class );
    	}catch( WebApplicationException wae ) {
    		// Status 405 is given its own exception; any other status, including 404, is turned
    		// into a CaptureException built from the response body.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scBatchLockException )
    			throw buildBatchLockException( wae );
    		// Exceptions thrown from this catch block are not caught again by the Throwable clause
    		// below, so a BatchLockException reaches the caller unwrapped.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Failures that are not HTTP status errors, such as connection or unmarshalling
    		// errors, are wrapped as CaptureException with the original as cause.
    		throw new CaptureException(t);
    	}
    	
    	return ble;
    }

    /**
     * Add a document to a batch.  The document will be inserted at the specified insertion point.
     *
     * @param batchLockID id of the batch lock
     * @param insertionPoint location within the batch where the document is to be added
     * @param doc documentEntity to be added.
     * @return the id of the new document
     */
     @Override
    public String createDocument(String batchLockID, int insertionPoint, DocumentEntity doc)
     	throws BatchLockException, CaptureException {
    	 // Receives the service's reply body as-is.
    	 String docID = null;
    	 
    	 try {
    		 // The insertion point goes as a decimal string (3 becomes "3"); the document is
    		 // wrapped by the factory and sent as text/xml, and the reply is read as a plain
    		 // String ID.
    		 docID = getBuilder(resource.path("createDocument")
    				 				.queryParam("batchLockID", batchLockID)
    				 				.queryParam("insertionPoint", Integer.toString(insertionPoint) ))
    				 						.post( Entity.entity(factory.createDocumentEntity(doc), MediaType.TEXT_XML_TYPE), String.class );
    	 }catch( WebApplicationException wae ) {
     		// 405 becomes BatchLockException; any other HTTP error becomes CaptureException.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures, including errors while marshalling doc, become CaptureException.
     		throw new CaptureException(t);
     	}
    	 
    	 return docID;
     }

     /**
     * Create a new empty batch item for the batch.
     *
     * @param batchLockID id of the batch lock
     *
     * @return type BatchItemEntity - uninitialized batch item
     */
     @Override
    public BatchItemEntity createItem(String batchLockID) throws CaptureException, BatchLockException {
    	 // Replaced by the parsed reply; a thrown exception means it is never returned.
    	 BatchItemEntity bie = null;
    	 
    	 try {
    		 // POSTs an empty body with only the lock ID; the service returns the new item, which
    		 // the javadoc describes as uninitialized.
    		 bie = getBuilder(resource.path("createItem")
    				 				.queryParam("batchLockID", batchLockID)).post(Entity.text(""), BatchItemEntity.class);
    		 
    	 }catch( WebApplicationException wae ) {
      		// The usual split: 405 becomes BatchLockException, everything else CaptureException.
      		int statusCode = wae.getResponse().getStatus();
      		if ( statusCode == scBatchLockException )
      			throw buildBatchLockException( wae );
      		throw buildCaptureException( wae );
      	}catch( Throwable t ) {
      		// Wraps non-HTTP failures such as connection errors.
      		throw new CaptureException(t);
      	}

    	 return bie;
     }

    /**
     * Link a batch item to a particular document page.
     *
     * @param batchLockID  id of the batch lock
     * @param documentPageID id of the document page
     * @param bie BatchItemEntity
     */
     @Override
    public void updateLinkedItemToDocumentPage(String batchLockID, String documentPageID, BatchItemEntity bie)
    	throws BatchLockException, CaptureException {

    	 // Nothing is returned; only an exception shows failure to the caller.
    	 try {
    		 // PUTs the item as XML with the lock and page IDs as query parameters. The reply
    		 // body is read as text and discarded.
    		 getBuilder(resource.path("updateLinkedItemToDocumentPage")
    				 		.queryParam("batchLockID", batchLockID)
    				 		.queryParam("documentPageID", documentPageID))
    				 			.put(Entity.entity(factory.createBatchItemEntity(bie), MediaType.TEXT_XML_TYPE), String.class);
    	 }catch( WebApplicationException wae ) {
     		// A WebApplicationException raised by the call is split on 405 as in the other
     		// lock-scoped methods.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Marshalling or connection failures become CaptureException.
     		throw new CaptureException(t);
     	}
     }

    /**
     * Delete a batch from the session.
     *
     * @param batchLockID id of the batch lock.
     */
     @Override
    public void deleteBatch(String batchLockID) throws BatchLockException, CaptureException {
    	 // The delete call's reply body is read as text and discarded.
    	 try {
    		 // An HTTP DELETE with the lock ID as its only parameter.
    		 getBuilder(resource.path("deleteBatch")
    				 		.queryParam("batchLockID", batchLockID)).delete(String.class);
    		 
    	 }catch( WebApplicationException wae ) {
     		// 405 becomes BatchLockException; other statuses become CaptureException.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped with their cause.
     		throw new CaptureException(t);
     	}
     }
     
    /**
     * Delete one or more batches.
     *
     * @param computerName - the Computer Registration Name from the
     *      Capture workstation properties. 
     * @param batchIDs - the batch IDs of the batches to be deleted
     * @return List<String> - the list of batch IDs returned by the service.
     * @throws CaptureException on error.
     */
     @Override
    public List<String> deleteBatches(String computerName, List<String> batchIDs) 
             throws CaptureException {
        // Replaced by the service's reply; the empty list is only a starting value.
        List<String> ids = new ArrayList<String>();
        
        // Everything, including building the wrapper, is inside the try, so a null batchIDs list
        // throws NullPointerException, which is reported as CaptureException.
        try {
            // The IDs travel inside a StringListWrapper because the body is marshalled as one XML
            // element holding a list of strings.
            StringListWrapper wrapper = new StringListWrapper();
            StringListWrapper.StringList stringList = factory.createStringListWrapperStringList();
            // The IDs are copied in caller order; duplicates are sent as given.
            for (String batchID : batchIDs) {
            	stringList.getStrings().add(batchID);
            }
            // The list must be attached to the wrapper before it is wrapped for sending.
            wrapper.setStringList(stringList);
            // PUTs the wrapper with the computer name as a query parameter and reads back another
            // StringListWrapper.
            StringListWrapper wrapperIDs = getBuilder(resource.path("deleteBatches")
            								  .queryParam("computerName", computerName))
            									  .put(Entity.entity(factory.createStringListWrapper(wrapper), MediaType.TEXT_XML_TYPE),
            											  StringListWrapper.class );
    		// The returned strings are the list the service chose to send back, which may differ
    		// from the IDs requested.
    		ids = wrapperIDs.getStringList().getStrings();
        } catch (WebApplicationException wae) {
            // This method does not check for 405; every HTTP error becomes CaptureException.
            throw buildCaptureException(wae);
        } catch (Throwable t) {
            // Other failures are wrapped with their cause.
            throw new CaptureException(t);
        }
        
        return ids;
    }

    /**
     * Delete a batchItem
     *
     * @param batchLockID id of the batch lock
     * @param itemID id of the item to be deleted
     */
     @Override
    public void deleteBatchItem(String batchLockID, String itemID) throws BatchLockException, CaptureException {
    	 // Nothing is returned; only an exception shows failure.
    	 try {
    		 // DELETE with the lock and item IDs as query parameters.
    		 getBuilder(resource.path("deleteBatchItem")
    				 		.queryParam("batchLockID", batchLockID)
    				 		.queryParam("itemID", itemID)).delete(String.class);											
    		 
    	 }catch( WebApplicationException wae ) {
     		// 405 becomes BatchLockException; all other statuses become CaptureException.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Non-HTTP failures are wrapped.
     		throw new CaptureException(t);
     	}
     }

    /**
     * Delete a document
     *
     * @param batchLockID id of the batch lock
     * @param documentID the id of the document to delete
     */
     @Override
    public void deleteDocument(String batchLockID, String documentID) throws BatchLockException, CaptureException {
    	 // Same pattern as deleteBatchItem, with a document ID.
    	 try {
    		 // DELETE addressed by lock ID and document ID.
    		 getBuilder(resource.path("deleteDocument")
    				 		.queryParam("batchLockID", batchLockID)
    				 		.queryParam("documentID", documentID)).delete(String.class);											
    		 
    	 }catch( WebApplicationException wae ) {
     		// 405 becomes BatchLockException; other statuses become CaptureException.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped as CaptureException.
     		throw new CaptureException(t);
     	}
     }

    /**
     * Get a Batch given its id.
     *
     * @param id  id of the batch to retrieve
     *
     * @return BatchEntity matching the passed in batchID
     */
     @Override
    public BatchEntity findBatchByID(String id) throws CaptureException {
    	// Filled by the GET below.
    	BatchEntity be = null;
    	
    	try {
    		// Read-only lookup: a GET, so the request filter adds no DC-Check header.
    		be = getBuilder(resource.path("findBatchByID")
    				 				.queryParam("id", id)).get(BatchEntity.class);
    	}catch( WebApplicationException wae ) {
    		// Lookups do not check for 405; every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Unmarshalling and connection failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return be;
    }

    /**
     * Find a Profile by the id of the profile.
     *
     * @param id the id
     *
     * @return Profile
     */
     @Override
    public Profile findProfileByID(String id) throws CaptureException {
    	// Filled by the GET below.
    	Profile profile = null;
    	
    	try {
    		// A GET keyed by the profile ID, parsed as a Profile.
    		profile = getBuilder(resource.path("findProfileByID")
    				 				.queryParam("id", id)).get(Profile.class);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return profile;
    }

    /**
     * Link a batch item to a particular document page.
     *
     * @param batchLockID  id of the batch lock
     * @param itemID id of the batch item
     * @param documentID the id of the document
     * @param documentPage index of the page within the document
     */
     @Override
    public DocumentPageEntity linkItemToDocument(String batchLockID, String itemID, String documentID, Integer documentPage) throws CaptureException {
    	// Set from the parsed reply.
    	DocumentPageEntity pageEntity = null;
    	try {
    		// PUTs an empty body. documentPage is sent through toString, so a null page index
    		// throws NullPointerException, which is reported as CaptureException.
    		pageEntity = getBuilder(resource.path("linkItemToDocument")
        								    .queryParam("batchLockID", batchLockID)
					 						.queryParam("itemID", itemID)
					 						.queryParam("documentID", documentID)
					 						.queryParam("documentPage", documentPage.toString()))
					 											.put(Entity.text(""), DocumentPageEntity.class);
    	}catch( WebApplicationException wae ) {
    		// Although this takes a lock ID, 405 is not singled out here; every HTTP error becomes
    		// CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return pageEntity;
    }

    /**
     * Get a list of the batch items for the batch.
     *
     * @param batchID id of the batch to retrieve its items.
     *
     * @return List of BatchItemEntity objects
     */
     @Override
    public List<BatchItemEntity> loadBatchItems(String batchID) throws CaptureException {
    	// Replaced by the reply whenever the GET succeeds.
    	List <BatchItemEntity> lockEntities = new ArrayList<BatchItemEntity>();

    	// The GET and the parse share one try, so a body that cannot be read as a list is reported
    	// as CaptureException.
    	try {
    		// The anonymous subclass keeps the List<BatchItemEntity> type at run time, which a
    		// plain class literal cannot do because of erasure; the reader needs it to unmarshal
    		// each element.
    		GenericType<List<BatchItemEntity>> gt = new GenericType<List<BatchItemEntity>>(){};
    		// GET with the batch ID as the only parameter.
    		lockEntities = getBuilder(resource.path("loadBatchItems")
    				 										.queryParam("batchID", batchID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	// Holds whatever list the service sent back.
    	return lockEntities;
    }

    /**
     * Get batches for a workspace, the maxBatches argument will limit the number of entities
     * returned.
     *
     * @param workspaceID workspace ID
     * @param maxBatches max number of batch entities to load
     * @param stateFlag int bit flag to designate the state to allow or disallow.
     *
     * @return a List of BatchEntity objects.
     */
     @Override
    public List<BatchEntity> loadBatches(String workspaceID, Integer maxBatches, Integer stateFlag) throws CaptureException {
    	// Replaced by the reply.
    	List<BatchEntity> batches = new ArrayList<BatchEntity>();
    	
    	// maxBatches and stateFlag are unboxed through toString inside the try, so a null for
    	// either is reported as CaptureException.
    	try {
    		// The generic type token lets the reader build a List<BatchEntity>.
    		GenericType<List<BatchEntity>> gt = new GenericType<List<BatchEntity>>() {};
    		// The bit flag goes as its decimal value, for example 6 becomes "6"; how the bits are
    		// read is up to the service.
    		batches = getBuilder(resource.path("loadBatches")
				 										.queryParam("workspaceID", workspaceID)
				 										.queryParam("maxBatches", maxBatches.toString())
				 										.queryParam("stateFlag", stateFlag.toString())).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	// Contains whatever the service sent, up to the limit the service applies.
    	return batches;
    }

    /**
     * Get batches for a workspace and the current user, the maxBatches argument will limit the number of entities
     * returned.
     *
     * @param workspaceID workspace ID
     * @param maxBatches max number of batch entities to load
     * @param stateFlag int type to designate the state to allow or disallow.
     *
     * @return a List of BatchEntity objects.
     */
     @Override
    public List<BatchEntity> loadBatchesByUser(String workspaceID, Integer maxBatches, Integer stateFlag) throws CaptureException {
    	// Replaced by the reply.
    	List<BatchEntity> batches = new ArrayList<BatchEntity>();
    	
    	// Same request as loadBatches except for the endpoint path; the user is not a parameter,
    	// so the only identifying data sent is the Cookie header.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<BatchEntity>> gt = new GenericType<List<BatchEntity>>() {};
    		// A null maxBatches or stateFlag fails in toString and becomes CaptureException.
    		batches = getBuilder(resource.path("loadBatchesByUser")
				 										.queryParam("workspaceID", workspaceID)
				 										.queryParam("maxBatches", maxBatches.toString())
				 										.queryParam("stateFlag", stateFlag.toString())).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	return batches;
    }

    /**
     * Load batches by user AND workstation.
     *
     * @param workspaceID the unique identifier for the user workspace associated with the user.
     * @param workstationID the machine name of the workstation.
     * @param maxBatches  the max number of batches to load
     * @param stateFlag type int is a bit flag designating the state types to allow or disallow
     *
     * @return List of BatchEntitys
     */
     @Override
    public List<BatchEntity> loadBatchesByUserAndWorkstation(String workspaceID, String workstationID, Integer maxBatches, Integer stateFlag) 
    throws CaptureException {
    	// Replaced by the reply.
    	List<BatchEntity> batches = new ArrayList<BatchEntity>();
    	
    	// Adds the workstation ID to the parameters used by loadBatchesByUser.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<BatchEntity>> gt = new GenericType<List<BatchEntity>>() {};
    		// Four query parameters; the two Integer values are sent as decimal strings.
    		batches = getBuilder(resource.path("loadBatchesByUserAndWorkstation")
    												.queryParam("workspaceID", workspaceID)
    												.queryParam("workstationID", workstationID)
    												.queryParam("maxBatches", maxBatches.toString())
    												.queryParam("stateFlag", stateFlag.toString())).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return batches;
    }
    
    /**
     * Get a list of the db search fields that exist for a given search
     *
     * @param searchID the db search criteria id
     * @return list of db search fields
     */
     @Override
    public List<DbSearchFieldEntity> loadDBSearchFields(String searchID) throws CaptureException {
    	// Replaced by the reply.
    	List<DbSearchFieldEntity> searchFieldEntities = new ArrayList<DbSearchFieldEntity>();
    	try {
    		// The type token keeps the element type at run time.
    		GenericType<List<DbSearchFieldEntity>> gt = new GenericType<List<DbSearchFieldEntity>>() {};
    		// GET with the search ID as the only parameter.
    		searchFieldEntities = getBuilder(resource.path("loadDBSearchFields").
					 										queryParam("searchID", searchID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return searchFieldEntities;
    }

	/**
	 * Get an DbSearchEntity
	 *
	 * @param searchID the db search id of the particular DbSearchEntity
	 * @return the DbSearchEntity for the particular searchID
	 */
	@Override
    public DbSearchEntity loadDBSearchProfile(String searchID) throws CaptureException {
		// Filled by the GET below.
		DbSearchEntity searchProfile = null;
		
    	try {
    		// Returns a single entity, unlike loadDBSearchProfiles, which returns a list.
    		searchProfile = getBuilder(resource.path("loadDBSearchProfile")
    				 										.queryParam("searchID", searchID)).get(DbSearchEntity.class);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
		return searchProfile;
	}

    /**
     * Get a list of db search profiles
     *
     * @param workspaceID workspace ID
     * @return list of the db search profiles
     */
     @Override
    public List<DbSearchEntity> loadDBSearchProfiles(String workspaceID) throws CaptureException {
    	// Replaced by the reply.
    	List<DbSearchEntity> searchEntities = new ArrayList<DbSearchEntity>();
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<DbSearchEntity>> gt = new GenericType<List<DbSearchEntity>>() {};
    		// GET scoped to a workspace.
    		searchEntities = getBuilder(resource.path("loadDBSearchProfiles")
    													.queryParam("workspaceID", workspaceID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return searchEntities;
    }

    /**
     * Get a list of the document pages for the document
     *
     * @param documentID  id of the document
     *
     * @return List of documentPageEntity objects.
     */
     @Override
    public List<DocumentPageEntity> loadDocumentPages(String documentID) throws CaptureException {
    	// Replaced by the reply.
    	List<DocumentPageEntity> pageEntities = new ArrayList<DocumentPageEntity>();
    	
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<DocumentPageEntity>> gt = new GenericType<List<DocumentPageEntity>>() {};
    		// GET with the document ID.
    		pageEntities = getBuilder(resource.path("loadDocumentPages")
    												.queryParam("documentID", documentID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	return pageEntities;
    }

    /**
     * Get the documents in a batch
     *
     * @param batchID id of the batch
     *
     * @return List of DocumentEntity objects for the documents in the batch
     */
     @Override
    public List<DocumentEntity> loadDocuments(String batchID) throws CaptureException {
    	// Replaced by the reply.
    	List<DocumentEntity> documentEntities = new ArrayList<DocumentEntity>();
    	
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<DocumentEntity>> gt = new GenericType<List<DocumentEntity>>() {};
    		// GET with the batch ID.
    		documentEntities = getBuilder(resource.path("loadDocuments")
    												.queryParam("batchID", batchID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return documentEntities;
    }

    /**
     * Get a list of index definition entities for the workspace.
     *
     * @param workspaceID workspace ID
     * @return list of index definition entities for the workspace.
     */
     @Override
    public List<IndexDefinitionEntity> loadIndexDefinitions( String workspaceID ) throws CaptureException {
    	// Replaced by the reply.
    	List<IndexDefinitionEntity> indexes = new ArrayList<IndexDefinitionEntity>();
    	
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<IndexDefinitionEntity>> gt = new GenericType<List<IndexDefinitionEntity>>() {};
    		// GET with the workspace ID; loadDocumentTypeIndexDefinitions narrows the same data to
    		// one document type.
    		indexes = getBuilder( resource.path("loadIndexDefinitions")
				 										.queryParam("workspaceID", workspaceID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return indexes;
    }

    /**
     * Get a list of locked batch entities for the computerName.
     *
     * @param computerName name of the computer
     * 
     * @return the list of batchLockEntity objects for the computer name.
     */
     @Override
    public List<BatchLockEntity> loadLockedBatchesByComputerName(String computerName) throws CaptureException {
    	// Replaced by the reply.
    	List <BatchLockEntity> lockEntities = new ArrayList<BatchLockEntity>();

    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<BatchLockEntity>> gt = new GenericType<List<BatchLockEntity>>() {};
    		// GET with the computer name only; compare loadLockedBatchesByUserAndComputerName,
    		// which uses its own endpoint.
    		lockEntities = getBuilder(resource.path("loadLockedBatchesByComputerName")
    				 											.queryParam("computerName", computerName)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return lockEntities;
    }

    /**
     * Get a list of locked batch entities for the current user.
     *
     * @return a List of BatchLockEntity objects.
     */
     @Override
    public List<BatchLockEntity> loadLockedBatchesByUser() throws CaptureException {
    	// Replaced by the reply.
    	List <BatchLockEntity> lockEntities = new ArrayList<BatchLockEntity>();
        
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<BatchLockEntity>> gt = new GenericType<List<BatchLockEntity>>() {};
    		// No query parameters at all; the only data identifying the user is the Cookie header
    		// added by the request filter.
    		lockEntities = getBuilder(resource.path("loadLockedBatchesByUser")).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return lockEntities;
    }

    /**
     * Get a list of locked batch entities for the computerName for the current user.
     *
     * @param computerName name of the computer
     * 
     * @return the list of batchLockEntity objects for the computer name.
     */
     @Override
    public List<BatchLockEntity> loadLockedBatchesByUserAndComputerName(String computerName) throws CaptureException {
    	// Replaced by the reply.
    	List <BatchLockEntity> lockEntities = new ArrayList<BatchLockEntity>();
        
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<BatchLockEntity>> gt = new GenericType<List<BatchLockEntity>>() {};
    		// Same parameter as loadLockedBatchesByComputerName but a different endpoint, which
    		// the javadoc ties to the current user.
    		lockEntities = getBuilder(resource.path("loadLockedBatchesByUserAndComputerName")
    												.queryParam("computerName", computerName)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return lockEntities;
    }

    /**
     * Retrieve the pick lists from a given pick list source
     *
     * @param pickListSourceID - the pick list source
     * @return List - a list of PickListEntity objects
     *
     * @throws PickListDriverException if there are errors trying to use
     * the driver as indicated by the message.
     */
     @Override
    public List<PickListEntity> loadPickLists(String pickListSourceID)
    	throws PickListDriverException, CaptureException {
    	// Replaced by the reply.
    	List<PickListEntity> picklists = new ArrayList<PickListEntity>();
    	
    	// One of only two methods that give status 417 its own exception type.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<PickListEntity>> gt = new GenericType<List<PickListEntity>> () {};
    		// GET with the pick list source ID.
    		picklists = getBuilder(resource.path("loadPickLists")
    												.queryParam("pickListSourceID", pickListSourceID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// 417 becomes PickListDriverException carrying the server's driver error text; other
    		// statuses become CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scPickListDriverException )
    			throw buildPickListDriverException( wae );
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return picklists;
    }
    
    /**
     * Retrieve all pick list link profiles for a workspace
     *
     * @return List - a list of PickListLinkProfileEntity objects
     */
     @Override
    public List<PickListLinkProfileEntity> loadPickListLinkProfiles(String workspaceID) throws CaptureException {
    	// Replaced by the reply.
    	List<PickListLinkProfileEntity> profiles = new ArrayList<PickListLinkProfileEntity>();
    	
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<PickListLinkProfileEntity>>gt = new GenericType<List<PickListLinkProfileEntity>>() {};
    		// GET with the workspace ID.
    		profiles = getBuilder(resource.path("loadPickListLinkProfiles")
    												.queryParam("workspaceID", workspaceID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException, with no 417 check here.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	return profiles;
    }

    /**
     * Get all of the pick list sources for a workspace.
     *
     * @return List - a list of PickListSourceEntity objects.
     */
     @Override
    public List<PickListSourceEntity> loadPickListSources(String workspaceID) throws CaptureException {
    	// Replaced by the reply.
    	List<PickListSourceEntity> sources = new ArrayList<PickListSourceEntity>();
    	
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<PickListSourceEntity>> gt = new GenericType<List<PickListSourceEntity>>() {};
    		// GET with the workspace ID.
    		sources = getBuilder(resource.path("loadPickListSources")
    											.queryParam("workspaceID", workspaceID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return sources;
    }

    /**
     * Retrieve front-end entries for a pick list from a given pick list source
     *
     * @param sourceID - the pick list source
     * @param pickListID - the pick list
     * @return List - a list of PickListItemEntity objects
     *
     * @throws PickListDriverException if there are errors trying to use
     * the driver as indicated by the message.
     */
     @Override
    public List<PickListItemEntity> loadPickListItems(String sourceID, String pickListID)
    	throws PickListDriverException, CaptureException {
    	// Replaced by the reply.
    	List<PickListItemEntity> items = new ArrayList<PickListItemEntity>();
    	
    	// The second method that maps status 417 to PickListDriverException.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<PickListItemEntity>>gt = new GenericType<List<PickListItemEntity>>() {};
    		// Both the source and the pick list IDs are needed to address the items.
    		items = getBuilder(resource.path("loadPickListItems")
    												.queryParam("sourceID", sourceID)
    												.queryParam("pickListID", pickListID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// 417 becomes PickListDriverException; any other status becomes CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scPickListDriverException )
    			throw buildPickListDriverException( wae );
    		throw buildCaptureException ( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return items;
    }
    
    /**
     * Retrieve all pick list links for a profile
     *
     * @return List - a list of PickListLinkEntity objects
     */
     @Override
    public List<PickListLinkEntity> loadPickListProfileLinks(String profileID) throws CaptureException {
    	// Replaced by the reply.
    	List<PickListLinkEntity> links = new ArrayList<PickListLinkEntity>();
    	
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<PickListLinkEntity>> gt = new GenericType<List<PickListLinkEntity>>() {};
    		// GET with the pick list link profile ID.
    		links = getBuilder(resource.path("loadPickListProfileLinks")
    												.queryParam("profileID",profileID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return links;
    }

    /**
     * Get a list of all of the profile descriptors from the list of persisted profiles
     *
     * @return list of all of the profile descriptors
     */
     @Override
    public List<String> loadProfileDescriptors() throws CaptureException {
    	// Replaced by the reply.
    	List <String> descriptors = new ArrayList<String>();
    	
    	try {
    		// Even a list of plain strings needs the type token to be read as List<String>.
    		GenericType<List<String>> gt = new GenericType<List<String>>() {};
    		// GET with no parameters.
    		descriptors = getBuilder(resource.path("loadProfileDescriptors")).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return descriptors;
    }

    /**
     * Get the entire list of persisted profiles.
     *
     * @return the list of persisted profiles
     */
     @Override
    public List<Profile> loadProfiles() throws CaptureException {
    	// Replaced by the reply.
    	List <Profile> profiles = new ArrayList<Profile>();
    	
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<Profile>> gt = new GenericType<List<Profile>>() {};
    		// GET with no parameters, returning every profile the service sends.
    		profiles = getBuilder(resource.path("loadProfiles")).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException( t );
    	}
    	
    	return profiles;
    }

    /**
     * Locks a batch for this user.
     *
     * @param batchID id of the batch to be locked.
     * @param computerName name of the computer that needs the lock on the batch.
     *
     * @return the batchLockEntity that was created.
     */
     @Override
    public BatchLockEntity lockBatch(String batchID, String computerName) 
    	throws BatchLockException, CaptureException {
    	// Filled by the PUT below.
    	BatchLockEntity ble = null;
    	
    	try {
    		// PUTs an empty body with the batch ID and computer name; the reply is the new lock,
    		// whose ID the lock-scoped methods then take as batchLockID.
    		ble = getBuilder(resource.path("lockBatch")
    											.queryParam("batchID", batchID)
    											.queryParam("computerName", computerName))
    																.put(Entity.text(""), BatchLockEntity.class);
    	}catch( WebApplicationException wae ) {
    		// 405 becomes BatchLockException, the exception used for lock errors; other statuses
    		// become CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scBatchLockException )
    			throw buildBatchLockException( wae );
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return ble;
    }

    /**
     * Updates the persisted version of the batch.
     *
     * @param batchLockID the id of the batch lock
     * @param be BatchEntity object of the batch to be updated
     *
     */
     @Override
    public void persistBatch(String batchLockID, BatchEntity be) 
    	throws BatchLockException, CaptureException {
    	
    	// Nothing is returned.
    	try {
    		// PUTs the batch as XML under the lock; the reply body is read as text and discarded.
    		getBuilder(resource.path("persistBatch")
    						.queryParam("batchLockID", batchLockID))
    	        .put(Entity.entity(factory.createBatchEntity(be), MediaType.TEXT_XML_TYPE), String.class);
    	}catch( WebApplicationException wae ) {
    		// 405 becomes BatchLockException; other statuses become CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scBatchLockException )
    			throw buildBatchLockException( wae );
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Marshalling and connection failures become CaptureException.
    		throw new CaptureException(t);
    	}
    }

    /**
     * Persist a profile.
     *
     * @param profile profile object
     * @return the profile returned by the service
     */
     @Override
    public Profile persistProfile(Profile profile) throws CaptureException {
    	// Set from the reply.
    	Profile returnProfile = null; 
    	// No lock is involved, so there is no 405 handling.
    	try {
    		// PUTs the profile as XML and returns the profile the service sends back, not the
    		// argument.
    		returnProfile = getBuilder(resource.path("persistProfile"))
    						.put( Entity.entity( factory.createProfile(profile), MediaType.TEXT_XML_TYPE), Profile.class );
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return returnProfile;
    }
    
    /**
     * Updates the persisted version of the batch item.
     *
     * @param batchLockID id of the batch lock
     * @param entity a BatchItemEntity
     */
     @Override
    public BatchItemEntity persistBatchItem(String batchLockID, BatchItemEntity entity) 
    	throws BatchLockException, CaptureException {
    	// Set from the reply.
    	BatchItemEntity bie = null; 
    	
    	// Unlike persistBatch, this PUT reads back an entity: the item as the service stored it.
    	try {
    		// The item goes as XML, with the lock ID as a query parameter.
    		bie = getBuilder(resource.path("persistBatchItem")
    											.queryParam("batchLockID", batchLockID))
    									.put(Entity.entity(factory.createBatchItemEntity(entity), MediaType.TEXT_XML_TYPE), BatchItemEntity.class);
    	}catch( WebApplicationException wae ) {
    		// 405 becomes BatchLockException; other statuses become CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scBatchLockException )
    			throw buildBatchLockException( wae );
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return bie;
    }
    
    /**
     * Unlink a document page from a batch item
     *
     * @param documentPageID ID of the document page to unlink
     */
     @Override
    public void unlinkDocumentPage(String batchLockID, String documentPageID) 
    	throws BatchLockException, CaptureException {
    	// Nothing is returned.
    	try {
    		// PUTs an empty body with the lock and page IDs; the reply body is read as text and
    		// discarded.
    		getBuilder(resource.path("unlinkDocumentPage")
    				 				.queryParam("batchLockID", batchLockID)
    				 				.queryParam("documentPageID", documentPageID)).put(Entity.text(""), String.class);
    	}catch( WebApplicationException wae ) {
    		// 405 becomes BatchLockException; other statuses become CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scBatchLockException )
    			throw buildBatchLockException( wae );
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    }

    /**
     * Updates the specified document.
     *
     * @param batchLockID batch lock entity
     * @param document document to be updated
     */
     @Override
     public void persistDocument(String batchLockID, DocumentEntity document) throws CaptureException {
    	 // This method declares only CaptureException, so every HTTP error, 405 included, reaches
    	 // the caller as CaptureException.
    	 try {
    		 // PUTs the document as XML under the lock; the reply body is read as text and discarded.
    		 getBuilder( resource.path("persistDocument")
    						     .queryParam("batchLockID", batchLockID))
    	     				  .put( Entity.entity(factory.createDocumentEntity(document), MediaType.TEXT_XML_TYPE), String.class);
    	 }catch( WebApplicationException wae ) {
     		// No status check; the body-based CaptureException is thrown directly.
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped.
     		throw new CaptureException(t);
     	}
     }

    /**
     * Get a list of the dbReturnFieldEntities for a given dbsearch field
     *
     * @param searchID db search id
     * @param searchFieldName db search field name
     *
     * @return List of DB return field entities
     */
     @Override
    public List<DbReturnFieldEntity> loadDBReturnFields(String searchID, String searchFieldName) throws CaptureException {
    	// Replaced by the reply.
    	List<DbReturnFieldEntity> fields = new ArrayList<DbReturnFieldEntity>();
    	// The search ID and search field name together pick the return fields.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<DbReturnFieldEntity>> gt = new GenericType<List<DbReturnFieldEntity>>() {};
    		// GET with both values as query parameters.
    		fields = getBuilder(resource.path("loadDBReturnFields")
    												.queryParam("searchID", searchID)
    												.queryParam("searchFieldName", searchFieldName)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return fields;
    }

    /**
     * Execute a DB search
     *
     * @param searchID ID of the search
     * @param fieldID ID of the search field
     * @param value search term
     * @param exactMatch flag as to whether to search for exact match or wildcard search
     * @param primarySortField  the return field name of the value to sort by as the primary sort
     * @param primarySortOrder sort order for primary sort
     * @param secondarySortField the return field name of the value to sort by as the secondary sort
     * @param secondarySortOrder sort order for secondary sort
     * @param maxRows max rows to return
     *
     * @return DB Search Results entity
     */
     @Override
    public DbSearchResults execDBSearch(String searchID,String fieldID, String value, Boolean exactMatch, String primarySortField,
            Integer primarySortOrder, String secondarySortField, Integer secondarySortOrder, Integer maxRows) throws CaptureException {
    	// Filled by the GET below.
    	DbSearchResults results = null;
    	
    	// Everything, including encoding, is inside the try, so a null value, exactMatch or
    	// maxRows throws NullPointerException, which is reported as CaptureException.
    	try {
    		// The sort orders are optional; these stay null when no order is given.
    		String priSortOrder = null;
    		String secSortOrder = null;

    		// With a null order, the queryParam call below gets a single null value, and the
    		// WebTarget rules then drop that parameter instead of sending it.
    		if (primarySortOrder != null) priSortOrder = primarySortOrder.toString();
    		if (secondarySortOrder != null) secSortOrder = secondarySortOrder.toString();
    		// The search term is form-encoded as UTF-8 and then '+' is turned into "%20". For "a+b
    		// c", encode gives "a%2Bb+c", because a literal plus becomes %2B and a space becomes
    		// '+', and the replace gives "a%2Bb%20c", so spaces and literal plus signs stay
    		// distinct.
    		String encodedValue = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    		// The other values are passed as given; note that the limit is sent under the name
    		// "maxResults", not "maxRows".
    		results = getBuilder(resource.path("execDBSearch")
    					.queryParam("searchID", searchID)
    					.queryParam("fieldID", fieldID)
    					.queryParam("value", encodedValue)
    					.queryParam("exactMatch", exactMatch.toString())
    					.queryParam("primarySortField", primarySortField)
    					.queryParam("primarySortOrder", priSortOrder)
    					.queryParam("secondarySortField", secondarySortField)
    					.queryParam("secondarySortOrder", secSortOrder)
    					.queryParam("maxResults", maxRows.toString())).get(DbSearchResults.class);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures, including encoding errors, are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return results;
    }
    
    /**
     * Test that a batch lock is still valid.
     *
     * @param batchLockID the ID of the batchLock entity.
     * @throws BatchLockException when the backend reports a batch lock error.
     */
     @Override
    public void testLock(String batchLockID) throws BatchLockException, CaptureException {
    	// Nothing is returned; only an exception shows the result of the check.
    	try {
    		// PUTs an empty body with the lock ID; the reply body is read as text and discarded.
    		getBuilder(resource.path("testLock")
    				.queryParam("batchLockID", batchLockID)).put(Entity.text(""), String.class);
    	}catch( WebApplicationException wae ) {
    		// 405 becomes BatchLockException, the case the javadoc describes; other statuses
    		// become CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scBatchLockException )
    			throw buildBatchLockException( wae );
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    }


    /**
     * Find all of the extension profiles based on the id of the profile passed in.
     *
     * @param profileID the Id of a capture profile entity.
     * @return List of ExtensionProfileEntityDTO for the profile identified by profileID
     */
     @Override
    public List<ExtensionProfileEntityDTO> loadExtensionProfiles(String profileID) throws CaptureException {
    	// Replaced by the reply.
    	List<ExtensionProfileEntityDTO> profiles = new ArrayList<ExtensionProfileEntityDTO>();
    	
    	// Keyed by a capture profile ID.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<ExtensionProfileEntityDTO>> gt = new GenericType<List<ExtensionProfileEntityDTO>>() {};
    		// GET with the profile ID.
    		profiles = getBuilder(resource.path("loadExtensionProfiles")
										.queryParam("profileID", profileID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	// Contains whatever list the service returned.
    	return profiles;
    }


    /**
     * Get information related to the current user and session. The request is sent with the
     * default locale as the accepted language.
     *
     * @return SessionInfo for the current session
     */
     @Override
     public SessionInfo getUserSessionInfo() throws CaptureException {
    	 // Filled by the GET below.
    	 SessionInfo sessionInfo = null;
    	 
    	 // No parameters; the session is identified by the cookies the request filter sends.
    	 try {
    		 // The JVM default locale is read on each call and sent in the Accept-Language header,
    		 // so changing the default changes the next request.
    		 sessionInfo = getBuilder(resource.path("getUserSessionInfo")).acceptLanguage(Locale.getDefault()).get(SessionInfo.class);
    	 }catch( WebApplicationException wae ) {
     		// Every HTTP error becomes CaptureException.
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped.
     		throw new CaptureException(t);
     	}
    	 
    	 return sessionInfo;
     }

    /**
     * Move pages to a location in the destination document
     *
     * @param batchLockID batch lock entity id
     * @param destDocID ID of the document to move the pages to
     * @param insertionPoint insertion point
     * @param pages pages to move to the destination document
     * @return the list of page IDs returned by the service
     */
     @Override
     public List<String> moveDocumentPages(String batchLockID, String destDocID, Integer insertionPoint, List<DocumentPageEntity> pages) 
     	throws BatchLockException, CaptureException {
    	 // Replaced by the IDs in the reply.
    	 List<String> pageIDs = new ArrayList<String>();
    	 
    	 // A null pages list or insertionPoint throws inside the try and is reported as
    	 // CaptureException.
    	 try {
    		// Each page is wrapped as a JAXBElement through the factory so it can be marshalled as
    		// an XML element within the list.
    		List<JAXBElement<DocumentPageEntity>> elementPages = new ArrayList<JAXBElement<DocumentPageEntity>>();
  			// Pages keep the caller's order.
  			for (DocumentPageEntity dpe : pages) {
				elementPages.add(factory.createDocumentPageEntity(dpe));
  			}
    		// The list is wrapped in an anonymous GenericEntity so that the full
    		// List<JAXBElement<DocumentPageEntity>> type reaches the message writer despite
    		// erasure.
    		StringListWrapper wrapper = getBuilder( resource.path("moveDocumentPages")
    									.queryParam("batchLockID", batchLockID)
    									.queryParam("destDocID", destDocID)
    									.queryParam("insertionPoint", insertionPoint.toString()))
    									.put(Entity.entity( new GenericEntity<List<JAXBElement<DocumentPageEntity>>>(elementPages){}, MediaType.TEXT_XML_TYPE),
    																				StringListWrapper.class);
    		// The reply is a StringListWrapper; its strings are returned as-is.
    		pageIDs = wrapper.getStringList().getStrings();												
    	 }catch( WebApplicationException wae ) {
     		// 405 becomes BatchLockException; other statuses become CaptureException.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped.
     		throw new CaptureException(t);
     	} 
    	 
    	 // Holds the IDs the service sent back.
    	 return pageIDs;
     }

    /**
     * Copy pages to a location in the destination document
     *
     * @param batchLockID the id of the batch lock
     * @param destDocID the document id to copy to
     * @param insertionPoint the insertion point to insert pages to
     * @param pages a list of document pages to insert
     *
     * @return a list of newly created DocumentPageEntity objects
     */
     @Override
    public List<DocumentPageEntity> copyDocumentPages(String batchLockID, String destDocID, Integer insertionPoint, List<DocumentPageEntity> pages) 
    	throws BatchLockException, CaptureException {
    	 // Replaced by the reply.
    	 List<DocumentPageEntity> newPages = new ArrayList<DocumentPageEntity>();
    	 
    	 // Same request body as moveDocumentPages, but the reply is a list of full page entities
    	 // rather than IDs.
    	 try {
    		 // Each page becomes a JAXBElement through the factory.
    		 List<JAXBElement<DocumentPageEntity>> elementPages = new ArrayList<JAXBElement<DocumentPageEntity>>();
    		 // Order is kept from the caller's list.
    		 for (DocumentPageEntity dpe : pages) {
    			 elementPages.add(factory.createDocumentPageEntity(dpe));  	
    		 }
    		 // Response type token for the list of new pages.
    		 GenericType<List<DocumentPageEntity>> gt = new GenericType<List<DocumentPageEntity>>() {};
    		 // GenericEntity carries the list's generic type to the writer; the destination and
    		 // insertion point go as query parameters.
    		 newPages = getBuilder( resource.path("copyDocumentPages")
    												.queryParam("batchLockID", batchLockID)
											 		.queryParam("destDocID", destDocID)
											 		.queryParam("insertionPoint", insertionPoint.toString()))
											 .put(Entity.entity(new GenericEntity<List<JAXBElement<DocumentPageEntity>>>(elementPages){},
											 MediaType.TEXT_XML_TYPE), gt);
    	 }catch( WebApplicationException wae ) {
      		// 405 becomes BatchLockException; other statuses become CaptureException.
      		int statusCode = wae.getResponse().getStatus();
      		if ( statusCode == scBatchLockException )
      			throw buildBatchLockException( wae );
      		throw buildCaptureException( wae );
      	}catch( Throwable t ) {
      		// Other failures are wrapped.
      		throw new CaptureException(t);
      	}
    	 // Holds the pages the service created, as it reported them.
    	 return newPages;
    }
    
    /**
     * Delete a list of document pages
     *
     *
     * @param pages pages to be deleted.
     */
     @Override
    public void deleteDocumentPages(String batchLockID, List<DocumentPageEntity> pages)
    	throws BatchLockException, CaptureException {
    	 // Nothing is returned.
    	 try {
    		 // The pages are wrapped one by one exactly as in moveDocumentPages.
    		 List<JAXBElement<DocumentPageEntity>> elementPages = new ArrayList<JAXBElement<DocumentPageEntity>>();
    		 // Order is kept; an empty list still sends a request with an empty list body.
    		 for (DocumentPageEntity dpe : pages) {
    			 elementPages.add(factory.createDocumentPageEntity(dpe));  	
    		 }
    		 // PUTs the wrapped pages under the lock; the reply body is read as text and discarded.
    		 getBuilder(resource.path("deleteDocumentPages")
    				 		.queryParam("batchLockID", batchLockID))
    				 		.put( Entity.entity( new GenericEntity<List<JAXBElement<DocumentPageEntity>>>(elementPages){},
    				 		MediaType.TEXT_XML_TYPE), String.class);
    	 }catch( WebApplicationException wae ) {
      		// 405 becomes BatchLockException; other statuses become CaptureException.
      		int statusCode = wae.getResponse().getStatus();
      		if ( statusCode == scBatchLockException )
      			throw buildBatchLockException( wae );
      		throw buildCaptureException( wae );
      	}catch( Throwable t ) {
      		// Other failures are wrapped.
      		throw new CaptureException(t);
      	}
    	 
    }
    
    /**
     * Create documents together with their batch items.
     *
     * @param batchLockID the batch lock ID
     * @param insertionPoint the insertion point as an int
     * @param documents a list of DocumentEntity objects, one per document
     * @param items a list of BatchItemEntity objects
     */
    @Override
    public void createDocuments(String batchLockID, int insertionPoint, boolean reNumberFirstDocument, List<DocumentEntity> documents, List<BatchItemEntity> items) 
    	throws BatchLockException, CaptureException {
    	
    	// Documents and items travel together in one DocumentDataWrapper, so both lists reach the
    	// server in a single request.
    	try {
    		// The wrapper starts empty; both inner wrappers must be set before their lists can be
    		// filled.
    		DocumentDataWrapper wrapper = factory.createDocumentDataWrapper();
    		// Without this setter the getBatchItemsWrapper() call below would have nothing to
    		// return.
    		wrapper.setBatchItemsWrapper(factory.createDocumentDataWrapperBatchItemsWrapper());
    		wrapper.setDocumentsWrapper( factory.createDocumentDataWrapperDocumentsWrapper());
    		
    		// A null documents or items list throws NullPointerException here, which is reported
    		// as CaptureException.
    		wrapper.getDocumentsWrapper().getDocuments().addAll(documents);
    		// Items are added in caller order, after the documents.
    		wrapper.getBatchItemsWrapper().getBatchItems().addAll(items);;
    		
    		// POSTs the wrapper as XML; insertion point and the renumber flag go as decimal and
    		// "true"/"false" strings. The reply body is read as text and discarded.
    		getBuilder( resource.path("createDocuments")
    							.queryParam("batchLockID", batchLockID)
								.queryParam("insertionPoint", Integer.toString(insertionPoint))
								.queryParam("reNumberFirstDocument", Boolean.toString(reNumberFirstDocument)))
							 .post(Entity.entity(factory.createDocumentDataWrapper(wrapper), MediaType.TEXT_XML_TYPE), String.class);
    		
    	}catch( WebApplicationException wae ) {
     		// 405 becomes BatchLockException; other statuses become CaptureException.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped.
     		throw new CaptureException(t);
     	}
    }

    /**
     * Create attachments of a document together with their batch items.
     *
     * @param batchLockID the batch lock ID
     * @param insertionPoint the insertion point as an int
     * @param attachments a list of DocumentEntity objects, one per attachment
     * @param items a list of BatchItemEntity objects
     * @param parentDocID String ID of the document to get the attachment  
     */
    @Override
    public void createDocumentAttachments(String batchLockID, int insertionPoint, boolean reNumberFirstAttachment, 
    		List<DocumentEntity> attachments, List<BatchItemEntity> items, String parentDocID) 
    		throws BatchLockException, CaptureException {
    	
    	// Same layout as createDocuments, with the parent document's ID added as a query
    	// parameter.
    	try {
    		// The wrapper starts empty; both inner wrappers are created before use.
    		DocumentDataWrapper wrapper = factory.createDocumentDataWrapper();
    		// The inner wrappers must exist before their list getters are used below.
    		wrapper.setBatchItemsWrapper(factory.createDocumentDataWrapperBatchItemsWrapper());
    		wrapper.setDocumentsWrapper( factory.createDocumentDataWrapperDocumentsWrapper());
    		
    		// Attachments are sent in the documents slot of the wrapper.
    		wrapper.getDocumentsWrapper().getDocuments().addAll(attachments);
    		// A null list fails here and is reported as CaptureException.
    		wrapper.getBatchItemsWrapper().getBatchItems().addAll(items);;
    		
    		// The renumber flag is sent as "reNumberFirstAttachment", and parentDocID names the
    		// owning document.
    		getBuilder( resource.path("createDocumentAttachments")
    							.queryParam("batchLockID", batchLockID)
								.queryParam("insertionPoint", Integer.toString(insertionPoint))
								.queryParam("reNumberFirstAttachment", Boolean.toString(reNumberFirstAttachment))
								.queryParam("parentDocID", parentDocID))
							 .post(Entity.entity(factory.createDocumentDataWrapper(wrapper), MediaType.TEXT_XML_TYPE), String.class);
    		
    	}catch( WebApplicationException wae ) {
     		// 405 becomes BatchLockException; other statuses become CaptureException.
     		int statusCode = wae.getResponse().getStatus();
     		if ( statusCode == scBatchLockException )
     			throw buildBatchLockException( wae );
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped.
     		throw new CaptureException(t);
     	}
    }

    /**
     * Delete a list of documents
     *
     *
     * @param batchLockID
     * @param <code>documents</code>
     **/
    @Override
    public void deleteDocuments(String batchLockID, List<String> documents)
    	throws BatchLockException, CaptureException {
    	 // Nothing is returned.
    	 try {
    		 // The document IDs go in a StringListWrapper like the batch IDs in deleteBatches.
    		 StringListWrapper wrapper = new StringListWrapper();
    		 StringListWrapper.StringList stringList = factory.createStringListWrapperStringList();
    		 // addAll copies the IDs in order; a null list throws and is reported as
    		 // CaptureException.
    		 stringList.getStrings().addAll(documents);
    		 // The list must be set on the wrapper before it is marshalled.
    		 wrapper.setStringList(stringList);
    		 // PUTs the wrapper under the lock; the reply body is read as text and discarded.
    		 getBuilder(resource.path("deleteDocuments")
    				 		.queryParam("batchLockID", batchLockID))
    				 		.put( Entity.entity(factory.createStringListWrapper(wrapper), MediaType.TEXT_XML_TYPE), String.class);
    	 }catch( WebApplicationException wae ) {
      		// 405 becomes BatchLockException; other statuses become CaptureException.
      		int statusCode = wae.getResponse().getStatus();
      		if ( statusCode == scBatchLockException )
      			throw buildBatchLockException( wae );
      		throw buildCaptureException( wae );
      	}catch( Throwable t ) {
      		// Other failures are wrapped.
      		throw new CaptureException(t);
      	}
    	 
    }

    /**
     * Insert one or more items into the pages of document at the page marked by the insertion point.
     *
     *
     * @param batchLockID
     * @param docID
     * @param insertionPoint
     * @param <code>items</code>
     */
    @Override
    public void insertItemsIntoDocument(String batchLockID, String docID, Integer insertionPoint, List<BatchItemEntity> items)
    	throws BatchLockException, CaptureException {
    	// Nothing is returned.
    	try {
   		 	// Each item is wrapped as a JAXBElement and the list is sent in a GenericEntity, as
   		 	// in the page-list methods. A null insertionPoint fails in
   		 	// toString and is reported as CaptureException.
   		 	List<JAXBElement<BatchItemEntity>> elementItems = new ArrayList<JAXBElement<BatchItemEntity>>();
   		 	for (BatchItemEntity bie : items) {
   		 		elementItems.add(factory.createBatchItemEntity(bie));
   		 	}
   		 	getBuilder(resource.path("insertItemsIntoDocument")
   				 		.queryParam("batchLockID", batchLockID)
   				 		.queryParam("docID", docID)
   				 		.queryParam("insertionPoint", insertionPoint.toString()))
   				 .put( Entity.entity(new GenericEntity<List<JAXBElement<BatchItemEntity>>>(elementItems){}, MediaType.TEXT_XML_TYPE), String.class);
   	 }catch( WebApplicationException wae ) {
      		// 405 becomes BatchLockException; other statuses become CaptureException.
      		int statusCode = wae.getResponse().getStatus();
      		if ( statusCode == scBatchLockException )
      			throw buildBatchLockException( wae );
      		throw buildCaptureException( wae );
      	}catch( Throwable t ) {
      		// Other failures, including marshalling errors, are wrapped.
      		throw new CaptureException(t);
      	}
    }

    /**
     * Split the source document at the source document break point and create a new document.
     *
     * @param batchLockID the ID of the batchLockEntity where the document entity will reside.
     * @param sourceDocID id of the document to split
     * @param docBreakPoint a break point indicator for the page within the source document where to split.
     * @param newDocTitle the title of the new document.
     * @return the new document.
     */

    @Override
    public DocumentEntity splitDocument(String batchLockID, String sourceDocID, Integer docBreakPoint, String newDocTitle)
    	throws BatchLockException, CaptureException {
    	// Set from the reply.
    	DocumentEntity documentEntity = null; 
    	
    	// A null docBreakPoint fails in toString inside the try and is reported as
    	// CaptureException.
    	try {
    		// PUTs an empty body; the break point is sent as a decimal string, and the new
    		// document comes back as the reply.
    		documentEntity = getBuilder(resource.path("splitDocument")
    				 		.queryParam("batchLockID", batchLockID)
    				 		.queryParam("sourceDocID", sourceDocID)
    				 		.queryParam("docBreakPoint", docBreakPoint.toString())
    				 		.queryParam("newDocTitle", newDocTitle)).put(Entity.text(""), DocumentEntity.class);
    	}catch( WebApplicationException wae ) {
      		// 405 becomes BatchLockException; other statuses become CaptureException.
      		int statusCode = wae.getResponse().getStatus();
      		if ( statusCode == scBatchLockException )
      			throw buildBatchLockException( wae );
      		throw buildCaptureException( wae );
      	}catch( Throwable t ) {
      		// Other failures are wrapped.
      		throw new CaptureException(t);
      	}
    	
    	// Holds the document the service created from the split.
    	return documentEntity;
    }

    /**
     * Get the next batch item number from a batch. BatchLock ID is required.
     */
    @Override
    public Integer getNextBatchItemNumber(String batchLockID) throws BatchLockException, CaptureException {
    	// The service replies with the number as plain text.
    	String strNumber = null;
    	// Stays null only if an exception is thrown, and then it is not returned.
    	Integer nextNumber = null;
    	
    	try {
    		// A GET, so no DC-Check header is added.
    		strNumber = getBuilder(resource.path("getNextBatchItemNumber")
    			 		.queryParam("batchLockID",batchLockID)).get(String.class);
    		// parseInt accepts an optional sign and digits only; a body such as "12" gives 12,
    		// while " 12" or an empty body throws NumberFormatException, which is reported as
    		// CaptureException.
    		nextNumber = Integer.parseInt(strNumber);
    		
    	}catch( WebApplicationException wae ) {
    		// 405 becomes BatchLockException; other statuses become CaptureException.
    		int statusCode = wae.getResponse().getStatus();
    		if ( statusCode == scBatchLockException )
    			throw buildBatchLockException( wae );
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Parse failures and other errors are wrapped.
    		throw new CaptureException(t);
    	}

    	// The boxed value parsed from the reply.
    	return nextNumber;
    }

    /**
     * Searches for batches to return. The BatchSearchConfiguration object contains the search criteria for this.
     *
     * @param bsc object containing the search configuration.
     * @return A List of BatchEntity object loaded from the search.
     **/
    @Override
    public List<BatchEntity> batchSearch(BatchSearchConfiguration bsc) throws CaptureException {
    	// Replaced by the reply.
    	List<BatchEntity> batches = new ArrayList<BatchEntity>();
    	
    	// All search criteria travel in the request body, not as query parameters.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<BatchEntity>> gt = new GenericType<List<BatchEntity>>() {};
    		// POSTs the configuration as XML and reads the matching batches back as a list.
    		batches = getBuilder( resource.path("batchSearch") ).post( Entity.entity(factory.createBatchSearchConfiguration(bsc), MediaType.TEXT_XML_TYPE), gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	

    	// Holds whatever list the service returned.
    	return batches;
    }

    /**
     * Release a batch after a processing application has been executed against it.
     */
    @Override
    public BatchEntity releaseBatch(String batchLockID, String batchProcessID, String batchProcessJobID) 
    	throws CaptureException {
    	// Set from the reply.
    	BatchEntity be = null; 
    	
    	// Lock, process and job IDs all go as query parameters; the body is empty.
    	try {
    		// The reply is the batch as it stands after the release.
    		be = getBuilder(resource.path("releaseBatch")
    							.queryParam("batchLockID", batchLockID)
	    						.queryParam("batchProcessID", batchProcessID)
	    						.queryParam("batchProcessJobID", batchProcessJobID)).
    							put(Entity.text(""), BatchEntity.class);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error, 405 included, becomes CaptureException here.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	// Holds the entity the service returned.
    	return be;
    }

	/**
	 * Release failed batches and return the released batch entities.
	 * @param failedBatchIDs The IDs of the failed batches to release.
	 * @param processorID the ID of the calling processor
	 * @param jobID the ID of the batch process monitor job that is processing this request
	 * @param computerName the computer name
	 * @return the released batches keyed by batch ID
	 */
	@Override
	public HashMap<String,BatchEntity> releaseFailedBatch(List<String> failedBatchIDs, String processorID, String jobID, String computerName) 
		throws CaptureException {
		// The result map is created before the request, so an empty reply yields an empty map
		// rather than null.
		HashMap<String,BatchEntity> batchEntityHashMap = new HashMap<String,BatchEntity>();
		// Replaced by the reply.
		List<BatchEntity> batches = new ArrayList<BatchEntity>();
		// Created outside the try, since building it cannot fail.
		GenericType<List<BatchEntity>> gt = new GenericType<List<BatchEntity>>() {};
		
		// A null failedBatchIDs list throws in the loop below and is reported as CaptureException.
		try {
			// The failed IDs travel in a StringListWrapper body.
			StringListWrapper wrapper = new StringListWrapper();	
			StringListWrapper.StringList stringList = factory.createStringListWrapperStringList();
			// IDs are sent in caller order; duplicates are sent as given.
			for (String batchID : failedBatchIDs) {
				stringList.getStrings().add(batchID);
			}
			// The list must be set on the wrapper before it is marshalled.
			wrapper.setStringList(stringList);
			// PUTs the IDs with computer, processor and job IDs as query parameters; the reply is
			// the list of released batches.
			batches = getBuilder( resource.path("releaseFailedBatch")
										.queryParam("computerName", computerName)
										.queryParam("processorID", processorID)
										.queryParam("jobID", jobID))
										.put( Entity.entity(factory.createStringListWrapper(wrapper), MediaType.TEXT_XML_TYPE), gt);
			
		}catch( WebApplicationException wae ) {
			// Every HTTP error becomes CaptureException.
			throw buildCaptureException( wae );
		}catch( Throwable t ) {
			// Other failures are wrapped.
			throw new CaptureException(t);
		}

		// Runs only after a successful call. Each entity is keyed by its own ID, so the map
		// reflects what was released, not the IDs that were asked for.
		for (BatchEntity batch : batches) {
			// Null entries in the reply are skipped. If two entries share an ID, the later one
			// overwrites the earlier.
			if (batch != null) {
				// For a reply [batch "7", null, batch "9"], the map ends up with keys "7" and "9".
				batchEntityHashMap.put(batch.getId(), batch);
			}
		}
		// The concrete HashMap is returned, as the method signature requires.
		return batchEntityHashMap;

	}

	/**
	 * Get a list of all of the document type entities for the workspace.
	 * @param workspaceID the workspace id
	 * @return list of document type entities for the workspace.
	 */
     @Override
    public List<DocumentTypeEntity> loadDocumentTypes(String workspaceID) throws CaptureException {
    	// Replaced by the reply.
    	List<DocumentTypeEntity> documentTypes = new ArrayList<DocumentTypeEntity>();
   
    	// Scoped to one workspace.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<DocumentTypeEntity>> gt = new GenericType<List<DocumentTypeEntity>>() {};
    		// GET with the workspace ID.
    		documentTypes = getBuilder(resource.path("loadDocumentTypes")
					 											.queryParam("workspaceID", workspaceID)).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	
    	return documentTypes;
    }

	/**
	 * Load a complete workspace.
	 * 
	 * @param workspaceID the workspace id
	 * @return the CaptureWorkspaceEntity object for the workspace.
	 */

 	@Override
     public CaptureWorkspaceEntity loadWorkspace(String workspaceID) throws CaptureException {
 		// Filled by the GET below.
 		CaptureWorkspaceEntity entity = null;
 		
     	// One entity for the whole workspace, unlike loadWorkspaces, which returns a list.
     	try {
     		// GET with the workspace ID.
     		entity = getBuilder(resource.path("loadWorkspace")
     				 		.queryParam("workspaceID", workspaceID)).get(CaptureWorkspaceEntity.class);
     	}catch( WebApplicationException wae ) {
     		// Every HTTP error becomes CaptureException.
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped.
     		throw new CaptureException(t);
     	}
     	
     	return entity;
     }

	/**
	 * Load all available workspace entity objects and return a List of them.
	 * @return the List of all available workspaces in Capture.
	 */

 	@Override
     public List<CaptureWorkspaceEntity> loadWorkspaces() throws CaptureException {
    	// Replaced by the reply.
    	List<CaptureWorkspaceEntity> workspaces = new ArrayList<CaptureWorkspaceEntity>();
    	
   
    	// No parameters; the result is whatever workspaces the service returns for this session.
    	try {
    		// The type token is needed for the list reader.
    		GenericType<List<CaptureWorkspaceEntity>> gt = new GenericType<List<CaptureWorkspaceEntity>>() {};
    		// GET on the endpoint with no query parameters.
    		workspaces = getBuilder(resource.path("loadWorkspaces")).get(gt);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	}catch( Throwable t ) {
    		// Other failures are wrapped.
    		throw new CaptureException(t);
    	}
    	return workspaces;
     }

	/**
	 * Get the index definition entities for a given document type.
	 * @param workspaceID the workspace id
	 * @param documentTypeID the document type id
	 * @return list of index definition entities that have been assigned to the document type
	 */

 	@Override
     public List<IndexDefinitionEntity> loadDocumentTypeIndexDefinitions (String workspaceID, String documentTypeID) throws CaptureException {
    	 // Replaced by the reply.
    	 List<IndexDefinitionEntity> indexes = new ArrayList<IndexDefinitionEntity>();
    	 
    	 // Both IDs are required to address the type's definitions.
    	 try {
    		 // The type token is needed for the list reader.
    		 GenericType<List<IndexDefinitionEntity>> gt = new GenericType<List<IndexDefinitionEntity>>() {}; 
    	    	// GET with the workspace and document type IDs.
    	    	indexes = getBuilder(resource.path("loadDocumentTypeIndexDefinitions")
    									.queryParam("workspaceID", workspaceID)
    									.queryParam("documentTypeID", documentTypeID)).get(gt);
    	 }catch( WebApplicationException wae ) {
     		// Every HTTP error becomes CaptureException.
     		throw buildCaptureException( wae );
     	}catch( Throwable t ) {
     		// Other failures are wrapped.
     		throw new CaptureException(t);
     	}
    	 
    	 return indexes;
     }
     
    
    /**
     * Returns a new list, so a caller that changes it does not change what the request filter
     * sends.
     */
    @Override
    public  List<String> getCookieList() {

		// A fresh list on every call, holding the cookies as "name=value" strings in the order
		// they were first seen.
		List<String> cookies = new ArrayList<String>();
		// Elements are read as Object; each one is added either as the String it is or through
		// toString.
		for (Object objCookie : cookieList) {
			if (objCookie instanceof String) {
				// Strings are copied by reference.
				cookies.add((String) objCookie);
			} else {
				// The toString fallback turns any other element into its string form.
				cookies.add(objCookie.toString());
			}
		}
		
		// The copy holds the same strings the Cookie header is built from.
		return cookies;
	}
	
	/**
	 * Method to handle login request
	 * @param userID - user id provided from login window
	 * @param password - password provided from login window
	 */
@Override
	public void login(String userID, String password) {
		 // Store all cookies on this client session
		     CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		     
		     // The base target is rebuilt. The trailing-slash check uses the trimmed string, so a
		     // location ending in "/" gets "oddcClient" and any other gets "/oddcClient".
		     String url = serviceLocation.toString();
		     url += (url.trim().endsWith("/"))? "oddcClient" : "/oddcClient";
		     // From here on, every operation method uses this new target.
		     resource = client.target(url);	

		 // The location is read again to build the container login URL.
		 url = serviceLocation.toString();
	     // Same trailing-slash rule, applied to the untrimmed string, giving a path ending in
	     // "j_security_check".
	     url += (url.endsWith("/"))? "j_security_check" : "/j_security_check";
	     // Sent through the same client, so both filters run on the login exchange.
	     WebTarget webResource = client.target(url);
	     // Standard form-login field names, sent form-encoded.
	     Form form = new Form();
	     form.param("j_username", userID);
	     form.param("j_password", password);
	     // The reply is taken as a Response, so an error status is not turned into an exception
	     // here. Any cookies it sets are stored in cookieList by the response filter, and the
	     // request filter sends them on later calls.
	     Response response = webResource.request().post(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED_TYPE),Response.class);		
	     response.close();
	}

	/**
	 * Later requests carry no Cookie header until the response filter collects new cookies.
	 */
	@Override
	public void clearCookies() {
		// A new list is assigned instead of clearing the old one, so lists handed out earlier by
		// getCookieList are not affected. The filters read the field on each call and pick up the
		// new list at once.
		cookieList = new ArrayList<String>();
		
	}

	/**
	 * Duplicate a document into the same batch
	 * @param batchLockID the ID of the batch lock entity
	 * @param documentID the ID of the original document
	 * @param pageIDs a list of document page IDs for pages to be duplicated
	 * @param copyMetaData flag to indicate if meta data should be copied
	 * @param numberOfCopies an int indicating the number of copies to make
	 * @return the list of the newly duplicated document entities
	 */
	@Override
	public List<DocumentEntity> duplicateDocument(String batchLockID, String documentID, List<String> pageIDs, boolean copyMetaData, int numberOfCopies) 
		throws BatchLockException, CaptureException {
		// Replaced by the reply.
		List<DocumentEntity> documentEntities = new ArrayList<DocumentEntity>();
		
		// A null pageIDs list throws in the loop below and is reported as CaptureException.
		try {
			// Page IDs travel in a StringListWrapper body.
			StringListWrapper wrapper = new StringListWrapper();
			StringListWrapper.StringList stringList = factory.createStringListWrapperStringList();
			// Only the listed pages are sent for duplication, in caller order.
			for (String pageID : pageIDs) {
				stringList.getStrings().add(pageID);
			}
			// The list must be set on the wrapper before it is marshalled.
			wrapper.setStringList(stringList);
			// Response type token for the list of new documents.
			GenericType<List<DocumentEntity>> gt = new GenericType<List<DocumentEntity>>(){};
			// POSTs the page IDs. The flag and copy count go as strings, for example 2 copies
			// becomes "2". The reply holds the new document entities.
			documentEntities = getBuilder( resource.path("duplicateDocument")
												.queryParam("batchLockID", batchLockID)
												.queryParam("documentID", documentID)
												.queryParam("copyMetaData", Boolean.toString(copyMetaData))
												.queryParam("numberOfCopies", Integer.toString(numberOfCopies)))
												.post( Entity.entity(factory.createStringListWrapper(wrapper), MediaType.TEXT_XML_TYPE), gt);
		}catch( WebApplicationException wae ) {
			// Although BatchLockException is declared, every HTTP error here becomes
			// CaptureException.
			throw buildCaptureException( wae );
		}catch( Throwable t ) {
			// Other failures are wrapped.
			throw new CaptureException(t);
		}
		
		// Holds the documents the service created.
		return documentEntities;
	}

	/**
	 * Get a list of the attachment type entities for a document type.
	 * @param workspaceID the workspace id
	 * @param documentTypeID the document type id
	 * @return list of attachment type entities for the document type.
	 */

	@Override
	public List<DocumentAttachmentTypeEntity> loadDocumentTypeAttachmentTypes(String workspaceID, String documentTypeID) throws CaptureException {
		// Replaced by the reply.
		List<DocumentAttachmentTypeEntity> attachmentTypes = new ArrayList<DocumentAttachmentTypeEntity>();
   
		// Both IDs are needed to address the attachment types.
		try {
			// The type token is needed for the list reader.
			GenericType<List<DocumentAttachmentTypeEntity>> gt = new GenericType<List<DocumentAttachmentTypeEntity>>() {};
			// GET with the workspace and document type IDs.
			attachmentTypes = getBuilder(resource.path("loadDocumentTypeAttachmentTypes")
					 											.queryParam("workspaceID", workspaceID)
					 											.queryParam("documentTypeID", documentTypeID) ).get(gt);
		}catch( WebApplicationException wae ) {
			// Every HTTP error becomes CaptureException.
			throw buildCaptureException( wae );
		} catch( Throwable t) {
			// Other failures are wrapped.
			throw new CaptureException(t);
		}
    	 
		// Holds whatever list the service returned.
		return attachmentTypes;
	}

	/**
	 * Get the batches that are part of the selected batch list.
	 * @param batchIDs a List of String IDs of the batches. The entities the IDs represent
	 * will be loaded and returned in the List returned by this method.
	 * 
	 * @return the list of the batch entities associated  with the batch IDs passed in.
	 */
	@Override
	public List<BatchEntity> loadSelectBatches(List<String> batchIDs) throws CaptureException {
		// Replaced by the reply.
		List<BatchEntity> batches = new ArrayList<BatchEntity>();
		
		// A null batchIDs list throws in the loop below and is reported as CaptureException.
		try {
			// The IDs travel in a StringListWrapper body, so a long selection does not lengthen
			// the URL.
			StringListWrapper wrapper = new StringListWrapper();
			StringListWrapper.StringList stringList = factory.createStringListWrapperStringList();
			// IDs are copied in caller order.
			for (String batchID : batchIDs) {
				stringList.getStrings().add(batchID);
			}
			// The list must be set on the wrapper before it is marshalled.
			wrapper.setStringList(stringList);
			// Response type token for the list of batches.
			GenericType<List<BatchEntity>> gt = new GenericType<List<BatchEntity>>() {};
			// The endpoint path is "loadSelectedBatches", which differs from this method's name,
			// so keep the two apart when searching.
			batches = getBuilder( resource.path("loadSelectedBatches"))
							.put(Entity.entity(factory.createStringListWrapper(wrapper), MediaType.TEXT_XML_TYPE), gt);
		}catch( WebApplicationException wae ) {
			// Every HTTP error becomes CaptureException.
			throw buildCaptureException( wae );
		} catch( Throwable t) {
			// Other failures are wrapped.
			throw new CaptureException(t);
		}

		// Holds whatever batches the service returned for the IDs.
		return batches;

	}

    /**
     * Find and return the BatchLockEntity associated with the
     * Batch ID passed in.
     *
     * @param batchID the Batch ID to load.
     * @return the BatchLockEntity for the Batch
     */
    
    @Override
    public BatchLockEntity findBatchLock(String batchID) throws CaptureException {
    	// Filled by the GET below.
    	BatchLockEntity ble = null;
    	
    	// A lookup keyed by batch ID, not by lock ID.
    	try {
    		// GET whose reply is the batch's lock entity.
    		ble = getBuilder(resource.path("findBatchLock")
    								.queryParam("batchID", batchID)).get(BatchLockEntity.class );
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException, with no 405 check.
    		throw buildCaptureException( wae );
    	} catch( Throwable t) {
			// Other failures are wrapped.
			throw new CaptureException(t);
    	}
    	
    	// Holds the lock entity the service returned.
    	return ble;
    }

    /**
     * Remove the batch lock for the Batch ID passed in.
     *
     * @param batchID the Batch ID
     */
    @Override
    
    public void unlockBatch(String batchID) throws CaptureException {
    	// Nothing is returned; the DELETE's reply body is read as text and discarded.
    	try {
    		// DELETE keyed by batch ID, the counterpart of lockBatch.
    		getBuilder(resource.path("unlockBatch")
    							.queryParam("batchID", batchID)).delete(String.class);
    	}catch( WebApplicationException wae ) {
    		// Every HTTP error becomes CaptureException.
    		throw buildCaptureException( wae );
    	} catch( Throwable t) {
			// Other failures are wrapped.
			throw new CaptureException(t);
    	}
    }
}
