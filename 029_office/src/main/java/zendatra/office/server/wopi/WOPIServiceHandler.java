/*
 * Serves the WOPI host side of Office online viewing and editing. It checks incoming requests:
 * feature flags, proof-header signatures, request age, query parameters and supported actions and
 * formats. It then builds CheckFileInfo properties, dispatches lock operations, checks in PutFile
 * content, creates and queues zero-byte files, mints access tokens and builds action URLs from the
 * loaded discovery data. Actions pass data to each other through the shared m_binder: values such
 * as itemIdentifier, fFileGUID, DOC_INFO, dRevisionID or accessToken written by one action are
 * read by a later one. Heavy work goes to nested services such as FLD_INFO, CHECKIN_UNIVERSAL and
 * the WOPI_*_FILE lock services, and lock state is kept by the WOPIManager singleton.
 */
package zendatra.office.server.wopi;

import zendatra.common.FileUtils;
import zendatra.common.IdcMessageFactory;
import zendatra.common.IdcThreadLocalUtils;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;
import zendatra.office.common.IdcConstants;
import zendatra.office.server.rest.RestUtils;
import zendatra.office.server.utils.FolderInfo;
import zendatra.office.server.utils.OfficeStringUtils;
import zendatra.office.server.utils.WccFoldersUtils;
import zendatra.office.server.wopi.rest.WOPIRestUtils;
import zendatra.server.IdcServiceAction;
import zendatra.server.LegacyDirectoryLocator;
import zendatra.server.Service;
import zendatra.server.ServiceHandler;
import zendatra.server.ServiceManager;
import zendatra.shared.SharedObjects;
import zendatra.shared.UserData;
import zendatra.util.IdcMessage;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({ "nls" })
public class WOPIServiceHandler extends ServiceHandler
{

    // Shared WOPIManager obtained once per handler; every lock, unlock, relock and lock-query call
    // goes through it, so lock state is held there and not in this handler.
    public WOPIManager            m_wopiManager = WOPIManager.getInstance();

    // No setup is done here; the inherited service fields are what the actions depend on.
    public WOPIServiceHandler() throws DataException, ServiceException
    {
    }
        
