/*
 * Reads and writes the user's client preferences as string entries in the Properties object
 * supplied by the RMC application context, and announces changes through PropertyChangeSupport.
 * Each typed getter converts the stored string through a private helper. The helper falls back to
 * a per-setting default when the key is absent, and, for numbers, when the text does not parse.
 * Each setter reads the old value first, writes the new string, then fires an event under the
 * setting's PROP_ name. Setters change only the in-memory object. load and save hand storage to
 * the application context.
 */
package oracle.oddc.client;

import java.awt.Rectangle;
import java.beans.PropertyChangeSupport;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.imaging.thumbnail.Orientation;
import oracle.rmc.RMCApplicationContext;

/**
 * Class to store and retrieve the client settings.
 */
public class ClientSettings {
    /**
     * Determines if the thumbnails are appended.
     */
    public final static String PROP_APPEND = "Append";
    /**
     * Determines if a scanned document should be reviewed.
     */
    public final static String PROP_AUTOREVIEW = "AutoReview";
    /**
     * The byte threshold when determining if a scanned page is blank or not.
     */
    public final static String PROP_BLANKBYTETHRESHOLD = "BlankByteThreshold";
    /**
     * The font size for the application window.
     */
    public final static String PROP_CLIENTFONTSIZE = "ClientFontSize";
    /**
     * Flag for using 'DefaultServerURL' instead of edit box.
     */
    public final static String PROP_USEDEFAULTSERVERURL = "UseDefaultServerURL";
    /**
     * The server URL.
     */
    public final static String PROP_DEFAULTSERVERURL = "DefaultServerURL";
    /**
     * The property change name for the hit list size and position.
     */
    public final static String PROP_HITLIST = "HitList";
    /**
     * The height of the Find Hits list window.
     */
    public final static String PROP_HITLISTHEIGHT = "HitListHeight";
    /**
     * The left edge of the Find Hits list window.
     */
    public final static String PROP_HITLISTLEFT = "HitListLeft";
    /**
     * The top edge of the Find Hits list window.
     */
    public final static String PROP_HITLISTTOP = "HitListTop";
    /**
     * The width of the Find Hits list window.
     */
    public final static String PROP_HITLISTWIDTH = "HitListWidth";
    /**
     * Determines if an import should create a single document.
     */
    public final static String PROP_IMPORTCREATEONEDOC = "ImportCreateOneDoc";
    /**
     * The font size within the index panel.
     */
    public final static String PROP_INDEXFONTSIZE = "IndexFontSize";
    /**
     * The last used document type for this user.
     */
    public final static String PROP_LASTUSEDDOCTYPE = "LastUsedDocType";
    /**
     * The last used profile for this user.
     */
    public final static String PROP_LASTUSEDPROFILE = "LastUsedProfile";
    /**
     * The last used workspace for this user.
     */
    public final static String PROP_LASTUSEDWORKSPACE = "LastUsedWorkspace";
    /**
     * The level of logging data that is captured for the client.
     */
    public final static String PROP_LOGLEVEL = "LogLevel";
    /**
     * The maximum number of batches to display.
     */
    public final static String PROP_MAXBATCHES = "MaxBatches";
    /**
     * Determines if there should be only one page per document when an import
     * is performed.
     */
    public final static String PROP_PAGESONE = "PagesOne";
    /**
     * Prevents the client from transferring binary destined for a file.
     */
    public final static String PROP_PREVENTFILEMODETRANSFER = "PreventFileModeTransfer";
    /**
     * The property which determines if the scanner should continue to prompt
     * for repeated scanning sessions.
     */
    public final static String PROP_PROMPTTOCONTINUESCANNING = "PromptToContinueScanning";
    /**
     * The rotation to initially post-process the scanned images.
     */
    public final static String PROP_ROTATIONAFTERSCAN = "RotationAfterScan";
    /**
     * The selected scanner driver.
     */
    public final static String PROP_SCANNERDRIVER = "ScannerDriver";
    /**
     * The selected scanner source.
     */
    public final static String PROP_SCANNERSOURCE = "ScannerSource";
    /**
     * Determines if committed batches should be shown in the list of available
     * batches.
     */
    public final static String PROP_SHOWCOMMITTED = "ShowCommitted";
    /**
     * The position of the horizontal splitter.
     */
    public final static String PROP_SPLITTERHPOS = "SplitterHPos";
    /**
     * The position of the vertical splitter.
     */
    public final static String PROP_SPLITTERVPOS = "SplitterVPos";
    /**
     * The orientation of the thumbnails.
     */
    public final static String PROP_THUMBNAILORIENTATION = "ThumbnailOrientation";
    /**
     * The thumbnail size.
     */
    public final static String PROP_THUMBNAILSIZE = "ThumbnailSize";
    /**
     * Determines if the client is displayed for compatibility with screen
     * readers.
     */
    public final static String PROP_USEACCESSIBILITY = "UseAccessibility";
    /**
     * The text to find within the document viewers.
     */
    public final static String PROP_DOCUMENTFIND_TEXT = "DocumentFindText";
    /**
     * The options to use when finding within the document viewers.
     */
    public final static String PROP_DOCUMENTFIND_OPTIONS = "DocumentFindOptions";
    /**
     * Property to store the last used release process.
     */
    public final static String PROP_RELEASE = "ReleaseProcess";
    /**
     * Property to store the last used import default.
     */
    public final static String PROP_IMPORT_DEFAULT = "ImportDefault";
    /**
     * The default horizontal splitter position.
     */
    public final static int DEFAULT_SPLITTER_HPOS = 540;
    /**
     * The default vertical splitter position.
     */
    public final static int DEFAULT_SPLITTER_VPOS = 500;
    /**
     * The minimum number of batches to display.
     */
    public final static int BATCHES_TO_DISPLAY_MIN = 5;
    /**
     * The default number of batches to display.
     */
    public final static int BATCHES_TO_DISPLAY_DEFAULT = 100;
    /**
     * The maximum number of batches to display.
     */
    public final static int BATCHES_TO_DISPLAY_MAX = 1000;
    /**
     * The step size for the number of batches to display.
     */
    public final static int BATCHES_TO_DISPLAY_STEPSIZE = 5;

