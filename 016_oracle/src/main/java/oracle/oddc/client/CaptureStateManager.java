/*
 * Keeps the client's global session state in static fields: the active batch, document, page,
 * attachment, profile and document type, plus the user and server context, startup parameters,
 * session cookies and shared helper objects. initialize has to run first. When a bundle context
 * exists it looks up the image capture and image export services through OSGi service trackers. It
 * also creates fresh collections and managers, clears every active selection and works out the
 * user data and log paths. Other code then reads and replaces entries through the static
 * accessors, and several setters are package-private, so only this package changes those values.
 * Nothing is synchronized; only the tracker field is volatile.
 */
package oracle.oddc.client;

import ice.core.ImageCaptureEngine;
import ice.impl.SPIICEImpl;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.dc.imageexport.ImageExport;
import oracle.oddc.client.batchxfer.BatchTransferManager;
import oracle.oddc.client.data.AttachmentType;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureBatches;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureWorkspaces;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.ClientProfiles;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.clientextension.ClientExtension;
import oracle.oddc.extension.ExtensionInvocationHandler;
import oracle.oddc.osgi.ClientBundleActivator;
import oracle.rmc.RMCApplicationContext;

import org.osgi.util.tracker.ServiceTracker;

/**
 * state variables of Capture and references to several "managers"
 *
 */
public class CaptureStateManager {

    private static final String VERSION = "12.2.1.4.0";
    private static CaptureBatch activeBatch;
    private static CaptureDocument activeDocument;
    private static DocumentType activeDocumentType;
    private static CaptureDocumentPage activePage;
    private static ClientProfile activeProfile;
    private static CaptureBatches batches;
    /**
     * Forms the last segment of getBatchesPath; while it is unset, that path ends in the text
     * null.
     */
    private static String captureSystemId;
    private static ClientSettings clientSettings;
    private static String clientSettingsFilename;
    private static String computerName;
    private static String currentUser;
    private static CaptureErrorManager errorManager;
    private static ImageCaptureEngine imageCaptureEngine;
    private static ImageExport imageExportInstance;
    private static String logPath;
    private static String serverUrl;
    private static ClientProfiles clientProfiles;
    private static String userPath;
    private static ClientExtension clientExtension;
    /**
     * The parameter getters upper-case the name they are given, so entries only match if they are
     * stored under upper-case keys.
     */
    private static Map<String, String[]> startupParams;
    /**
     * getSessionCookies creates this list on first use when nothing has been set.
     */
    private static List<String> sessionCookies;
    private static BatchTransferManager batchTransferManager;
    private static CaptureWorkspaces workspaces;
    private static String defaultLookAndFeelClassName;
    
    private static CaptureAttachment activeAttachment;
    private static CaptureDocumentPage activeAttachmentPage;
    private static AttachmentType activeAttachmentType;
    
    private static boolean captureAdmin;
    
    /**
     * Volatile so that threads calling getImageCaptureEngine see the tracker made in initialize.
     * It stays null when there is no bundle context, which sends that getter to its fallback.
     */
    private static volatile ServiceTracker iceTracker;