    /**
     * Checks that WOPI coauthoring is enabled.
     * @throws ServiceException ServiceException  
     */
    @IdcServiceAction 
    public void isWOPICoauthoringSupported() throws ServiceException
    {
        // Rejects the request with code -64 whenever coauthoring is switched off, after logging a
        // localized error to the wopi trace section.
        if(!WOPIUtils.isWOPICoauthoringSupported()){
            IdcMessage msg = IdcMessageFactory.lc("csWOPICoauthNotEnabled");
            Report.error("wopi", null, msg);
            m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage(
                    "csWOPICoauthNotEnabled", null), -64);
        }
    }
    
    /**
     * Checks that WOPI is enabled and, if request validation is configured, validates the proof headers
     * and the age of the WOPI request.
     * @throws ServiceException ServiceException  
     */
    @IdcServiceAction 
    public void verifyWOPIRequest() throws ServiceException
    {
        // The global WOPI switch is checked first, so proof validation is never attempted when
        // WOPI is disabled.
        if(!WOPIUtils.isWOPISupported()){
            IdcMessage msg = IdcMessageFactory.lc("csWOPINotEnabled");
            Report.error("wopi", null, msg);
            m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage(
                    "csWOPINotEnabled", null), -64);
        }
        // Validation defaults to on; only an explicit false in the environment skips the proof and
        // age checks below.
        boolean verifyRespose = SharedObjects.getEnvValueAsBoolean(IdcConstants.WOPI_PARAMETER_KEY_REQUEST_VALIDATION_ENABLED, true);
        if(verifyRespose){
            // A fresh validator per request; init must succeed (the error key refers to discovery
            // data not being loaded) before any proof can be checked.
            WOPISecurityValidator wopiValidator = new WOPISecurityValidator();
            boolean isValid = wopiValidator.init();
            if(!isValid){
                String msg = LocaleUtils.encodeMessage(
                        "csWOPIUnableToValidateNoDiscoveryLoaded", null);
                Report.error("wopi", null,
                        msg, new Object[0]);
                m_service.createServiceExceptionEx(null, msg, -67);
            }
            
            // Both the current and the old proof headers are passed on, so a request signed with
            // either the current or the previous proof key can be accepted by the validator.
            String xWOPIProof = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Proof");
            String xWOPIProofOld = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-ProofOld");
            String xWOPITimeStamp = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-TimeStamp");
            
            // The proof is checked against the full request URL including its query parameters,
            // plus the raw access_token parameter; any change to either makes the signature check
            // fail.
            String originalURI = WOPIRestUtils.getFullUrlWithParams(m_binder);
            String originalToken = m_binder.getLocal("access_token");
            if(SystemUtils.m_verbose){
                Report.trace("wopi", 
                    "originalURI to be used for verification:\n" + originalURI, null);
            }
            
            // Age is only checked when the proof itself is valid; a request that is too old logs
            // its own message with the request time and then falls through to the generic failure
            // below.
            isValid = wopiValidator.isWOPIResponseValid(xWOPIProof, xWOPIProofOld, xWOPITimeStamp, originalURI, originalToken);
            if(isValid){
                // Also validate the age of the WOPI request 
                isValid = wopiValidator.isValidAge(xWOPITimeStamp);
                if(!isValid){
                    IdcMessage msg = IdcMessageFactory.lc("csWOPIUnableToValidateTooOld", 
                        new Object[] {
                        new Date(wopiValidator.getWOPIRequestTime()).toString() });
                    Report.error("wopi", null, msg);
                }
            }
            // Both a bad proof and a stale timestamp end here with code -32 and the original URI
            // in the message.
            if(!isValid){
                IdcMessage msg = IdcMessageFactory.lc("csWOPIUnableToValidateFailed", new Object[] {originalURI});
                Report.error("wopi", null, msg);
                m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage(
                    "csWOPIUnableToValidateFailed", null, originalURI), -32);
            }
        }
    }
    
    /**
     * If X-WOPI-MaxExpectedSize header exists, check the max size. If it's exceeded, send error message. If not exceeded, continue.
     * @throws ServiceException ServiceException  
     */
    @IdcServiceAction 
    public void validateMaxSize() throws ServiceException, DataException 
    {
        // Long.MAX_VALUE means no limit, so a request without the X-WOPI-MaxExpectedSize header
        // never fails this check.
        long expectedSize = Long.MAX_VALUE;
        String WOPIMaxExpectedSize = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-MaxExpectedSize");
        if(!OfficeStringUtils.isNullOrEmpty(WOPIMaxExpectedSize)){
            expectedSize = Integer.parseInt(WOPIMaxExpectedSize);
        }
        // dFileSize is looked up through the whole binder, so it must already be present, for
        // example from document info loaded earlier in the service.
        String dFileSize = m_binder.get("dFileSize");
        long iFileSize = Long.parseLong(dFileSize);
        // Example: header 1000 and dFileSize 2048 gives 2048 > 1000, so the request is rejected
        // with code -34 and both numbers in the message.
        if(iFileSize > expectedSize){
            IdcMessageFactory.lc("csWOPIMaxExpectedSizeTooSmall", new Object[] {WOPIMaxExpectedSize, dFileSize});
            m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage(
                    "csWOPIMaxExpectedSizeTooSmall", null, WOPIMaxExpectedSize, dFileSize), -34);
        }
    }
    
    /**
     * Puts the revision ID of the file into the binder.
     * @throws DataException DataException  
     */
    public void setItemVersionHeader() throws DataException
    {
        // dRevisionID may come from any binder level; it is normalized through
        // WOPIUtils.getStringValue and copied to the local data so later response handling reads
        // it from one place.
        String dRevisionID = WOPIUtils.getStringValue(m_binder.get("dRevisionID"));
        m_binder.putLocal("dRevisionID", dRevisionID);
    }

    // Runs the FLD_INFO service inside this request on the same binder and workspace, so whatever
    // it places in m_binder is visible to later actions, such as the FileInfo result set read
    // while building CheckFileInfo extras.
    @IdcServiceAction 
    public void getFileInfo() throws DataException, ServiceException {
        Service nestedService = ServiceManager.getInitializedService("FLD_INFO", m_binder,
            m_service.getWorkspace());
            nestedService.doRequestInternal();
    }

    /**
     * Set required fields for WOPI fileinfo of a given item
     * @param docInfo ResultSet 
     */
    private void setRequiredResponsePropertiesForCheckFileInfo(ResultSet docInfo) throws ServiceException
    {
        // A missing or empty DOC_INFO silently leaves all required CheckFileInfo keys unset.
        if(docInfo == null || docInfo.isEmpty())
        {
            return;
        }
        // Only the first row of the document info is used.
        docInfo.first();
        m_binder.putLocal("BaseFileName", WOPIUtils.getStringValue(docInfo.getStringValueByName("dOriginalName")));
        m_binder.putLocal("OwnerId", WOPIUtils.getStringValue(docInfo.getStringValueByName("dDocOwner")));
        m_binder.putLocal("Size", WOPIUtils.getFormattedNumberOrBooleanString(docInfo.getStringValueByName("dFileSize")));
        // UserId comes from the local dUser value, not from the document row.
        m_binder.putLocal("UserId", WOPIUtils.getStringValue(m_binder.getLocal("dUser")));
        // The same revision ID feeds both the WOPI Version property and dRevisionID, so a later
        // view or edit action sees the revision CheckFileInfo reported.
        String dRevisionID = WOPIUtils.getStringValue(docInfo.getStringValueByName("dRevisionID"));
        m_binder.putLocal("Version", dRevisionID);
        // Put dRevisionID also, to be used for a viewing/editing action
        m_binder.putLocal("dRevisionID", dRevisionID);
    }
    
    
    // Returns true only when reservedBy is non-empty and differs from the current user's name by
    // exact, case-sensitive comparison; for example "userA" against "UserA" counts as another
    // user, and an empty value counts as not reserved.
    private boolean isReservedByOtherUser(String reservedBy)
    {
        
        if(SystemUtils.m_verbose){
            Report.trace("wopi", 
            "+++++++++++\n+++++++++++\n+++++++++++\nCurrently reserved by: "+reservedBy+"\nCurrent user: "+m_service.getUserData().m_name, null);
        }
        if(!OfficeStringUtils.isNullOrEmpty(reservedBy)){
            String currentUser = m_service.getUserData().m_name;
            if(!reservedBy.equals(currentUser)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Set required extra fields for WOPI fileinfo of a given item
     * @param docInfo ResultSet 
     */
    private void setExtraResponsePropertiesForCheckFileInfo(ResultSet docInfo) throws DataException, ServiceException{

        // With no document row nothing is added, so callers must have loaded DOC_INFO beforehand.
        if(docInfo == null || docInfo.isEmpty())
        {
            return;
        }
        
        docInfo.first();
        
        // The capability flags are fixed values; they are passed through
        // getFormattedNumberOrBooleanString so they match the formatting of the other boolean
        // properties.
        m_binder.putLocal("SupportsExtendedLockLength", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        m_binder.putLocal("SupportsLocks", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        m_binder.putLocal("SupportsUpdate", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        
        m_binder.putLocal("LicenseCheckForEditIsEnabled", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        m_binder.putLocal("UserFriendlyName", WOPIUtils.getStringValue(m_binder.getLocal("dUser")));
        
        // If the user can edit the file, we just assume he/she can write.
        boolean isEditable = m_service.checkAccess(m_binder, 2);
        
        // Trace only; the access decision above is what drives the write, read-only and print
        // properties.
        if(SystemUtils.m_verbose){
            String docName = m_binder.getLocal("dDocName");
            String userName = m_binder.getLocal("dUser");
    
            String editableMsg = 
                String.format("Is file editable for user - %s %s %s", docName, userName, isEditable);
            Report.trace("wopi", editableMsg, null);
        }
        
        // Exactly one of UserCanWrite or ReadOnly is set here; UserCanWrite may still be
        // overridden to false further down for legacy formats.
        if(isEditable){
            m_binder.putLocal("UserCanWrite", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        }else{
            m_binder.putLocal("ReadOnly", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        }
        
        // Creating files relative to this one is always reported as not allowed, in line with
        // preprocessPutRelativeFile refusing that operation.
        m_binder.putLocal("UserCanNotWriteRelative", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        
        String hostFriendlyUrl = RestUtils.getHostFriendlyUrl();
        String dDocName = m_binder.getLocal("dDocName");
         
        String linkParameter = "";
        String linkPath = "";
        // A shared link ID switches off the folder breadcrumb entries further down.
        String sharedLinkID = m_binder.getLocal("dLinkID");
        if(!OfficeStringUtils.isNullOrEmpty(sharedLinkID)){
            linkParameter = "&dLinkID=" + sharedLinkID;
            linkPath = "/link/" + sharedLinkID;
        }
        
        // If either the host URL or dDocName is empty, the edit and view URLs stay empty strings
        // instead of being built with missing parts.
        boolean isEmptyFrontEnd = OfficeStringUtils.isNullOrEmpty(hostFriendlyUrl) || OfficeStringUtils.isNullOrEmpty(dDocName);
        
        String downloadUrl = "";
        if(!isEmptyFrontEnd)
        {
            downloadUrl = String.format(
                "%s/cs/idcplg?IdcService=GET_FILE&RevisionSelectionMethod=Latest&dDocName=%s", 
                    hostFriendlyUrl, dDocName);
        }
        
        String hostEditUrl = "";
        if(!isEmptyFrontEnd)
        {
            hostEditUrl = String.format(
                "%s/cs/idcplg?IdcService=OFFICE_ONLINE_VIEW&RevisionSelectionMethod=Latest&dDocName=%s&action=edit",
                    hostFriendlyUrl, dDocName);
        }
        
        String hostViewUrl = "";
        if(!isEmptyFrontEnd)
        {
            hostViewUrl = String.format(
                    "%s/cs/idcplg?IdcService=OFFICE_ONLINE_VIEW&RevisionSelectionMethod=Latest&dDocName=%s&action=view",
                    hostFriendlyUrl, dDocName);
        }
        
        // Read-only users also lose printing, so the print flag follows the same access check as
        // writing.
        if (!isEditable) {// don't allow printing
            m_binder.putLocal("DisablePrint", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        }
        
        // URLs the host does not offer are set to empty strings so every key is present in the
        // response.
        m_binder.putLocal("CloseUrl", "");
        m_binder.putLocal("FileSharingUrl", "");
        m_binder.putLocal("FileUrl", "");
        m_binder.putLocal("FileVersionUrl", "");
        m_binder.putLocal("HostEditUrl", hostEditUrl);
        m_binder.putLocal("HostEmbeddedViewUrl", "");
        m_binder.putLocal("HostViewUrl", hostViewUrl);
        m_binder.putLocal("SignoutUrl", "");
        m_binder.putLocal("EditModePostMessage", WOPIUtils.getFormattedNumberOrBooleanString("false"));
        // The post-message origin is the host URL even when it is empty.
        m_binder.putLocal("PostMessageOrigin", hostFriendlyUrl);
        
        String parentFolderGUID = null;
        String parentFolderName = null;
        
        // The parent folder name is looked up from the fParentGUID of the first FileInfo row, if a
        // FileInfo result set is present in the binder.
        ResultSet fileInfo = m_binder.getResultSet("FileInfo");
        if(fileInfo != null && !fileInfo.isEmpty()){
            fileInfo.first();        
            parentFolderGUID = fileInfo.getStringValueByName("fParentGUID"); 
            FolderInfo parentFolderInfo = WccFoldersUtils.getFolderInfo(parentFolderGUID);
            if(parentFolderInfo != null){
                parentFolderName = parentFolderInfo.getName();
            }
        }
        
        // Breadcrumb links point at the folder browse service; the brand link browses the root
        // path "/".
        String fldBrowseUrl = String.format("%s/cs/idcplg?IdcService=FLD_BROWSE&path=", hostFriendlyUrl);
        String breadcrumbBrandUrl = fldBrowseUrl + "/";
        String breadcrumbFolderUrl = null;
        String parentPath = m_binder.getLocal("fParentPath");
        // An empty path or the root "/" means there is no folder crumb, so any folder name found
        // above is dropped too.
        if(OfficeStringUtils.isNullOrEmpty(parentPath))
        {
            breadcrumbFolderUrl = null;
            parentFolderName = null;
        }
        else if(parentPath.equals("/")){
            breadcrumbFolderUrl = null;
            parentFolderName = null;
        }else{
            // Example: fParentPath "/Projects/Q1" gives
            // "<host>/cs/idcplg?IdcService=FLD_BROWSE&path=" followed by the URL-encoded path.
            breadcrumbFolderUrl = fldBrowseUrl + StringUtils.encodeUrlStyle(parentPath, '%', false); 
        }

        // The brand name is a fixed string.
        m_binder.putLocal("BreadcrumbBrandName", "Oracle WebCenter Content");
        m_binder.putLocal("BreadcrumbBrandUrl", breadcrumbBrandUrl);
        m_binder.putLocal("BreadcrumbDocName", WOPIUtils.getStringValue(docInfo.getStringValueByName("dOriginalName")));
        // Folder crumbs are added only outside the shared-link case and only for values that
        // survived the checks above.
        if(OfficeStringUtils.isNullOrEmpty(sharedLinkID)){
            if(!OfficeStringUtils.isNullOrEmpty(parentFolderName)){
                m_binder.putLocal("BreadcrumbFolderName", parentFolderName);
            }
            if(!OfficeStringUtils.isNullOrEmpty(breadcrumbFolderUrl)){
                m_binder.putLocal("BreadcrumbFolderUrl",
                    breadcrumbFolderUrl);
            }
        }
        
        String extension = docInfo.getStringValueByName("dExtension");
        // The WOPI extension carries a leading dot: "docx" becomes ".docx", and an empty extension
        // stays "".
        String fileExtension = OfficeStringUtils.isNullOrEmpty(extension) ? "" : "." + extension;
        m_binder.putLocal("FileExtension", fileExtension);
        // A file name max length of 0 is sent as a formatted number.
        m_binder.putLocal("FileNameMaxLength", WOPIUtils.getFormattedNumberOrBooleanString("0"));
        
        // Disable caching if configured
        if(WOPIUtils.isBrowserCachingDisabled()){
            m_binder.putLocal("DisableBrowserCachingOfUserContent", WOPIUtils.getFormattedNumberOrBooleanString("true"));
        }

        // Placed after the access check so it wins: for doc, ppt and xls (any case) UserCanWrite
        // is forced to false even for users with edit access.
        if(!OfficeStringUtils.isNullOrEmpty(extension) &&
                (extension.equalsIgnoreCase("doc") ||
                        extension.equalsIgnoreCase("ppt") ||
                        extension.equalsIgnoreCase("xls") )) {
            // Legacy binary Office formats are not writable
            m_binder.putLocal("UserCanWrite", WOPIUtils.getFormattedNumberOrBooleanString("false"));
        }

    }

    /**
     * Check access for a file and return response needed by CheckFileInfo
     */
    @IdcServiceAction
    public void setResponsePropertiesForCheckFileInfo() throws ServiceException, DataException
    {
        // DOC_INFO must already be in the binder; if it is missing or empty the request fails with
        // code -16 naming the requested item.
        ResultSet docInfo = m_binder.getResultSet("DOC_INFO");
        if(docInfo == null || docInfo.isEmpty())
        {
            String msg = LocaleUtils.encodeMessage("csWOPIFailedToGetFileInfo", null, m_binder.getLocal("item"));
            m_service.createServiceExceptionEx(null, msg, -16);
        }

        String fileName = docInfo.getStringValueByName("dOriginalName");        
        // The original file name decides whether the file is an Office file this host serves;
        // otherwise code -24.
        if(!WOPIUtils.isSupportedOfficeFile(fileName))
        {
            String msg = LocaleUtils.encodeMessage("csWOPINotSupportedOfficeFile", null, fileName);
            m_service.createServiceExceptionEx(null, msg, -24);
        }
        
        // Required properties go first, then the extras, which override some of them (UserCanWrite
        // for legacy formats).
        setRequiredResponsePropertiesForCheckFileInfo(docInfo);
        
        // Set extra response properties.
        setExtraResponsePropertiesForCheckFileInfo(docInfo);
        // Document-info result sets are removed once their values have been copied into local
        // properties.
        removeDocInfoResultSets();
    }


    /** Determines the lock action to be taken based on the X-WOPI-Override header value 
     * Yields to one of the following services: WOPI_LOCK_FILE, WOPI_UNLOCK_AND_RELOCK_FILE, WOPI_UNLOCK_FILE,
     * WOPI_REFRESH_LOCK_FILE, WOPI_PUT_RELATIVE_FILE, WOPI_RENAME_FILE
     * @throws ServiceException 
     * @throws DataException 
     * */
    @IdcServiceAction
    public void wopiDetermineLockAction() throws ServiceException, DataException 
    {
        // The X-WOPI-Override header is mandatory; when it is absent the request fails with code
        // -97.
        String wopiOverride = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Override");
        if (OfficeStringUtils.isNullOrEmpty(wopiOverride)){            
            String msg = LocaleUtils.encodeMessage("csWOPIMandatoryHeaderIsMissing", null, "X-WOPI-Override");
            m_service.createServiceExceptionEx(null, msg, -97);
        }
        String serviceName = null;
        // LOCK means two things: without X-WOPI-OldLock it is a plain lock, with it an
        // unlock-and-relock.
        if("LOCK".equals(wopiOverride)){
            String oldLock = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-OldLock");            
            if(OfficeStringUtils.isNullOrEmpty(oldLock)){// if X-WOPI-OldLock header is missing, then it's just a lock operation
                serviceName = "WOPI_LOCK_FILE";
            }else{// else, it's an unlock and relock scenario
                serviceName = "WOPI_UNLOCK_AND_RELOCK_FILE";
            }
        }else if("UNLOCK".equals(wopiOverride)){
            serviceName = "WOPI_UNLOCK_FILE";            
        }else if("REFRESH_LOCK".equals(wopiOverride)){
            serviceName = "WOPI_REFRESH_LOCK_FILE";            
        }else if("PUT_RELATIVE".equals(wopiOverride)){ // save as-like scenarios
            serviceName = "WOPI_PUT_RELATIVE_FILE";
        }else if("RENAME_FILE".equals(wopiOverride)){ // e.g. when file is renamed in-app
            // Any value not matched here, GET_LOCK included, leaves serviceName null and ends in
            // the not-supported branch below.
            serviceName = "WOPI_RENAME_FILE";
        }else if("GET_LOCK".equals(wopiOverride)){
            // not handled
        }
        
        // IdcService is overwritten before the nested call so the nested service runs under its
        // own name on the shared binder; its output therefore lands in m_binder.
        if(!OfficeStringUtils.isNullOrEmpty(serviceName)){ 
            m_binder.putLocal("IdcService", serviceName);
            Service nestedService = ServiceManager.getInitializedService(serviceName, m_binder,
                m_workspace);
            // Any failure of the nested service is rethrown unchanged to the caller.
            try{
                nestedService.doRequestInternal();
            }catch(Exception e){
                throw e;
            }
        }else{
            // Unknown or unhandled override values fail with code -64 and the header value in the
            // message.
            String msg = LocaleUtils.encodeMessage("csWOPIXWOPIOverrideParameterNotSupported", null, wopiOverride);
            m_service.createServiceExceptionEx(null, msg, -64);
        }
    }
    
    /**
     * Verify X-WOPI-Lock exists
     * @throws ServiceException 
     */
    @IdcServiceAction
    public void containsWopiLockId() throws ServiceException
    {
        // Guard action for lock services; only presence is checked, and matching the lock is left
        // to WOPIManager.
        String wopiLockId = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Lock");
        if(OfficeStringUtils.isNullOrEmpty(wopiLockId)){
            String msg = LocaleUtils.encodeMessage("csWOPIMandatoryHeaderIsMissing", null, "X-WOPI-Lock");
            m_service.createServiceExceptionEx(null, msg, -97);
        }
    }
    
    /**
     * Verify X-WOPI-OldLock exists
     * @throws ServiceException 
     */
    @IdcServiceAction
    public void containsWopiOldLockId() throws ServiceException
    {
        // Same presence-only guard for the old lock ID used by unlock-and-relock.
        String wopiLockId = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-OldLock");
        if(OfficeStringUtils.isNullOrEmpty(wopiLockId)){
            String msg = LocaleUtils.encodeMessage("csWOPIMandatoryHeaderIsMissing", null, "X-WOPI-OldLock");
            m_service.createServiceExceptionEx(null, msg, -97);
        }
    }

    
    
    /**
     * Checks the existence of an item by its qualified identifier and puts the id of the item into the binder.
     * Throws an error if the identifier is missing, has no valid qualifier or the item does not exist.
     * 
     * @throws DataException
     * @throws ServiceException
     */
    @IdcServiceAction
    public void doesFileExist() throws DataException, ServiceException {
        
        // Find a given file by qualifier
        String itemQualifiedIdentifier = m_binder.get("item");
        
        // Empty or missing "item" fails with code -97; m_binder.get searches past the local data
        // as well.
        if (OfficeStringUtils.isNullOrEmpty(itemQualifiedIdentifier))
        {
            String msg = LocaleUtils.encodeMessage("csFldInvalidIdentifier", null, itemQualifiedIdentifier);
            m_service.createServiceExceptionEx(null, msg, -97);
        }
        String itemIdentifier = null;
        // Only qualified identifiers accepted by WccFoldersUtils.hasValidQualifier are resolved;
        // anything else fails with code -96.
        if(WccFoldersUtils.hasValidQualifier(itemQualifiedIdentifier))
        {
            itemIdentifier = WccFoldersUtils.getItemIdentifier(itemQualifiedIdentifier); // GUID
            
            String parentID = null;
            // Existence is decided by the folder lookup returning a parent ID; no info or a null
            // parent is treated as a missing item and raises a DataException with code -16.
            FolderInfo folderInfo = WccFoldersUtils.getFolderInfo(itemIdentifier);
            if(folderInfo != null){
                parentID = folderInfo.getParentID();
            }
            
            if (parentID == null) {
                // no such file
                throw new DataException(null, -16, "csFldDoesNotExist", new Object[] {
                    itemIdentifier });
            }
        }
        else 
        { // any other identifier is considered invalid
            String msg = LocaleUtils.encodeMessage("csFldInvalidIdentifier", null, itemQualifiedIdentifier);
            m_service.createServiceExceptionEx(null, msg, -96);
        }
        // The resolved identifier is stored locally so getFileIdentifier and later actions can
        // reuse it without resolving again.
        m_binder.putLocal("itemIdentifier", itemIdentifier);
    }
    
    /**
     * Locks an item with the lock ID from the X-WOPI-Lock header
     * @throws DataException
     * @throws ServiceException
     */
    @IdcServiceAction
    public void lockFile() throws DataException, ServiceException {
            
        // Get lock ID as string from X-WOPI-Lock header (mandatory)
        String wopiLockId = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Lock");
        // The document name, not the GUID from doesFileExist, is the key WOPIManager locks under;
        // all lock actions use dDocName the same way.
        String itemIdentifier = m_binder.getLocal("dDocName");
        m_wopiManager.lockFile(wopiLockId, itemIdentifier,
            m_service, m_binder);
    }
    
    /**
     * Unlocks an item with the lock ID from the X-WOPI-Lock header
     * @throws DataException
     * @throws ServiceException
     */
    @IdcServiceAction
    public void unLockFile() throws DataException, ServiceException {
        
        // Unlocking sends the X-WOPI-Lock value so WOPIManager can compare it with the stored
        // lock.
        String itemIdentifier = m_binder.getLocal("dDocName");
        String wopiLockId = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Lock");
        m_wopiManager.unLockFile(wopiLockId, itemIdentifier, m_service, m_binder);
    }

    /**
     * Relocks the item to a new Lock ID
     * @throws DataException
     * @throws ServiceException
     */
    @IdcServiceAction
    public void relockFile() throws DataException, ServiceException {
        
        // Relock passes the new lock ID from X-WOPI-Lock for the same dDocName.
        String wopiLockId = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Lock");            
        String itemIdentifier = m_binder.getLocal("dDocName");
        m_wopiManager.relockFile(wopiLockId, itemIdentifier, m_service, m_binder);
    }

    /**
     * First unlocks an item, then relocks with a new ID
     * @throws DataException
     * @throws ServiceException
     */
    @IdcServiceAction
    public void unLockFileAndRelockFile() throws DataException, ServiceException {

        // The old ID comes from X-WOPI-OldLock and the new one from X-WOPI-Lock; WOPIManager
        // performs both steps in one call.
        String oldWOPILockId =  WOPIUtils.getHeaderValue(m_binder, "X-WOPI-OldLock");
        String wopiLockId = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Lock");
        String fileIdentifier = m_binder.getLocal("dDocName");
        m_wopiManager.unLockFileAndRelockFile(oldWOPILockId, wopiLockId, fileIdentifier, m_service, m_binder);
    }
    
    
    /**
     * Returns the item identifier from the binder, resolving it from the qualified item first if it is not set.
     * @return the item identifier
     * @throws DataException 
     * @throws ServiceException 
     */
    private String getFileIdentifier() throws ServiceException, DataException
    {
        // Resolves lazily: if doesFileExist has not run yet it is run now, which may fail the
        // request and otherwise fills itemIdentifier.
        String itemIdentifier = m_binder.get("itemIdentifier");
        if(OfficeStringUtils.isNullOrEmpty(itemIdentifier)){
            doesFileExist();
            itemIdentifier = m_binder.get("itemIdentifier");
        }    
        return itemIdentifier;
    }
    
    /**
     * Takes in PutFile request from the client and checks in a new version for the given file.
     * A file that is not locked may only be updated when it is a zero-byte file.
     * A locked file may only be updated with the matching lock ID from the X-WOPI-Lock header.
     * @throws ServiceException 
     * @throws DataException
     */
    @IdcServiceAction 
    public void processPutFile() throws ServiceException, DataException{
        
        // 1. Get original fileInfo:
        String dDocName = m_binder.getLocal("dDocName");
        
        // 2. Get file content and file name
        String filePath = m_binder.getLocal("filePath");
        // The uploaded content must already be saved to a path in filePath; without it the request
        // fails with code -16.
        if(OfficeStringUtils.isNullOrEmpty(filePath)){
            // no file found
            String errorMsg = LocaleUtils.encodeMessage("csWOPIInternalFileNotCreated", null, dDocName);
            throw new ServiceException(-16, errorMsg);
        }
        
        // This trace is written whether or not verbose tracing is on.
        String putFileLockId = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Lock");
        Report.trace("wopi",
            "PutFile called with lockid input as " + putFileLockId, null);
        
        // check if the file is locked:
        boolean isFileLocked = m_wopiManager.isFileLocked(dDocName);
        
        // An unlocked file may only receive content when DOC_INFO reports dFileSize exactly "0"; a
        // missing DOC_INFO leaves fileSize null, which is also rejected.
        if(!isFileLocked){ 
            String fileSize = null;
            // check if it's a 0-byte file:
            DataResultSet docInfo = (DataResultSet) m_binder.getResultSet("DOC_INFO");
            if(docInfo != null && !docInfo.isEmpty())
            {
                docInfo.first();
                fileSize = docInfo.getStringValueByName("dFileSize");
            }
            boolean isZeroByteFile = "0".equals(fileSize);
            if(!isZeroByteFile){
                // The localized reason is placed in the binder as well as in the -50 error, for
                // use in the response.
                String lockFailureReason = LocaleResources.getString("csWOPIFileSizeNotZero", null, dDocName);
                m_binder.putLocal("lockFailureReason", lockFailureReason);
                String errorMsg = LocaleUtils.encodeMessage("csWOPIFileSizeNotZero", null, dDocName);
                m_service.createServiceExceptionEx(null, errorMsg, -50);
            }
            if(SystemUtils.m_verbose){
                Report.trace("wopi",
                    "PutFile is updating a zero-byte file with dDocName " + dDocName,
                    null);
            }
        }
        // A locked file requires the X-WOPI-Lock header to match the stored lock for dDocName; a
        // mismatch fails with code -50.
        if (isFileLocked) {
            // The lock must match the given lock ID
            String givenWOPILockID = WOPIUtils.getHeaderValue(m_binder, "X-WOPI-Lock");
            boolean isFileLockedForId =
                    m_wopiManager.isFileLockedForId(dDocName, givenWOPILockID, m_binder, m_service);

            if (!isFileLockedForId) {
                String errorMsg = LocaleUtils.encodeMessage("csWOPIFailedLockMismatch", null, dDocName);
                m_service.createServiceExceptionEx(null, errorMsg, -50);
            }
        }

        // The check-in name falls back from fFileName to the document's original name and finally
        // to a fixed name, so the check-in never gets an empty primaryFile.
        String fileName = m_binder.getLocal("fFileName");
        if (OfficeStringUtils.isNullOrEmpty(fileName)) {
            DataResultSet docInfo = (DataResultSet) m_binder.getResultSet("DOC_INFO");
            if (docInfo != null && !docInfo.isEmpty()) {
                docInfo.first();
                fileName = docInfo.getStringValueByName("dOriginalName");
            }
        }
        if (OfficeStringUtils.isNullOrEmpty(fileName)) {
            fileName = "MS365EditedFile";
        }
        
        // 3. Check in the new version:
        checkinNewVersion(dDocName, filePath, fileName);
        if (SystemUtils.m_verbose) {
            Report.trace("wopi",
                "New version checkin is successful for file "+dDocName,
                null);
        }
    }

    /**
     * Not supported at this time
     * @throws ServiceException
     * @throws DataException
     */
    @IdcServiceAction 
    public void preprocessPutRelativeFile() throws ServiceException, DataException{
        // Every put-relative request is refused with code -64 and the current service name in the
        // message.
        String msg = LocaleUtils.encodeMessage("csWOPIServiceNotSupported", null, m_binder.getLocal("IdcService"));
        m_service.createServiceExceptionEx(null, msg, -64);
    }
    
    /**
     * Checks in a new version with the content received from the WOPI PutFile request.
     * @param dDocName
     * @param filePath
     * @param fileName
     * @throws ServiceException
     */
    private void checkinNewVersion(String dDocName, String filePath, String fileName)
            throws DataException, ServiceException {
        if (SystemUtils.m_verbose) {
            Report.trace("wopi",
                "Start to check in new version for file "+ fileName+" to "+dDocName,
                null);
        }
        // These values are written into the shared m_binder, so they are still there for the
        // caller after the check-in.
        m_binder.putLocal("primaryFile", fileName);
        m_binder.putLocal("primaryFile:path", filePath);
        m_binder.putLocal("noRedirect", "true");
        m_binder.putLocal("doRetrieveMetadata", "0");
        
        // Force a check-out by the current user
        m_binder.putLocal("ReservedBy", m_binder.getLocal("dUser"));
        m_binder.putLocal("isForceCheckout", "1");
        
        // Hand-off to the universal check-in service
        m_binder.putLocal("IdcService", "CHECKIN_UNIVERSAL");

        // Clear the query string in the environment
        m_binder.setEnvironmentValue("QUERY_STRING", "");

        if(SystemUtils.m_verbose){
            Report.trace("wopi",
                    "======= binder value:\n"  + m_binder.toString(),
                    null);
        }
        
        // Any failure of the nested check-in is wrapped with code -32 and the file and document
        // names, keeping the original exception as the cause.
        try {
            Service nestedService = ServiceManager.getInitializedService("CHECKIN_UNIVERSAL", m_binder,
                m_workspace);
            nestedService.doRequestInternal();
        } catch (Exception e) {
            String errorMsg = LocaleUtils.encodeMessage("csWOPIFailedToCheckin", null, fileName, dDocName);
            m_service.createServiceExceptionEx(e, errorMsg,
                    -32);
        }
        if (SystemUtils.m_verbose) {
            Report.trace("wopi",
                "New version is created for " +fileName+ " in " +dDocName, null);
        }
    }

    // Checks, in order, that WOPI is enabled (code -64), discovery data is loaded (-1), the action
    // is present (-97) and supported (-24), the extension is a supported Office format (-24), and
    // that an edit request has write access (-20).
    @IdcServiceAction
    public void verifyWOPIActionParameters() throws ServiceException, DataException {
        if(!WOPIUtils.isWOPISupported()){
            // WOPI is not enabled
            m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage(
                    "csWOPINotEnabled", null), -64);
        }
        // Verify that WOPIActions ResultSet is available
        DataBinder discoveryBinder = (DataBinder) SharedObjects.getObject(
                "WOPI", "discoveryBinder");

        if (discoveryBinder == null) {
            m_service
                    .createServiceExceptionEx(null,
                            LocaleUtils.encodeMessage("csWOPIUnableToReturnActionNoDiscoveryLoaded", null),
                            -1);
        }
        // Discovery data is shared server-wide under the "WOPI"/"discoveryBinder" key; its
        // WOPIActions result set is what action URLs are later looked up in.
        DataResultSet wopiActions = (DataResultSet) discoveryBinder.getResultSet("WOPIActions");
        if (wopiActions == null) {
            m_service
                    .createServiceExceptionEx(null,
                            LocaleUtils.encodeMessage("csWOPIUnableToReturnActionNoDiscoveryLoaded", null),
                            -1);
        }
        
        // Only actions in WOPIServiceConstants.sWopiSupportedActions pass, matched with
        // case-sensitive contains.
        String action = m_binder.getLocal("action");
        if(OfficeStringUtils.isNullOrEmpty(action)){
            m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage("csWOPIUnableToReturnActionMissing", null),
                    -97);
        }
        // Make sure the request is to support an action valid for WCC - 'verb' endpoint validation
        if(!WOPIServiceConstants.sWopiSupportedActions.contains(action)){
            String msg = LocaleUtils.encodeMessage("csWOPINotSupportedAction", null, action);
            m_service.createServiceExceptionEx(null, msg, -24);
        }
        
        // Take the extension from the document if it is not given
        String ext = m_binder.getLocal("extension");
        // Without an explicit extension the document's dExtension is used and copied into the
        // local "extension", so getWOPIActionInfo later sees the same value.
        if(OfficeStringUtils.isNullOrEmpty(ext)){
            ext = m_binder.get("dExtension");
            m_binder.putLocal("extension", ext);
        }
        // validate if extension is currently supported in WCC
        boolean isSupportedOfficeFormat = WOPIUtils.isSupportedOfficeFormat(ext);
        if(!isSupportedOfficeFormat){
            String msg = LocaleUtils.encodeMessage("csWOPINotSupportedOfficeFileFormat", null, ext);
            m_service.createServiceExceptionEx(null, msg, -24);
        }
        
        // The 'edit' action requires write access to the file
        if(action.equalsIgnoreCase("edit")){
            // Access level 2 is the same check CheckFileInfo uses to decide UserCanWrite.
            boolean isEditable = m_service.checkAccess(m_binder, 2);
            if(!isEditable){
                String userName = m_binder.getLocal("dUser");
                String msg = LocaleUtils.encodeMessage("csWOPINoEditPermission", null, userName);
                m_service.createServiceExceptionEx(null, msg, -20);
            }
        }
    }

    // dDocName is always required (code -97); RevisionSelectionMethod is required only for
    // WOPI_GET_FILE and, when given, must be exactly "Latest" or "LatestReleased" (code -96).
    @IdcServiceAction 
    public void verifyWopiQueryParams() throws ServiceException {
        /***************************************************************************
         *  Verify dDocName parameter
         ***************************************************************************/
        String dDocName = m_binder.getLocal("dDocName");

        if(OfficeStringUtils.isNullOrEmpty(dDocName))
        {
            String msg = LocaleUtils.encodeMessage("csWOPINeedsDocName", null);
            m_service.createServiceExceptionEx(null, msg, -97);
        }

        /***************************************************************************
         * Verify RevisionSelectionMethod parameter
         ***************************************************************************/
        String revisionSelectionMethod = m_binder.getLocal("RevisionSelectionMethod");

        if (OfficeStringUtils.isNullOrEmpty(revisionSelectionMethod)) {
            // the parameter is mandatory for WOPI_GET_FILE
            String idcService = m_binder.getLocal("IdcService");
            if(idcService != null && idcService.equals("WOPI_GET_FILE"))
            {
                String msg = LocaleUtils.encodeMessage("csWOPINeedsRevisionSelectionMethod", null);
                m_service.createServiceExceptionEx(null, msg, -97);
            }
        }
        else if(!revisionSelectionMethod.equals("Latest") && !revisionSelectionMethod.equals("LatestReleased"))
        {
            // only 'LatestReleased' and 'Latest' parameters are allowed
            String msg = LocaleUtils.encodeMessage("csWOPIInvalidRevisionSelectionMethod", null);
            m_service.createServiceExceptionEx(null, msg, -96);
        }
    }

    // Removes everything up to the first dot and lowercases the rest, then returns the suffix
    // entry at the index of the first prefix that starts that name, or the last suffix as default.
    // Example: login "x.bob", prefixes "al,bo", suffixes "s1,s2,s3" gives "s2". It returns null
    // unless there are strictly more suffixes than prefixes, so a default always exists.
    private String getPassword(String userLoginName){
        if(OfficeStringUtils.isNullOrEmpty(userLoginName)){
            return null;
        }
        //chopping off user.login to get the prefix-like user name
        String userName = userLoginName.substring(userLoginName.indexOf(".") + 1).toLowerCase();
        Report.trace("wopi", "======\nCurrent user's name to match: " + userName, null);
        
        // Debug only: each prefix is matched with the password at the same position; the last password is the default
        String prefixesStr = SharedObjects.getEnvironmentValue("WOPIDebugUseBasicAuthenticationPrefixes");
        String suffixesStr = SharedObjects.getEnvironmentValue("WOPIDebugUseBasicAuthenticationSuffixes");
        
        List<String> prefixes = StringUtils.makeListFromSequenceSimple(prefixesStr);
        List<String> suffixes = StringUtils.makeListFromSequenceSimple(suffixesStr);
        
        int sizePrefixes = prefixes.size();
        int sizeSuffixes = suffixes.size();
        if(sizePrefixes == 0 || sizeSuffixes == 0 || sizePrefixes >= sizeSuffixes){
            return null;
        }
        for(int i = 0; i < sizePrefixes; i ++){
            String prefix = prefixes.get(i).toLowerCase();
            if(userName.startsWith(prefix)){
                Report.trace("wopi", "======\nLocated a matching password", null);
                return suffixes.get(i);
            }
        }
        Report.trace("wopi", "======\nLocated default one", null);
        return suffixes.get(sizeSuffixes - 1);
    }

    /**
     * Creates an encrypted access token from the user login name and the expiration.
     * @param userLoginName username of the current authenticated user
     * @param expiration expiration time in milliseconds
     * @return the generated access token
     * @throws ServiceException 
     */
    private String createAccessToken(String userLoginName, long expiration) throws ServiceException
    {
        // A blank login name yields null instead of a token.
        if(OfficeStringUtils.isNullOrEmpty(userLoginName)){
            return null;
        }
        // The clear text is "<login>-<expiration>", for example "userA-5000", and is then
        // encrypted through WOPIUtils.encryptToken.
        String source = userLoginName + "-" + expiration;
        return WOPIUtils.encryptToken(source);
    }

    /**
     * Creates an encrypted access token from the user login name, the expiration and the shared link ID.
     * @param userLoginName username of the current authenticated user
     * @param expiration expiration time in milliseconds
     * @param dLinkID used for shared link scenario
     * @return the generated access token
     * @throws ServiceException 
     */
    private String createAccessToken(String userLoginName, long expiration, String dLinkID) throws ServiceException
    {
        if(OfficeStringUtils.isNullOrEmpty(userLoginName)){
            return null;
        }
        // Same form as the two-argument version, with "-<dLinkID>" appended only when a link ID is
        // given, for example "userA-5000-L1".
        String source = userLoginName + "-" + expiration;
        if(!OfficeStringUtils.isNullOrEmpty(dLinkID)){
            source = source + "-" + dLinkID;
        }
        return WOPIUtils.encryptToken(source);
    }

    /**
     * Generates an access token for the current user and puts it with its expiration time (accessTokenTTL)
     * into the binder. If WOPI coauthoring is supported, the token is bound to the requested resource.
     * On failure an empty token with a zero expiration is returned.
     *   
     * @throws ServiceException
     * @throws DataException
     */
    @IdcServiceAction 
    public void getWOPIAccessToken() throws ServiceException, DataException   
    {
        String accessTokenTTL = null;
        String accessToken = null;
        try
        {
            
            // The login name comes from the local dUserLoginName first and falls back to the
            // service's user data.
            String userLoginName = m_binder.getLocal("dUserLoginName");
            if(OfficeStringUtils.isNullOrEmpty(userLoginName)){
                // If we cannot get username from binder, then try to get from service
                userLoginName = m_service.getUserData().m_name;                
                if(SystemUtils.m_verbose){
                    Report.trace("wopi",
                        "We have to get user login name from user data: "+userLoginName,
                        null);
                }
            }
            if (OfficeStringUtils.isNullOrEmpty(userLoginName)) {
                Report.error("wopi",
                    "Failed to extract user login name from both binder and "
                    + "service user data. Current binder: "
                    + m_binder, null);
                m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage(
                        "csWOPIGettingUsernameFailed", null), -64);
            }
            
            // Lifetime in hours defaults to 24, and any value below 1 is also replaced by 24.
            int expirationInHour = SharedObjects.getEnvironmentInt(
                    "WOPIAccessTokenExpirationInHour", 24);
            if (expirationInHour < 1) {
                expirationInHour = 24;
            }
            
            // Absolute expiry in milliseconds: with 2 hours the token expires at now + 7,200,000
            // ms; the long cast keeps the multiplication from overflowing int.
            long ttl = ((long) expirationInHour * 3600000L) + System.currentTimeMillis();
            accessTokenTTL = ttl + "";
            
            String sharedLinkID = m_binder.getLocal("dLinkID");
            if(WOPIUtils.isWOPICoauthoringSupported()){    
                // Creates WOPI access token rather than WCC-centric access token
                String itemQualifiedIdentifier = m_binder.getLocal("item");
                
                WOPIResourceType resourceType = WOPIResourceType.ECOSYSTEM;
                String itemGUID = null;
                
                // A missing item gives an ECOSYSTEM token with no GUID; "fFileGUID:" or
                // "fFolderGUID:" followed by at least one character gives a FILE or CONTAINER
                // token; anything else, including a bare prefix, fails with code -96.
                if(itemQualifiedIdentifier != null){
                    // item is a file or a folder
                    
                    if(itemQualifiedIdentifier.startsWith("fFileGUID:") && itemQualifiedIdentifier.length()>"fFileGUID:".length()){
                        resourceType = WOPIResourceType.FILE;
                        itemGUID = WccFoldersUtils.getItemIdentifier(itemQualifiedIdentifier);
                    }else if(itemQualifiedIdentifier.startsWith("fFolderGUID:") && itemQualifiedIdentifier.length()>"fFolderGUID:".length()){
                        resourceType = WOPIResourceType.CONTAINER;
                        itemGUID = WccFoldersUtils.getItemIdentifier(itemQualifiedIdentifier);
                    }else{
                        // invalid identifier
                        String msg = LocaleUtils.encodeMessage("csFldInvalidIdentifier", null, itemQualifiedIdentifier);
                        m_service.createServiceExceptionEx(null, msg, -96);
                    }
                }    

                accessToken = WOPIUtils.createAccessToken(resourceType, itemGUID, userLoginName, ttl, sharedLinkID);
            }else{
                // just token, no need to resource type and resource guid
                accessToken = createAccessToken(userLoginName, ttl, sharedLinkID);
            }
        }
        catch (Exception e)
        {
            // Every failure inside the try, including the service errors raised above, ends here:
            // later actions are told to skip, and an empty token with expiry "0" is returned
            // instead of an error.
            Report.error(null, "Failed to generate a new access token", e);
            m_service.setConditionVar("isSkipNextActions", true);
            accessToken = "";
            accessTokenTTL = "0";
        }
        m_binder.putLocal("accessToken", accessToken);
        m_binder.putLocal("accessTokenTTL", accessTokenTTL);

    }

    // Produces a token only when the request sets getOAuthToken true; by default it does nothing.
    @IdcServiceAction 
    public void getAccessToken() throws ServiceException, DataException
    {
        boolean getAccessToken = DataBinderUtils.getBoolean(m_binder, "getOAuthToken", false);
        if (getAccessToken)
        {
            getWOPIAccessToken();
        }
    }

    private void validateNewFileInfo(String fileName, String description) throws ServiceException, DataException{
        // Check file extension
        boolean isValidExtension = false;
        // The extension is compared against WOPIServiceConstants.WOPI_NEW_FILE_EXTENSIONS with
        // exact, case-sensitive equality; the description is not checked here.
        String extension = FileUtils.getExtension(fileName, false);
        for(String validExtension : WOPIServiceConstants.WOPI_NEW_FILE_EXTENSIONS){
            if(validExtension.equals(extension)){
                isValidExtension = true;
                break;
            }
        }
        if(!isValidExtension){
            String msg = LocaleUtils.encodeMessage("csWOPIInvalidNewFileExtension", null, extension);
            throw new ServiceException(-96, msg);
        }        
    }
    
    /**
     * Creates a zero-byte content and add it as a new file.
     * If get GUID from the fresh new zero byte file, set it to our binder. 
     * Throws exception if GUID cannot be retrieved.
     * @throws ServiceException
     */
    private void createZerobyteFileEx(String fileName, String parent, String description) throws ServiceException{
        
        // Name of the temporary file: "WOPI_<parent GUID>_<current millis>_<fileName>" in the
        // vault temp directory; the timestamp keeps concurrent creations of the same name apart.
        String parentFolderGUID = WccFoldersUtils.getItemIdentifier(parent);

        // Creates a 0-byte file
        String fileContent = "";
        
        long startTime = System.currentTimeMillis();
        String tempFileName = "WOPI_" + parentFolderGUID + "_" + startTime + "_" + fileName;
        String vaultTempDir = LegacyDirectoryLocator.getVaultTempDirectory();
        String tempDir = vaultTempDir + tempFileName;
        String errMsg = LocaleUtils.encodeMessage("syUnableToWriteFile", null, tempFileName);
        File tempFile = new File(tempDir);
        // The canonical location must stay under the vault temp directory, so a file name carrying
        // "../" segments that leads elsewhere is refused with code -96 before anything is written.
        if (!isInsideDirectory(vaultTempDir, tempFile)) {
            throw new ServiceException(-96, errMsg);
        }
        FileUtils.writeFile(fileContent, tempFile, "UTF-8", 1, errMsg);
        Report.trace("wopi", "Temporary file " + tempDir + " is created.", null);

        // Check in a new file
        String fileGUID = null;
        // A separate locale-equivalent binder keeps the check-in parameters out of m_binder; only
        // fFileGUID is copied back.
        DataBinder nestedBinder = m_binder.createLocaleEquivalentDataBinder();
        nestedBinder.putLocal("SkipServerSideThumbnail", "1");
        nestedBinder.putLocal("parent", parent);
        nestedBinder.putLocal("primaryFile", fileName);
        nestedBinder.putLocal("dDocTitle", fileName);
        nestedBinder.putLocal("isForceCheckout", "true");
        nestedBinder.putLocal("primaryFile:path", tempDir);
        nestedBinder.putLocal("noRedirect", "true");
        // FailDuplicates makes the check-in fail if the folder already holds a file of that name,
        // instead of resolving the clash.
        nestedBinder.putLocal("ConflictResolutionMethod", "FailDuplicates");
        nestedBinder.putLocal("doRetrieveMetadata", "0");
        if (description != null) {
            nestedBinder.putLocal("fFileDescription", description);
        }
        
        try {
            Service nestedService =
                    ServiceManager.getInitializedService("CHECKIN_UNIVERSAL", nestedBinder,
                        m_service.getWorkspace());
            // The nested check-in runs as the requesting user.
            nestedService.setUserData(m_service.getUserData());
            WccFoldersUtils.executeNestedService(m_service, nestedService, false, true);
            DataResultSet newFileInfo = (DataResultSet) nestedBinder.getResultSet("FileInfo");

            // The new GUID is read from the first FileInfo row the check-in leaves in the nested
            // binder.
            if(newFileInfo != null){
                newFileInfo.first();
                fileGUID = newFileInfo.getStringValueByName("fFileGUID");
                if(!OfficeStringUtils.isNullOrEmpty(fileGUID)){
                    m_binder.putLocal("fFileGUID", fileGUID);
                }
            }            
        } catch (Exception e) {
            String errorMsg = LocaleUtils.encodeMessage("csWOPIFailedToCreateZeroByteFile", null, fileName, parentFolderGUID);
            throw new ServiceException(-32, errorMsg, e);
        }
        Report.trace("wopi", "Zero-byte file " + fileName + " (" + fileGUID + ") is checked in.", null);
        // Outside the try so it is not wrapped a second time: a check-in that returns no GUID also
        // fails with code -32.
        if(OfficeStringUtils.isNullOrEmpty(fileGUID)){
            String msg = LocaleUtils.encodeMessage("csWOPIFailedToCreateZeroByteFile", null, fileName, parentFolderGUID);
            throw new ServiceException(-32, msg);
        }
    }

    // Canonicalizes both paths and walks up the file's parent chain until it meets the base
    // directory or runs out. Example: base "/v/temp" and file "/v/temp/a/x" match at "/v/temp/a"
    // then "/v/temp"; "/v/temp/../x" canonicalizes to "/v/x" and never matches. An I/O error
    // during canonicalization counts as outside.
    private static boolean isInsideDirectory(String dir, File file) {
        try {
            File base = new File(dir).getCanonicalFile();
            File current = file.getCanonicalFile().getParentFile();
            while (current != null) {
                if (base.equals(current)) {
                    return true;
                }
                current = current.getParentFile();
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Creates a zero-byte file. Validates fields and file format.
     * @throws ServiceException
     * @throws DataException
     */
    @IdcServiceAction
    public void createZerobyteFile() throws ServiceException, DataException
    {
        // WOPI must be enabled (code -64), then fFileName and parent must be present (code -97,
        // with the missing key as message).
        if(!WOPIUtils.isWOPISupported()){
            // WOPI is not enabled
            throw new ServiceException(-64, "csWOPINotEnabled");
        }
        
        // Validate input
        String fFileName = m_binder.getLocal("fFileName");
        if (OfficeStringUtils.isNullOrEmpty(fFileName))
        {
            throw new ServiceException(-97, "fFileName");
        }
        String parent = m_binder.getLocal("parent");
        if (OfficeStringUtils.isNullOrEmpty(parent))
        {
            throw new ServiceException(-97, "parent");
        }
        String fFileDescription = m_binder.getLocal("fFileDescription");
        
        // Creates zero-byte file 
        Report.trace("wopi", "Validating new Office file: " +fFileName, null);
        // The extension is validated before any temporary file is written or any check-in starts.
        validateNewFileInfo(fFileName, fFileDescription);
        Report.trace("wopi", "Creating new Office file: " +fFileName, null);
        createZerobyteFileEx(fFileName, parent, fFileDescription);
        Report.trace("wopi", "New Office file " +fFileName+ " is created.", null);

    }
    
    /**
     * Enqueues the GUID of a new file with the IWOPINewFileQ query.
     * @throws ServiceException
     * @throws DataException
     */
    @IdcServiceAction
    public void enqueueZerobyteFile() throws ServiceException, DataException
    {                
        // Does nothing without a GUID, for example when no new file was created earlier in the
        // service.
        String fFileGUID = m_binder.getLocal("fFileGUID");
        if (!OfficeStringUtils.isNullOrEmpty(fFileGUID)) {
            // The query gets its own binder holding only the GUID and a processing count starting
            // at 0.
            DataBinder binder = new DataBinder();
            binder.putLocal("fFileGUID", fFileGUID);
            binder.putLocal("processingCount", "0");
            
            String query = "IWOPINewFileQ";
            boolean isEnqueued = false;
            // The loop ends at the first success; after three failures each attempt has been
            // logged and the method returns without raising an error.
            for (int i = 0; i < 3 && !isEnqueued; i ++) {// It must not fail, but just in case, try 3 times.
                try {
                    WorkspaceUtils.execute(query, binder);
                    isEnqueued = true;
                    Report.trace("wopi", "Enqueued new Office file " +fFileGUID+ " (after " +(i + 1)+ " try).", null);
                } catch(Exception e) {
                    Report.error("wopi", "Failed to enqueue new Office file " +fFileGUID+ " (after" +(i + 1)+ " try).", e);
                }
            }
        }
    }

    // Turns "edit" (any case) into "editnew" when the extension is in WOPI_NEW_FILE_EXTENSIONS
    // (case-insensitive) and DOC_INFO reports dFileSize 0. Example: "edit" with a zero-size file
    // whose extension is in that list gives "editnew"; a 10-byte file keeps "edit". Every other
    // case returns the action unchanged, original case included.
    private String updateAction(String action, String extension) {
        if (!OfficeStringUtils.isNullOrEmpty(action) && !OfficeStringUtils.isNullOrEmpty(extension)) {
            if ("edit".equalsIgnoreCase(action)) {
                boolean isNewFileExtension = false;
                for (String validExtension : WOPIServiceConstants.WOPI_NEW_FILE_EXTENSIONS) {
                    if (validExtension.equalsIgnoreCase(extension)) {
                        isNewFileExtension = true;
                        break;
                    }
                }
                if (isNewFileExtension) {
                    DataResultSet fileInfo = (DataResultSet) m_binder.getResultSet("DOC_INFO");
                    if (fileInfo != null && !fileInfo.isEmpty()) {
                        fileInfo.first();
                        long fileSize = Long.parseLong(fileInfo.getStringValueByName("dFileSize"));
                        if(fileSize == 0) {
                            action = "editnew"; // a zero-byte file is edited as a new Office file
                        }
                        return action;
                    }
                }
            }
        }
        return action;
    }
    
    /**
     * Adds the action URL and the application icon for the requested WOPI action and extension to the response,
     * taken from the loaded WOPI discovery data. The action URL is built for the user's locale and includes the WOPISrc.
     * 
     * @throws ServiceException 
     * @throws DataException 
     */
    @IdcServiceAction
    public void getWOPIActionInfo() throws ServiceException, DataException{

        // The user's locale and name feed the placeholder substitution in the discovery action
        // URL.
        UserData userData = m_service.getUserData(); 
        String dUserLocale = userData.getProperty("dUserLocale");
        String uniqueID = userData.m_name;

        String item = m_binder.getLocal("dDocName");
        String ext = m_binder.getLocal("extension");
        String action = m_binder.getLocal("action");
        action = updateAction(action, ext);
    
        DataBinder discoveryBinder = (DataBinder) SharedObjects.getObject(
                "WOPI", "discoveryBinder");

        // Rows of WOPIActions are keyed in column 0 by the key built from action and extension, so
        // the action already rewritten by updateAction decides which row is used.
        String actionKey = WOPIDiscoveryTask.buildWOPIActionKey(action, ext);      
        DataResultSet wopiActions = (DataResultSet) discoveryBinder.getResultSet("WOPIActions");
        if(wopiActions != null)
        {
            // Find matching row by action:ext
            Vector match = wopiActions.findRow(WOPIDiscoveryTask.F_WOPI_ACTION_NAME_INDEX, actionKey);
            // No matching row sets StatusCode -1, drops any access token already placed in the
            // binder, and raises a DataException with code -16 naming the action and extension.
            if (match == null)
            {
                m_binder.putLocal("StatusCode", "-1");
                m_binder.removeLocal("accessToken");
                m_binder.removeLocal("accessTokenTTL");

                IdcMessage msg = IdcMessageFactory.lc("csWopiUnableToReturnActionNotFound", new Object[]{action, ext});
                throw new DataException(null, -16, 
                        LocaleUtils.encodeMessage(msg), new Object[0]);
            }

            // Retrieve the action URL and app name from the discovery result set row
            String discoveryActionUrl = (String) match.elementAt(WOPIDiscoveryTask.F_WOPI_ACTION_URL_INDEX);
            String app = (String) match.elementAt(WOPIDiscoveryTask.F_WOPI_ACTION_APP_INDEX);

            String appIcon = discoveryBinder.getLocal(app+"favIconUrl");

            String actionUrl = WOPIUtils.actionUrlSubstitution(discoveryActionUrl, false, dUserLocale, uniqueID);

            // Tack on wopisrc
            String wopiSrc = buildWopiSrc(item);
            actionUrl = actionUrl + "&WOPISrc=" + wopiSrc;
            
            Report.trace("wopi",
                         "action: " + action + "; on: " + ext + "; in app: " + app + ";\n" +
                                 "discovery url: " + discoveryActionUrl + ";\n" +
                                 "action url " + actionUrl + "; icon: " + appIcon,
                         null);

            if(actionUrl != null)
            {
                m_binder.putLocal("actionURL", actionUrl);
            }
            if(appIcon != null)
            {
                m_binder.putLocal("favicon",appIcon);
            }

            // Further WOPI data for the user's locale is loaded into the response binder.
            WOPIUtils.loadWOPIDataToBinder(m_binder, dUserLocale);
        }
        // This line is also reached when WOPIActions is absent, so StatusCode becomes 0 even
        // though no action URL was set.
        removeDocInfoResultSets();
        m_binder.putLocal("StatusCode", "0");
    }
    
    // Removes only the document-info result sets named in IdcConstants.DOC_INFO_RSET_NAMES that
    // are actually present.
    private void removeDocInfoResultSets(){
        for(String docInfoRsetName : IdcConstants.DOC_INFO_RSET_NAMES){
            ResultSet resultSet = m_binder.getResultSet(docInfoRsetName);
            if(resultSet != null){
                m_binder.removeResultSet(docInfoRsetName);
            }
        }        
    }

    // The item is used as is as the last path segment; the whole URL is then escaped with '%'
    // codes through encodeUrlStyle.
    private String buildWopiSrc(String item)
    {
        String hostUrl = RestUtils.getHostFriendlyUrl();

        String srcUrl = hostUrl + "/documents/wcc/office/wopi/files/" + item;
        Report.trace("wopi",
                     "WOPISrc before encoding: " + srcUrl,
                     null);

        return StringUtils.encodeUrlStyle(srcUrl, '%', false);
    }

    // Builds a container URL for the user's personal folder and sets item to "fFolderGUID:<id>",
    // so later actions see a folder-qualified identifier. It fails with code -16 when the user
    // name or the thread-local service instance ID is missing.
    @IdcServiceAction 
    public void getRootContainer () throws ServiceException
    {
        String user = m_service.getUserData().m_name;
        if(OfficeStringUtils.isNullOrEmpty(user)){
            String msg = LocaleUtils.encodeMessage("csWOPIUnableToGetRootContainer", null);
            m_service.createServiceExceptionEx(null, msg, -16);
        }
        
        String containerId = WccFoldersUtils.getUsersPersonalFolderID(user);
        String serviceID = IdcThreadLocalUtils.get(
                "TL_SERVICE_INSTANCE_ID");
        if(OfficeStringUtils.isNullOrEmpty(serviceID)){
            m_service.createServiceExceptionEx(null, LocaleUtils.encodeMessage("csWOPIMissingServiceId", null), -16);
        }
        
        String tenantUrl = RestUtils.getHostFriendlyUrl();
        // The container token is created by WOPIUtils for the CONTAINER resource type and the
        // personal folder ID, and is appended to the URL as access_token.
        String accessToken = WOPIUtils.createAccessToken(WOPIResourceType.CONTAINER, containerId, user, m_binder);
        String containerUrl = tenantUrl + "/documents/wopi/containers/" + containerId + "?access_token=" + accessToken;
        m_binder.putLocal("Url", containerUrl);
        m_binder.putLocal("item", "fFolderGUID:" + containerId);
    }
    
    
    /** For testing only - puts a fixed expiration and token value into the binder.
     */     
    private void testFakeToken(){
        String expiration = "604799";
        String tokenValue = "eyJhbGciOiJSUzI1NiIsInR5cCI6IkpXVCIsIng1dCI6InUwY1BSU3dCYkE3V1BkZGR1MGo2QlBfRXZxVSIsImtpZCI6ImNvcnAuY2VydCJ9.eyJzdWIiOiJicmlhbi5iZXJnc3Ryb21Ab3JhY2xlLmNvbSIsIm9yYWNsZS5vYXV0aC51c2VyX29yaWdpbl9pZF90eXBlIjoiTERBUF9VSUQiLCJvcmFjbGUub2F1dGgudXNlcl9vcmlnaW5faWQiOiJicmlhbi5iZXJnc3Ryb21Ab3JhY2xlLmNvbSIsImlzcyI6ImNvcnAiLCJvcmFjbGUub2F1dGguc3ZjX3BfbiI6ImNvcnBTZXJ2aWNlUHJvZmlsZSIsImlhdCI6MTUxMDE1NDU3OCwib3JhY2xlLm9hdXRoLnBybi5pZF90eXBlIjoiTERBUF9VSUQiLCJvcmFjbGUub2F1dGgudGtfY29udGV4dCI6InJlc291cmNlX2FjY2Vzc190ayIsImV4cCI6MTUxMDc1OTM3NywiYXVkIjpbImh0dHBzOi8vb3JhZG9jcy1jb3JwLmRvY3VtZW50cy51czIub3JhY2xlY2xvdWQuY29tOjQ0My9kb2N1bWVudHMiXSwib3JhY2xlLm9hdXRoLnN1Yi5pZF90eXBlIjoiTERBUF9VSUQiLCJwcm4iOiJicmlhbi5iZXJnc3Ryb21Ab3JhY2xlLmNvbSIsImp0aSI6IjkyZjkxZDk2LWFhNGQtNGJlMy04MzAwLThhMzZmY2VjMzNlNiIsIm9yYWNsZS5vYXV0aC5jbGllbnRfb3JpZ2luX2lkIjoiYmYyMDYxNTMtNWE0ZS00MjEyLTk5NTYtMjVhNmM0NDRlNDAyIiwib3JhY2xlLm9hdXRoLnNjb3BlIjoiaHR0cHM6Ly9vcmFkb2NzLWNvcnAuZG9jdW1lbnRzLnVzMi5vcmFjbGVjbG91ZC5jb206NDQzL2RvY3VtZW50cyIsInVzZXIudGVuYW50Lm5hbWUiOiJjb3JwIiwib3JhY2xlLm9hdXRoLmlkX2RfaWQiOiI2NjY4ODgxNzI5ODEyNTI1NCJ9.AJ3UNw7kuluM6NrfSKh_yZnwqX6qxZwb252-BlOec_0zzmKm81LvGN44y4WYIqFJ4350wGoWYTm-uH4PkOBH6oyOvZoGVpnxE3GpO8wpeCfByx6hUiKguYbMeM9Mbe2pY-SxsIvZjEI6_dIZq35kgqPz8CgOzPdic5tPbIiro5mhvwD9rUuzaWbd0S4R5-Hp85ipGEZ4E7FpCgTjS5hVEnJgDouAoZvvWM-eo1OO-dhzUHHGPGlXH9UVq54VJSQR-8Sn5TQJKAvVn4DZQyF8DKRpN6fR1-2LRt6uCFOJJJqHls5ZOqQwLStx7kUbZzlozd68HjbcuFkndJHHE3RXzQ";
        m_binder.putLocal("expiration", expiration);
        m_binder.putLocal("tokenValue", tokenValue);
    }

    // Returns a fixed release-info string of comma-separated key=value pairs.
    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173243 $";
    }
}