    /**
     * Holds the reference returned by getUserPreferences when this instance was built. Every
     * setting is read from and written to it, always as text.
     */
    private Properties properties;
    /**
     * The event source is this ClientSettings. PropertyChangeSupport fires nothing when the old
     * and new values are equal and non-null, so a setter given the current value notifies no one.
     */
    private PropertyChangeSupport propSupport;

    /**
     * Package-private, so only code in oracle.oddc.client can create instances.
     */
    ClientSettings() {
        this.properties = RMCApplicationContext.getRmcApplicationContext().getUserPreferences();
        this.propSupport = new PropertyChangeSupport(this);
    }

    /**
     * Provides access to a property change support object.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.propSupport;
    }

    /**
     * Gets the value of the append property.
     */
    public boolean isAppend() {
        return getBoolean(PROP_APPEND, true);
    }

    /**
     * Sets the value of the append property.
     */
    public void setAppend(boolean append) {
        // The old value must be read before the put. Read afterwards, it would equal the new value
        // and no event would fire. Every setter below follows the same read, write, fire order.
        boolean oldValue = isAppend();
        putBoolean(PROP_APPEND, append);
        this.propSupport.firePropertyChange(PROP_APPEND, oldValue, append);
    }

    /**
     * Gets the value of the auto-review property.
     */
    public boolean isAutoReview() {
        return getBoolean(PROP_AUTOREVIEW, false);
    }

    /**
     * Sets the value of the auto-review property.
     */
    public void setAutoReview(boolean autoReview) {
        boolean oldValue = isAutoReview();
        putBoolean(PROP_AUTOREVIEW, autoReview);
        this.propSupport.firePropertyChange(PROP_AUTOREVIEW, oldValue, autoReview);
    }

    /**
     * Gets the value of the blank byte threshold property.
     */
    public long getBlankByteThreshold() {
        return getLong(PROP_BLANKBYTETHRESHOLD, 0);
    }

    /**
     * Sets the value of the blank byte threshold property.
     */
    public void setBlankByteThreshold(long blankByteThreshold) {
        long oldValue = getBlankByteThreshold();
        putLong(PROP_BLANKBYTETHRESHOLD, blankByteThreshold);
        this.propSupport.firePropertyChange(PROP_BLANKBYTETHRESHOLD, oldValue, blankByteThreshold);
    }