    /**
     * Initializes the state manager
     */
    public static void initialize() {
        // Services are looked up only inside an OSGi runtime. Each tracker waits at most 10000 ms;
        // on timeout the service is null and startup goes on, and an interrupt just ends the wait
        // early.
        if(ClientBundleActivator.getBundleContext() != null) {
            iceTracker = new ServiceTracker( ClientBundleActivator.getBundleContext(), ImageCaptureEngine.class.getName(), null);
            iceTracker.open();
            try {
                iceTracker.waitForService(10000);
            } catch (InterruptedException e) {
                e = null;
            }
            
            ServiceTracker ieTracker = new ServiceTracker( ClientBundleActivator.getBundleContext(), ImageExport.class.getName(), null);
            ieTracker.open();
            try {
                ieTracker.waitForService(10000);
            } catch (InterruptedException e) {
                e = null;
            }
            // The image export tracker is local, so its service is read once here. The capture
            // engine tracker is kept and queried on every getImageCaptureEngine call.
            imageExportInstance = (ImageExport)ieTracker.getService();
        }
        // Each call resets all of this state, so calling it again drops existing batches,
        // workspaces, profiles, selections and settings.
        batches = new CaptureBatches();        
        workspaces = new CaptureWorkspaces();
        clientProfiles = new ClientProfiles();
        activeBatch = null;
        activeDocument = null;
        activePage = null;
        activeAttachment = null;
        activeAttachmentPage = null;
        activeAttachmentType = null;
        activeProfile = null;
        activeDocumentType = null;
        clientSettings = new ClientSettings();
        // These start as empty strings, not null, until setComputerName and setCurrentUser run.
        computerName = "";
        currentUser = "";
        // the client user data location property, if set, replaces the user home
        String userhomedir = System.getProperty("user.home");
        String clientUserDataLocation = System.getProperty("oracle.odc.client_user_data_location");
        if(clientUserDataLocation != null && !clientUserDataLocation.isEmpty()) {
            userhomedir = clientUserDataLocation;
        }
        // For example, with user.home /home/u and no override, the user path is
        // /home/u/.oracle_capture and logs go under /home/u/.oracle_capture/Log.
        userPath = userhomedir + File.separator +".oracle_capture";
        logPath = userPath +File.separator + "Log";
        errorManager = new CaptureErrorManager();
        clientExtension = null;
        startupParams = new HashMap<String, String[]>();
        batchTransferManager = new BatchTransferManager();
    }

    /**
     * retrieves the current capture version.
     * 
     * @return the version
     */
    public static String getCaptureVersion() {
        return VERSION;
    }

    /**
     * retrieves the active batch
     * @return
     */
    public static CaptureBatch getActiveBatch() {
        return activeBatch;
    }

    /**
     * sets the reference to the client extension class
     * @param extension
     */
    public static void setClientExtension( ClientExtension extension){
    	clientExtension = extension;
    }
    
    /**
     * returns the reference to the plugged in client extension or null if there is none
     * @return
     */
    public static ClientExtension getClientExtension() {
    	return clientExtension;
    }

    /**
     * set the active batch in the {@link CaptureStateManager}
     * @param activeBatch The active batch of the application.
     */
    public static void setActiveBatch(CaptureBatch activeBatch) {
        // Stores the reference only; nothing here clears the document or page selections that
        // belonged to the previous batch.
        CaptureStateManager.activeBatch = activeBatch;
    }

    /**
     * retrieves the active document
     * @return
     */
    public static CaptureDocument getActiveDocument() {
        return activeDocument;
    }

    /**
     * Set's the active document of the {@link CaptureStateManager}.
     * @param activeDocument the selected document.
     */
    public static void setActiveDocument(CaptureDocument activeDocument) {
        CaptureStateManager.activeDocument = activeDocument;
    }

    public static CaptureAttachment getActiveAttachment() {
        return activeAttachment;
    }

    public static void setActiveAttachment(CaptureAttachment activeAttachment) {
        CaptureStateManager.activeAttachment = activeAttachment;
    }

    public static CaptureDocumentPage getActiveAttachmentPage() {
        return activeAttachmentPage;
    }

    public static void setActiveAttachmentPage(CaptureDocumentPage activeAttachmentPage) {
        CaptureStateManager.activeAttachmentPage = activeAttachmentPage;
    }

    public static AttachmentType getActiveAttachmentType() {
        return activeAttachmentType;
    }

    /**
     * Package-private, like the profile, document type and batches setters, so only classes in
     * this package change it.
     */
    static void setActiveAttachmentType(AttachmentType activeAttachmentType) {
        CaptureStateManager.activeAttachmentType = activeAttachmentType;
    }