    /**
     * Gets the value of the use default server URL property.
     */
    public boolean isUseDefaultServerURL() {
        return this.getBoolean(PROP_USEDEFAULTSERVERURL, false);
    }

    /**
     * Sets the value of the use default server URL property.
     */
    public void setUseDefaultServerURL(boolean useDefaultServerURL) {
        boolean oldValue = isUseDefaultServerURL();
        putBoolean(PROP_USEDEFAULTSERVERURL, useDefaultServerURL);
        this.propSupport.firePropertyChange(PROP_USEDEFAULTSERVERURL, oldValue, useDefaultServerURL);
    }

    /**
     * Gets the value of the default server URL property.
     */
    public String getDefaultServerURL() {
        // Returns the empty string, not null, when nothing is stored, as do the other string
        // getters except getImportDefault.
        return getString(PROP_DEFAULTSERVERURL, "");
    }

    /**
     * Sets the value of the default server URL property.
     */
    public void setDefaultServerURL(String defaultServerURL) {
        String oldValue = getDefaultServerURL();
        putString(PROP_DEFAULTSERVERURL, defaultServerURL);
        this.propSupport.firePropertyChange(PROP_DEFAULTSERVERURL, oldValue, defaultServerURL);
    }

    /**
     * Gets the value of the show committed batches property.
     */
    public boolean isShowCommittedBatches() {
        return getBoolean(PROP_SHOWCOMMITTED, false);
    }

    /**
     * Sets the value of the show committed batches property.
     */
    public void setShowCommitedBatches(boolean showCommittedBatches) {
        boolean oldValue = isShowCommittedBatches();
        putBoolean(PROP_SHOWCOMMITTED, showCommittedBatches);
        this.propSupport.firePropertyChange(PROP_SHOWCOMMITTED, oldValue, showCommittedBatches);
    }

    /**
     * Gets the document find hit list dialog bounds.
     */
    public Rectangle getHitListBounds() {
        // Each field falls back to -1 on its own. A fresh store yields Rectangle(-1, -1, -1, -1),
        // and a store holding only some of the keys yields a mix of saved values and -1.
        return new Rectangle(getInt(PROP_HITLISTLEFT, -1), getInt(PROP_HITLISTTOP, -1),
                getInt(PROP_HITLISTWIDTH, -1), getInt(PROP_HITLISTHEIGHT, -1));
    }

    /**
     * Sets the document find hit list dialog bounds.
     */
    public void setHitListBounds(Rectangle rect) {
        Rectangle oldValue = getHitListBounds();
        // rect is dereferenced without a check, so it must not be null.
        putInt(PROP_HITLISTLEFT, rect.x);
        putInt(PROP_HITLISTTOP, rect.y);
        putInt(PROP_HITLISTWIDTH, rect.width);
        putInt(PROP_HITLISTHEIGHT, rect.height);
        // The four keys are reported as one event under PROP_HITLIST, not under their own names.
        // Rectangle.equals compares all four fields, so unchanged bounds produce no event.
        this.propSupport.firePropertyChange(PROP_HITLIST, oldValue, rect);
    }

    /**
     * Gets the value of the import create single document property.
     */
    public boolean isImportCreateOneDoc() {
        return getBoolean(PROP_IMPORTCREATEONEDOC, false);
    }

    /**
     * Sets the value of the import create single document property.
     */
    public void setImportCreateOneDoc(boolean importCreateOneDoc) {
        boolean oldValue = this.isImportCreateOneDoc();
        putBoolean(PROP_IMPORTCREATEONEDOC, importCreateOneDoc);
        this.propSupport.firePropertyChange(PROP_IMPORTCREATEONEDOC, oldValue, importCreateOneDoc);
    }

    /**
     * Gets the value of the client font size property.
     */
    public int getClientFontSize() {
        // Defaults to 11 when unset, while the index panel font below defaults to 12. The two
        // sizes are stored and fired independently.
        return getInt(PROP_CLIENTFONTSIZE, 11);
    }

    /**
     * Sets the value of the client font size property.
     */
    public void setClientFontSize(int clientFontSize) {
        int oldValue = getClientFontSize();
        putInt(PROP_CLIENTFONTSIZE, clientFontSize);
        this.propSupport.firePropertyChange(PROP_CLIENTFONTSIZE, oldValue, clientFontSize);
    }

    /**
     * Gets the value of the index panel font size property.
     */
    public int getIndexFontSize() {
        return getInt(PROP_INDEXFONTSIZE, 12);
    }

    /**
     * Sets the value of the index panel font size property.
     */
    public void setIndexFontSize(int indexFontSize) {
        int oldValue = getIndexFontSize();
        putInt(PROP_INDEXFONTSIZE, indexFontSize);
        this.propSupport.firePropertyChange(PROP_INDEXFONTSIZE, oldValue, indexFontSize);
    }

    /**
     * The previously used profile for this user.
     */
    public String getLastUsedProfile() {
        return getString(PROP_LASTUSEDPROFILE, "");
    }

    /**
     * Sets the previously used profile for this user.
     */
    public void setLastUsedProfile(String lastUsedProfile) {
        String oldValue = getLastUsedProfile();
        putString(PROP_LASTUSEDPROFILE, lastUsedProfile);
        this.propSupport.firePropertyChange(PROP_LASTUSEDPROFILE, oldValue, lastUsedProfile);
    }

    /**
     * The previously used workspace for this user.
     */
    public String getLastUsedWorkspace() {
        return this.getString(PROP_LASTUSEDWORKSPACE, "");
    }

    /**
     * Sets the previously used workspace for this user.
     */
    public void setLastUsedWorkspace(String lastUsedWorkspace) {
        String oldValue = getLastUsedWorkspace();
        putString(PROP_LASTUSEDWORKSPACE, lastUsedWorkspace);
        this.propSupport.firePropertyChange(PROP_LASTUSEDWORKSPACE, oldValue, lastUsedWorkspace);
    }

    /**
     * The previously used document type for this user.
     */
    public String getLastUsedDocType() {
        return getString(PROP_LASTUSEDDOCTYPE, "");
    }

    /**
     * Sets the previously used document type for this user.
     */
    public void setLastUsedDocType(String lastUsedDocType) {
        String oldValue = getLastUsedDocType();
        putString(PROP_LASTUSEDDOCTYPE, lastUsedDocType);
        this.propSupport.firePropertyChange(PROP_LASTUSEDDOCTYPE, oldValue, lastUsedDocType);
    }