    /**
     * retrieves the active document page
     * @return
     */
    public static CaptureDocumentPage getActiveDocumentPage() {
        return activePage;
    }

    /**
     * Set's the active document page of the {@link CaptureStateManager}.
     * @param activeDocumentPage the selected document page.
     */
    public static void setActiveDocumentPage(CaptureDocumentPage activeDocumentPage) {
        CaptureStateManager.activePage = activeDocumentPage;
    }

    /**
     * retrieves the active client profile
     * @return
     */
    public static ClientProfile getActiveProfile() {
        return activeProfile;
    }

    /**
     * Set's the active <code>ClientProfile</code> of the {@link CaptureStateManager}.
     * @param activeProfile the selected client profile.
     */
    static void setActiveProfile(ClientProfile activeProfile) {
        CaptureStateManager.activeProfile = activeProfile;
    }

    /**
     * retrieves the active document type
     * @return
     */
    public static DocumentType getActiveDocumentType() {
        return activeDocumentType;
    }

    /**
     * Set's the active document type of the {@link CaptureStateManager}.
     * @param activeDocumentType the selected document type.
     */
    static void setActiveDocumentType(DocumentType activeDocumentType) {
        CaptureStateManager.activeDocumentType = activeDocumentType;
    }

    /**
     * retrieves the path to the user data location
     * @return
     */
    public static String getApplicationUserPath() {
        return userPath;
    }

    /**
     * retrieves the batches for the user
     * @return
     */
    public static CaptureBatches getBatches() {
        return batches;
    }

    /**
     * set the batches of the {@link CaptureStateManager}.
     * @param batches the batches.
     */
    static void setBatches(CaptureBatches batches) {
        CaptureStateManager.batches = batches;
    }

    /**
     * retrieves the path to the user data location batches
     * including the capture system ID for this
     * @return
     */
    public static String getBatchesPath() {
			// Built fresh on every call. For example, with captureSystemId 42 the result is the
			// user path followed by Batches and 42, joined with the platform separator.
			return userPath + File.separator + "Batches" + File.separator+captureSystemId;
    }

    public static BatchTransferManager getBatchTransferManager(){
    	return batchTransferManager;
    }

    /**
     * retrieves the clientSettings
     * @return
     */
    public static ClientSettings getClientSettings() {
        return clientSettings;
    }

    public static String getClientSettingsFilename() {
        return clientSettingsFilename;
    }

    /**
     * retrieves the computer name
     * @return
     */
    public static String getComputerName() {
        return computerName;
    }

    /**
     * set the computer name
     * @param computerName
     */
    static void setComputerName(String computerName) {
        CaptureStateManager.computerName = computerName;
    }

    /**
     * retrieves the current user name
     * @return
     */
    public static String getCurrentUser() {
        return currentUser;
    }

    /**
     * sets the current user name
     * @param currentUser
     */
    static void setCurrentUser(String currentUser) {
        CaptureStateManager.currentUser = currentUser;
    }

    /**
     * retrieves the error manager
     * @return
     */
    public static CaptureErrorManager getErrorManager() {
        return errorManager;
    }

    /**
     * retrieves the user's workspaces
     * @return
     */
    public static CaptureWorkspaces getWorkspaces() {
        return workspaces;
    }

    /**
     * returns a valid image capture engine instance
     * 
     * @return
     */
    public static ImageCaptureEngine getImageCaptureEngine() {
        if(iceTracker != null) {
            // Inside OSGi, this returns whatever the tracker holds, which is null if no engine is
            // registered. Outside OSGi, a SPIICEImpl is created on first use, stored and then
            // returned on every later call.
            return (ImageCaptureEngine)iceTracker.getService();
        }
        if (imageCaptureEngine == null) {
            imageCaptureEngine = new SPIICEImpl();
        }
        return imageCaptureEngine;
    }

    /**
     * retrieves the path to the capture logs
     * @return
     */
    public static String getLogPath() {
        return logPath;
    }

    /**
     * retrieves the client profiles
     * @return
     */
    public static ClientProfiles getClientProfiles() {
        return clientProfiles;
    }

    /**
     * retrieves the server url
     * @return
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    static void setServerUrl(String serverUrl) {
        CaptureStateManager.serverUrl = serverUrl;
    }
    
    static void setClientProfiles(ClientProfiles profiles) {
        clientProfiles = profiles;
     } 

    /**
     * sets the capture system ID
     * @param captureSystemId
     */
    public static void setCaptureSystemId(String captureSystemId) {
        CaptureStateManager.captureSystemId = captureSystemId;
    }

    /**
     * retrieves the capture systme ID
     * @return
     */
    public static String getCaptureSystemId() {
        return captureSystemId;
    }
    
    public static Map<String, String[]> getStartupParametersMap() {
        return startupParams;
    }
    
    public static String getStartupParameterValue(String paramName) {
        // The name is upper-cased, so batch and BATCH find the same entry. Only the first value is
        // returned; a missing key or an empty array gives null.
        String[] values = startupParams.get(paramName.toUpperCase());
        if (values != null && values.length != 0) {
            return values[0];
        } else {
            return null;
        }
    }

    public static String[] getStartupParameterValues(String paramName) {
        String[] values = startupParams.get(paramName.toUpperCase());
        // Returns the stored array itself, or null when the key is absent.
        return values;
    }

    static void setSessionCookies(List<String> sessionCookies) {
        CaptureStateManager.sessionCookies = sessionCookies;
    }

    public static List<String> getSessionCookies() {
        // Never returns null. Callers share one list, which is created here on first use when none
        // was set.
        if (sessionCookies == null) {
            sessionCookies = new ArrayList<String>();
        }
        return sessionCookies;
    }

    public static String getDefaultLookAndFeelClassName() {
        return defaultLookAndFeelClassName;
    }

    static void setDefaultLookAndFeelClassName(String defaultLookAndFeelClassName) {
        CaptureStateManager.defaultLookAndFeelClassName = defaultLookAndFeelClassName;
    }

    public static ImageExport getImageExportInstance() {
        return imageExportInstance;
    }    

    /**
     * Opens the capture help in a browser.
     */
    public static void showHelp(String topicID) {
        RMCApplicationContext ctx = RMCApplicationContext.getRmcApplicationContext();

        // The help path is appended to the server URL with no separator added. A non-null topic
        // adds a topic query parameter.
        String helpAddress = getServerUrl() + "dc-help/dc-client-help/";
        if(topicID != null) {
            helpAddress += "?topic="+topicID;
        }

        // The browser opens only when the application context has a parent frame and the platform
        // supports Desktop. Failures, including a malformed URI, are logged as SEVERE and not
        // thrown.
        if (ctx.getParentFrame() != null && Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(new URI(helpAddress));
            } catch (Exception ex) {
                ctx.getLogger().log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * checks if a client extension method exists
     * 
     * @param methodName the name of the method
     * @return true, if one of the client extensions implements a method with 
     *              the given name.
     * 
     */
    public static boolean getClientExtensionMethodExists(String methodName) {
        boolean exists = false;

        if(clientExtension != null){
            // The extension is a dynamic proxy whose invocation handler lists the providers that
            // implement the method; a non-empty list means true. With no extension set, the result
            // is false.
            ExtensionInvocationHandler handler = (ExtensionInvocationHandler)Proxy.getInvocationHandler(clientExtension);
            exists = handler.getProvidersWhereMethodExists(methodName).size() > 0;
        }
        return exists;
    }
    
    public static void setCaptureAdmin(boolean captureAdmin) {
        // A plain static flag that stays false until this setter is called.
        CaptureStateManager.captureAdmin = captureAdmin;
    }

    public static boolean isCaptureAdmin() {
        return captureAdmin;
    }
}