    public Level getLogLevel() {
        // OFF is the result both for a missing or empty entry and for text that Level.parse
        // rejects. In the second case the stack trace is printed and OFF is still returned.
        Level level = Level.OFF;
        String sLevel = this.getString(PROP_LOGLEVEL, "");
        if (sLevel.length() > 0) {
            try {
                // Level.parse accepts a level name or an integer string. Values written by
                // setLogLevel come back this way: INFO is stored as "800" and parses back to INFO.
                level = Level.parse(sLevel);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return level;
    }

    public void setLogLevel(Level logLevel) {
        Level oldValue = this.getLogLevel();
        // Stored as the level's integer value, not its name, so the stored text is numeric even
        // though the getter reads it as a string.
        putInt(PROP_LOGLEVEL, logLevel.intValue());
        this.propSupport.firePropertyChange(PROP_LOGLEVEL, oldValue, logLevel);
    }

    /**
     * Gets the value of the maximum batches to display property.
     */
    public int getMaxBatches() {
        // Falls back to BATCHES_TO_DISPLAY_DEFAULT (100).
        return getInt(PROP_MAXBATCHES, BATCHES_TO_DISPLAY_DEFAULT);
    }

    /**
     * Sets the value of the maximum batches to display property.
     */
    public void setMaxBatches(int maxBatches) {
        int oldValue = getMaxBatches();
        // Any int is stored as given. The MIN, MAX and STEPSIZE constants are not applied in this
        // class.
        putInt(PROP_MAXBATCHES, maxBatches);
        this.propSupport.firePropertyChange(PROP_MAXBATCHES, oldValue, maxBatches);
    }

    /**
     * Determine value of the show imported pages as one page per document
     * property.
     */
    public boolean isPagesOne() {
        return getBoolean(PROP_PAGESONE, true);
    }

    /**
     * Sets the value of the show imported pages as one page per document
     * property.
     */
    public void setPagesOne(boolean pagesOne) {
        boolean oldValue = isPagesOne();
        putBoolean(PROP_PAGESONE, pagesOne);
        this.propSupport.firePropertyChange(PROP_PAGESONE, oldValue, pagesOne);
    }

    /**
     * Gets the value of the prompt to continue scanning property.
     */
    public boolean isPromptToContinueScanning() {
        return getBoolean(PROP_PROMPTTOCONTINUESCANNING, false);
    }

    /**
     * Sets the value of the prompt to continue scanning property.
     */
    public void setPromptToContinueScanning(boolean promptToContinueScanning) {
        boolean oldValue = isPromptToContinueScanning();
        putBoolean(PROP_PROMPTTOCONTINUESCANNING, promptToContinueScanning);
        this.propSupport.firePropertyChange(PROP_PROMPTTOCONTINUESCANNING, oldValue, promptToContinueScanning);
    }

    /**
     * Gets the value of the rotation during post-processing of the scanned
     * images.
     */
    public int getRotationAfterScan() {
        return getInt(PROP_ROTATIONAFTERSCAN, 0);
    }

    /**
     * Sets the value of the rotation during post-processing of the scanned
     * images.
     */
    public void setRotationAfterScan(int rotationAfterScan) {
        int oldValue = getRotationAfterScan();
        putInt(PROP_ROTATIONAFTERSCAN, rotationAfterScan);
        this.propSupport.firePropertyChange(PROP_ROTATIONAFTERSCAN, oldValue, rotationAfterScan);
    }

    /**
     * Gets the value of the current scanner driver.
     */
    public String getScannerDriver() {
        return getString(PROP_SCANNERDRIVER, "");
    }

    /**
     * Sets the value of the current scanner driver.
     */
    public void setScannerDriver(String scannerDriver) {
        String oldValue = getScannerDriver();
        putString(PROP_SCANNERDRIVER, scannerDriver);
        this.propSupport.firePropertyChange(PROP_SCANNERDRIVER, oldValue, scannerDriver);
    }

    /**
     * Gets the value of the current scanner source.
     */
    public String getScannerSource() {
        return getString(PROP_SCANNERSOURCE, "");
    }

    /**
     * Sets the value of the current scanner source.
     */
    public void setScannerSource(String scannerSource) {
        String oldValue = getScannerSource();
        putString(PROP_SCANNERSOURCE, scannerSource);
        this.propSupport.firePropertyChange(PROP_SCANNERSOURCE, oldValue, scannerSource);
    }

    /**
     * Gets the value of the horizontal splitter position property.
     */
    public int getSplitterHPos() {
        return getInt(PROP_SPLITTERHPOS, DEFAULT_SPLITTER_HPOS);
    }

    /**
     * Sets the value of the horizontal splitter position property.
     */
    public void setSplitterHPos(int splitterHPos) {
        int oldValue = getSplitterHPos();
        putInt(PROP_SPLITTERHPOS, splitterHPos);
        this.propSupport.firePropertyChange(PROP_SPLITTERHPOS, oldValue, splitterHPos);
    }

    /**
     * Gets the vertical splitter position property.
     */
    public int getSplitterVPos() {
        return getInt(PROP_SPLITTERVPOS, DEFAULT_SPLITTER_VPOS);
    }

    /**
     * Sets the vertical splitter position property for this client.
     */
    public void setSplitterVPos(int splitterVPos) {
        int oldValue = getSplitterVPos();
        putInt(PROP_SPLITTERVPOS, splitterVPos);
        this.propSupport.firePropertyChange(PROP_SPLITTERVPOS, oldValue, splitterVPos);
    }

    /**
     * Gets the orientation for thumbnails; vertical unless a valid ordinal is
     * stored.
     */
    public Orientation getThumbnailOrientation() {
        Orientation orientation = Orientation.Vertical;
        // -1 marks a missing key. No ordinal can be negative, so it never matches a constant.
        int orientationInt = getInt(PROP_THUMBNAILORIENTATION, -1);
        if (orientationInt != -1) {
            // The stored ordinal is matched by scanning the enum's constants. A missing key or an
            // ordinal with no matching constant leaves Vertical. Saved values follow the
            // declaration order of Orientation, so reordering its constants changes what existing
            // settings mean.
            for (Orientation thisOrientation : Orientation.values()) {
                if (orientationInt == thisOrientation.ordinal()) {
                    orientation = thisOrientation;
                    break;
                }
            }
        }
        return orientation;
    }

    /**
     * Sets the orientation for thumbnails.
     */
    public void setThumbnailOrientation(Orientation orientation) {
        // Events carry ordinals as integers, not Orientation values. The old value is the resolved
        // current orientation, so an unknown stored ordinal is reported as Vertical's ordinal.
        int oldValue = getThumbnailOrientation().ordinal();
        putInt(PROP_THUMBNAILORIENTATION, orientation.ordinal());
        this.propSupport.firePropertyChange(PROP_THUMBNAILORIENTATION, oldValue, orientation.ordinal());
    }

    /**
     * Gets the thumbnail size property.
     */
    public int getThumbnailSize() {
        return getInt(PROP_THUMBNAILSIZE, 0);
    }

    /**
     * Sets the thumbnail size.
     */
    public void setThumbnailSize(int thumbnailSize) {
        int oldValue = this.getThumbnailSize();
        putInt(PROP_THUMBNAILSIZE, thumbnailSize);
        this.propSupport.firePropertyChange(PROP_THUMBNAILSIZE, oldValue, thumbnailSize);
    }

    /**
     * Determines if this client is prevented from transferring files using
     * "FileMode".
     */
    public boolean isPreventFileModeTransfer() {
        return getBoolean(PROP_PREVENTFILEMODETRANSFER, false);
    }

    /**
     * Sets the flag preventing the client from transferring files using
     * "FileMode".
     */
    public void setPreventFileModeTransfer(boolean preventFileModeTransfer) {
        boolean oldValue = isPreventFileModeTransfer();
        putBoolean(PROP_PREVENTFILEMODETRANSFER, preventFileModeTransfer);
        this.propSupport.firePropertyChange(PROP_PREVENTFILEMODETRANSFER, oldValue, preventFileModeTransfer);
    }

    /**
     * Determines if this client will display for accessibility.
     */
    public boolean isUseAccessibility() {
        return getBoolean(PROP_USEACCESSIBILITY, false);
    }

    /**
     * Sets the flag for displaying the client for accessibility.
     */
    public void setUseAccessibility(boolean useAccessibility) {
        boolean oldValue = isUseAccessibility();
        putBoolean(PROP_USEACCESSIBILITY, useAccessibility);
        this.propSupport.firePropertyChange(PROP_USEACCESSIBILITY, oldValue, useAccessibility);
    }

    /**
     * Gets the text previously found within the document.
     */
    public String getDocumentFindText() {
        return getString(PROP_DOCUMENTFIND_TEXT, "");
    }

    /**
     * Sets the text to find within the document.
     */
    public void setDocumentFindText(String documentFindText) {
        String oldValue = this.getDocumentFindText();
        putString(PROP_DOCUMENTFIND_TEXT, documentFindText);
        this.propSupport.firePropertyChange(PROP_DOCUMENTFIND_TEXT, oldValue, documentFindText);
    }

    /**
     * Gets the document find options.
     */
    public Properties getDocumentFindOptions() {
        // A depth of 2 gathers the root entry plus two further levels of entries named by
        // comma-separated values. See buildPropertiesCollection.
        return getPropertiesCollection(PROP_DOCUMENTFIND_OPTIONS, 2);
    }

    /**
     * Sets the document find options.
     */
    public void setDocumentFindOptions(Properties documentFindOptions) {
        Properties oldValue = getDocumentFindOptions();
        // Entries are only added or overwritten. Keys in the old collection but absent from the
        // new one stay in the store and are read again whenever a remaining value still names
        // them. Properties compares as a Hashtable, so an identical collection fires no event.
        putPropertiesCollection(documentFindOptions);
        this.propSupport.firePropertyChange(PROP_DOCUMENTFIND_OPTIONS, oldValue, documentFindOptions);
    }

    public String getReleaseProcess() {
        return getString(PROP_RELEASE, "");
    }

    public void setReleaseProcess(String release) {
        String oldValue = getReleaseProcess();
        putString(PROP_RELEASE, release);
        this.propSupport.firePropertyChange(PROP_RELEASE, oldValue, release);
    }

    public String getImportDefault() {
        // The only string getter whose fallback is "0" rather than the empty string.
        return getString(PROP_IMPORT_DEFAULT, "0");
    }

    public void setImportDefault(String importDefault) {
        String oldValue = getImportDefault();
        putString(PROP_IMPORT_DEFAULT, importDefault);
        this.propSupport.firePropertyChange(PROP_IMPORT_DEFAULT, oldValue, importDefault);
    }

    private Properties getPropertiesCollection(String key, int maxDepth) {
        // A new Properties is built on every call, so a caller's edits reach the store only
        // through setDocumentFindOptions.
        Properties props = new Properties();
        buildPropertiesCollection(key, 0, maxDepth, props);
        return props;
    }

    /**
     * Collects the property for the key and, up to the maximum depth, the
     * properties named by its comma-separated value.
     */
    private void buildPropertiesCollection(String key, int depth, int maxDepth, Properties props) {
        // Example with maxDepth 2: key K holds "a,b", a holds "c", b is missing, and c holds "d".
        // K is added at depth 0. a is added at depth 1 and b is skipped. c is added at depth 2,
        // but its value is not split, so d is never looked up. Missing or blank values are neither
        // added nor followed. Names are not trimmed, so "a, b" looks up " b". The depth limit also
        // ends a chain that names an earlier key.
        String propValue = this.properties.getProperty(key);
        if ((propValue == null) || (propValue.trim().isEmpty())) {
            return;
        }
        props.setProperty(key, propValue);
        if (depth < maxDepth) {
            String[] propertyNames = propValue.split(",");
            for (String propertyName : propertyNames) {
                buildPropertiesCollection(propertyName, depth + 1, maxDepth, props);
            }
        }
    }

    private void putPropertiesCollection(Properties props) {
        // Every entry is written as a top-level preference, so the root key and each referenced
        // key become separate entries in the store.
        Set<String> propertyNames = props.stringPropertyNames();
        String value = null;
        for (String propertyName : propertyNames) {
            value = props.getProperty(propertyName);
            this.properties.setProperty(propertyName, value);
        }
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        // The default string keeps getProperty from returning null. Boolean.parseBoolean is true
        // only for "true" in any letter case, so any other stored text reads as false, even when
        // the default is true.
        return Boolean.parseBoolean(this.properties.getProperty(key, Boolean.toString(defaultValue)));
    }

    private int getInt(String key, int defaultValue) {
        int intValue = defaultValue;
        try {
            // Stored text that is not a valid int, such as "12px" or a number beyond int range,
            // prints a stack trace and yields defaultValue instead of throwing.
            intValue = Integer.parseInt(this.properties.getProperty(key, Integer.toString(defaultValue)));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return intValue;
    }

    private long getLong(String key, long defaultValue) {
        long longValue = defaultValue;
        try {
            // Same fallback as getInt: unparsable or out-of-range text prints a stack trace and
            // returns defaultValue.
            longValue = Long.parseLong(this.properties.getProperty(key, Long.toString(defaultValue)));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return longValue;
    }

    private String getString(String key, String defaultValue) {
        return this.properties.getProperty(key, defaultValue);
    }

    public void load() throws FileNotFoundException, IOException {
        // Storage I/O is left to the application context. Its FileNotFoundException or IOException
        // propagates to the caller.
        RMCApplicationContext.getRmcApplicationContext().loadUserPreferences();
    }

    public void save() throws FileNotFoundException, IOException {
        // No setter calls this, so changes made through the setters stay in memory until a caller
        // saves.
        RMCApplicationContext.getRmcApplicationContext().saveUserPreferences();
    }

    private void putBoolean(String key, boolean value) {
        // Writes "true" or "false", which getBoolean reads back exactly.
        this.properties.setProperty(key, Boolean.toString(value));
    }

    private void putInt(String key, int value) {
        this.properties.setProperty(key, Integer.toString(value));
    }

    private void putLong(String key, long value) {
        this.properties.setProperty(key, Long.toString(value));
    }

    private void putString(String key, String value) {
        // Properties is a Hashtable and rejects a null value with NullPointerException. A string
        // setter given null therefore throws here, before its event fires.
        this.properties.setProperty(key, value);
    }
}
