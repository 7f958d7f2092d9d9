/*
 * Carries one profile's settings as a single JAXB-bound bean: identity and description, scanning
 * and image values, lookup and pick-list references, batch filtering and sorting, conversion
 * values and release processes. JAXB reads and writes the fields directly in propOrder order, so
 * setters never run during unmarshalling and can enforce nothing on parsed input. Settings the
 * schema makes required are primitives, and optional ones are wrappers that can be null. The five
 * repeating elements are lists created lazily by their getters and have no setters.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Profile returned by a particular profile in ODDC.
 *
 *
 * <p>Java class for profile complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="profile"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="profileID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="profileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="profileDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="profileStatus" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="autoPopDocIndexed" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="applyBrightness" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="workspaceName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="batchPrefix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="scanningType" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="maxPages" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="defaultStatus" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="defaultPriority" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="docOption" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="sepByteThreshold" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="blankByteThreshold" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="dbLookupProfile" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="dbLookupHitList" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="pickListRelationshipProfile" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="dbLookupMaxRecords" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="assignPatchCodeToDocument" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="brightness" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="contrast" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="batchVisibility" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="workspaceID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="nonImageImportAction" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="filterPrefix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="filterDaysFrom" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="filterDaysTo" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="filterStatus" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="filterPriority" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="filterPrimarySort" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="filterPrimaryOrder" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="filterSecondarySort" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="filterSecondaryOrder" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="supportedDocumentTypes" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="batchStateFilter" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="defaultColor" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="defaultDPI" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="preventDefaultColorOverride" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="preventDefaultDPIOverride" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="convertColor" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="convertQuality" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="convertDPI" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="batchProcessorID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="batchProcessorJobID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="releaseProcesses" type="{http://www.oracle.com/odc/schema}ReleaseProcess" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="maxSourceFileLength" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="sourceFileLengthUnit" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="batchStatusEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="batchPriorityEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="batchNotesEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profile", propOrder = {
    "profileID",
    "profileName",
    "profileDesc",
    "profileStatus",
    "autoPopDocIndexed",
    "applyBrightness",
    "workspaceName",
    "batchPrefix",
    "scanningType",
    "maxPages",
    "defaultStatus",
    "defaultPriority",
    "docOption",
    "sepByteThreshold",
    "blankByteThreshold",
    "dbLookupProfile",
    "dbLookupHitList",
    "pickListRelationshipProfile",
    "dbLookupMaxRecords",
    "assignPatchCodeToDocument",
    "brightness",
    "contrast",
    "batchVisibility",
    "workspaceID",
    "nonImageImportAction",
    "filterPrefix",
    "filterDaysFrom",
    "filterDaysTo",
    "filterStatus",
    "filterPriority",
    "filterPrimarySort",
    "filterPrimaryOrder",
    "filterSecondarySort",
    "filterSecondaryOrder",
    "supportedDocumentTypes",
    "batchStateFilter",
    "defaultColor",
    "defaultDPI",
    "preventDefaultColorOverride",
    "preventDefaultDPIOverride",
    "convertColor",
    "convertQuality",
    "convertDPI",
    "batchProcessorID",
    "batchProcessorJobID",
    "releaseProcesses",
    "maxSourceFileLength",
    "sourceFileLengthUnit",
    "batchStatusEnabled",
    "batchPriorityEnabled",
    "batchNotesEnabled"
})
public class Profile {

    // A plain text identifier, not an XML ID, so other elements cannot reference this profile
    // through IDREF. It starts null, and a null value is omitted when marshalling.
    protected String profileID;
    protected String profileName;
    protected String profileDesc;
    // A primitive boolean, so an absent element leaves false and the value is always written. A
    // false read from input therefore cannot be told apart from a missing element.
    protected boolean profileStatus;
    protected boolean autoPopDocIndexed;
    // Kept apart from brightness and contrast. Nothing in this class ties those two values to this
    // flag, so changing either leaves the other untouched.
    protected boolean applyBrightness;
    // workspaceName and workspaceID are independent strings. Setting one never updates the other,
    // so they can disagree if only one is changed.
    protected String workspaceName;
    protected String batchPrefix;
    // An int code whose values are not interpreted anywhere in this class. Any int, including
    // negatives, is stored and written as is.
    protected int scanningType;
    // Defaults to 0 when absent. This class neither rejects negatives nor treats 0 in any special
    // way.
    protected int maxPages;
    protected String defaultStatus;
    // A primitive int that is written even when never set, so a freshly built profile marshals
    // defaultPriority as 0.
    protected int defaultPriority;
    protected int docOption;
    // Declared int, while blankByteThreshold below is long, so the two thresholds have different
    // ranges: this one tops out at 2147483647 and the other at 9223372036854775807.
    protected int sepByteThreshold;
    protected long blankByteThreshold;
    protected String dbLookupProfile;
    protected boolean dbLookupHitList;
    // A plain string, not an IDREF like the references in the pick-list entities, so JAXB never
    // resolves it to an object and it is matched only by text.
    protected String pickListRelationshipProfile;
    // Stored without any bound. A value of 0 comes both from an explicit 0 and from a missing
    // element.
    protected int dbLookupMaxRecords;
    protected String assignPatchCodeToDocument;
    protected int brightness;
    protected int contrast;
    protected int batchVisibility;
    protected String workspaceID;
    protected int nonImageImportAction;
    protected String filterPrefix;
    protected int filterDaysFrom;
    protected int filterDaysTo;
    // A repeating element with minOccurs 0. Each entry becomes one filterStatus element in list
    // order, and an empty or never-created list writes none.
    protected List<String> filterStatus;
    // The type attribute tells JAXB that each entry is an Integer written as an xs:int element.
    @XmlElement(type = Integer.class)
    protected List<Integer> filterPriority;
    protected String filterPrimarySort;
    protected int filterPrimaryOrder;
    protected String filterSecondarySort;
    protected int filterSecondaryOrder;
    // Each string becomes a separate supportedDocumentTypes element in list order. Duplicates and
    // empty strings are kept as given.
    protected List<String> supportedDocumentTypes;
    // Boxed because the schema marks this element optional: null means absent on input and omitted
    // on output, which a primitive could not express. Unboxing it into an int throws
    // NullPointerException when it is null.
    protected Integer batchStateFilter;
    protected int defaultColor;
    protected int defaultDPI;
    // Both prevent flags are stored only. setDefaultColor and setDefaultDPI do not consult them,
    // so any override policy is left to code that reads this profile.
    protected boolean preventDefaultColorOverride;
    protected boolean preventDefaultDPIOverride;
    // The three convert values are independent ints with no range check. None is derived from
    // defaultColor or defaultDPI.
    protected int convertColor;
    protected int convertQuality;
    protected int convertDPI;
    // batchProcessorID and batchProcessorJobID are held on the profile itself. They are not linked
    // to the processorID and jobID of any ReleaseProcess in releaseProcesses, so the two sets can
    // differ.
    protected String batchProcessorID;
    protected String batchProcessorJobID;
    // Entries are ReleaseProcess beans written as nested elements of the schema's ReleaseProcess
    // type, in list order. Nothing here stops several entries from having defaultRelease set.
    protected List<ReleaseProcess> releaseProcesses;
    // A long paired with sourceFileLengthUnit. The class stores the two separately and does no
    // unit conversion, so the number alone does not give the size of the limit.
    protected long maxSourceFileLength;
    protected int sourceFileLengthUnit;
    // These three batch flags are Boolean wrappers, so each can be null, meaning the element was
    // absent on input or is omitted on output.
    protected Boolean batchStatusEnabled;
    protected Boolean batchPriorityEnabled;
    protected Boolean batchNotesEnabled;

    /**
     * Gets the value of the profileID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProfileID() {
        return profileID;
    }

    /**
     * Sets the value of the profileID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProfileID(String value) {
        // No validation is made: null, empty and whitespace-only strings are all stored as given.
        this.profileID = value;
    }

    /**
     * Gets the value of the profileName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Sets the value of the profileName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProfileName(String value) {
        this.profileName = value;
    }

    /**
     * Gets the value of the profileDesc property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProfileDesc() {
        return profileDesc;
    }

    /**
     * Sets the value of the profileDesc property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProfileDesc(String value) {
        this.profileDesc = value;
    }

    /**
     * Gets the value of the profileStatus property.
     *
     */
    public boolean isProfileStatus() {
        return profileStatus;
    }

    /**
     * Sets the value of the profileStatus property.
     *
     */
    public void setProfileStatus(boolean value) {
        this.profileStatus = value;
    }

    /**
     * Gets the value of the autoPopDocIndexed property.
     *
     */
    public boolean isAutoPopDocIndexed() {
        return autoPopDocIndexed;
    }

    /**
     * Sets the value of the autoPopDocIndexed property.
     *
     */
    public void setAutoPopDocIndexed(boolean value) {
        this.autoPopDocIndexed = value;
    }

    /**
     * Gets the value of the applyBrightness property.
     *
     */
    public boolean isApplyBrightness() {
        return applyBrightness;
    }

    /**
     * Sets the value of the applyBrightness property.
     *
     */
    public void setApplyBrightness(boolean value) {
        this.applyBrightness = value;
    }

    /**
     * Gets the value of the workspaceName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWorkspaceName() {
        return workspaceName;
    }

    /**
     * Sets the value of the workspaceName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWorkspaceName(String value) {
        this.workspaceName = value;
    }

    /**
     * Gets the value of the batchPrefix property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBatchPrefix() {
        return batchPrefix;
    }

    /**
     * Sets the value of the batchPrefix property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBatchPrefix(String value) {
        this.batchPrefix = value;
    }

    /**
     * Gets the value of the scanningType property.
     *
     */
    public int getScanningType() {
        return scanningType;
    }

    /**
     * Sets the value of the scanningType property.
     *
     */
    public void setScanningType(int value) {
        this.scanningType = value;
    }

    /**
     * Gets the value of the maxPages property.
     *
     */
    public int getMaxPages() {
        return maxPages;
    }

    /**
     * Sets the value of the maxPages property.
     *
     */
    public void setMaxPages(int value) {
        // Any int is accepted, including 0 and negatives.
        this.maxPages = value;
    }

    /**
     * Gets the value of the defaultStatus property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDefaultStatus() {
        return defaultStatus;
    }

    /**
     * Sets the value of the defaultStatus property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDefaultStatus(String value) {
        this.defaultStatus = value;
    }

    /**
     * Gets the value of the defaultPriority property.
     *
     */
    public int getDefaultPriority() {
        return defaultPriority;
    }

    /**
     * Sets the value of the defaultPriority property.
     *
     */
    public void setDefaultPriority(int value) {
        this.defaultPriority = value;
    }

    /**
     * Gets the value of the docOption property.
     *
     */
    public int getDocOption() {
        return docOption;
    }

    /**
     * Sets the value of the docOption property.
     *
     */
    public void setDocOption(int value) {
        this.docOption = value;
    }

    /**
     * Gets the value of the sepByteThreshold property.
     *
     */
    public int getSepByteThreshold() {
        return sepByteThreshold;
    }

    /**
     * Sets the value of the sepByteThreshold property.
     *
     */
    public void setSepByteThreshold(int value) {
        this.sepByteThreshold = value;
    }

    /**
     * Gets the value of the blankByteThreshold property.
     *
     */
    public long getBlankByteThreshold() {
        return blankByteThreshold;
    }

    /**
     * Sets the value of the blankByteThreshold property.
     *
     */
    public void setBlankByteThreshold(long value) {
        // Takes a long, so an int threshold widens without a cast. Moving a long into
        // setSepByteThreshold instead needs an explicit narrowing cast, and values above
        // 2147483647 wrap.
        this.blankByteThreshold = value;
    }

    /**
     * Gets the value of the dbLookupProfile property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDbLookupProfile() {
        return dbLookupProfile;
    }

    /**
     * Sets the value of the dbLookupProfile property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDbLookupProfile(String value) {
        this.dbLookupProfile = value;
    }

    /**
     * Gets the value of the dbLookupHitList property.
     *
     */
    public boolean isDbLookupHitList() {
        return dbLookupHitList;
    }

    /**
     * Sets the value of the dbLookupHitList property.
     *
     */
    public void setDbLookupHitList(boolean value) {
        this.dbLookupHitList = value;
    }

    /**
     * Gets the value of the pickListRelationshipProfile property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPickListRelationshipProfile() {
        return pickListRelationshipProfile;
    }

    /**
     * Sets the value of the pickListRelationshipProfile property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPickListRelationshipProfile(String value) {
        this.pickListRelationshipProfile = value;
    }

    /**
     * Gets the value of the dbLookupMaxRecords property.
     *
     */
    public int getDbLookupMaxRecords() {
        return dbLookupMaxRecords;
    }

    /**
     * Sets the value of the dbLookupMaxRecords property.
     *
     */
    public void setDbLookupMaxRecords(int value) {
        this.dbLookupMaxRecords = value;
    }

    /**
     * Gets the value of the assignPatchCodeToDocument property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAssignPatchCodeToDocument() {
        return assignPatchCodeToDocument;
    }

    /**
     * Sets the value of the assignPatchCodeToDocument property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAssignPatchCodeToDocument(String value) {
        this.assignPatchCodeToDocument = value;
    }

    /**
     * Gets the value of the brightness property.
     *
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * Sets the value of the brightness property.
     *
     */
    public void setBrightness(int value) {
        // Stored even while applyBrightness is false; the flag does not gate this setter.
        this.brightness = value;
    }

    /**
     * Gets the value of the contrast property.
     *
     */
    public int getContrast() {
        return contrast;
    }

    /**
     * Sets the value of the contrast property.
     *
     */
    public void setContrast(int value) {
        // No range is applied, so negative or very large contrast values are kept unchanged.
        this.contrast = value;
    }

    /**
     * Gets the value of the batchVisibility property.
     *
     */
    public int getBatchVisibility() {
        return batchVisibility;
    }

    /**
     * Sets the value of the batchVisibility property.
     *
     */
    public void setBatchVisibility(int value) {
        // Any int is stored; this class gives no meaning to particular values.
        this.batchVisibility = value;
    }

    /**
     * Gets the value of the workspaceID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWorkspaceID() {
        return workspaceID;
    }

    /**
     * Sets the value of the workspaceID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWorkspaceID(String value) {
        this.workspaceID = value;
    }

    /**
     * Gets the value of the nonImageImportAction property.
     *
     */
    public int getNonImageImportAction() {
        return nonImageImportAction;
    }

    /**
     * Sets the value of the nonImageImportAction property.
     *
     */
    public void setNonImageImportAction(int value) {
        // Stored as an opaque code; nothing here checks it against a set of allowed actions.
        this.nonImageImportAction = value;
    }

    /**
     * Gets the value of the filterPrefix property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFilterPrefix() {
        return filterPrefix;
    }

    /**
     * Sets the value of the filterPrefix property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFilterPrefix(String value) {
        this.filterPrefix = value;
    }

    /**
     * Gets the value of the filterDaysFrom property.
     *
     */
    public int getFilterDaysFrom() {
        return filterDaysFrom;
    }

    /**
     * Sets the value of the filterDaysFrom property.
     *
     */
    public void setFilterDaysFrom(int value) {
        // Stored independently of filterDaysTo. No ordering between the two values is checked, so
        // a from value larger than the to value is kept as is.
        this.filterDaysFrom = value;
    }

    /**
     * Gets the value of the filterDaysTo property.
     *
     */
    public int getFilterDaysTo() {
        return filterDaysTo;
    }

    /**
     * Sets the value of the filterDaysTo property.
     *
     */
    public void setFilterDaysTo(int value) {
        this.filterDaysTo = value;
    }

    /**
     * Gets the value of the filterStatus property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method for the filterStatus property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFilterStatus().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getFilterStatus() {
        // The first call allocates an empty ArrayList and stores it, so later calls return that
        // same list and the method never returns null. As a side effect, even a read-only call
        // leaves the field non-null.
        if (filterStatus == null) {
            filterStatus = new ArrayList<String>();
        }
        return this.filterStatus;
    }

    /**
     * Gets the value of the filterPriority property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method for the filterPriority property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFilterPriority().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Integer }
     *
     *
     */
    public List<Integer> getFilterPriority() {
        // Uses the same lazy creation as the other list getters. Entries are boxed Integers, and
        // the list's size sets how many filterPriority elements are written.
        if (filterPriority == null) {
            filterPriority = new ArrayList<Integer>();
        }
        return this.filterPriority;
    }

    /**
     * Gets the value of the filterPrimarySort property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFilterPrimarySort() {
        return filterPrimarySort;
    }

    /**
     * Sets the value of the filterPrimarySort property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFilterPrimarySort(String value) {
        // The sort key and its order are set separately, so changing the key leaves
        // filterPrimaryOrder unchanged.
        this.filterPrimarySort = value;
    }

    /**
     * Gets the value of the filterPrimaryOrder property.
     *
     */
    public int getFilterPrimaryOrder() {
        return filterPrimaryOrder;
    }

    /**
     * Sets the value of the filterPrimaryOrder property.
     *
     */
    public void setFilterPrimaryOrder(int value) {
        this.filterPrimaryOrder = value;
    }

    /**
     * Gets the value of the filterSecondarySort property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFilterSecondarySort() {
        return filterSecondarySort;
    }

    /**
     * Sets the value of the filterSecondarySort property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFilterSecondarySort(String value) {
        // As with the primary sort, this leaves filterSecondaryOrder untouched, and nothing stops
        // it from naming the same key as the primary sort.
        this.filterSecondarySort = value;
    }

    /**
     * Gets the value of the filterSecondaryOrder property.
     *
     */
    public int getFilterSecondaryOrder() {
        return filterSecondaryOrder;
    }

    /**
     * Sets the value of the filterSecondaryOrder property.
     *
     */
    public void setFilterSecondaryOrder(int value) {
        this.filterSecondaryOrder = value;
    }

    /**
     * Gets the value of the supportedDocumentTypes property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method for the supportedDocumentTypes property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSupportedDocumentTypes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getSupportedDocumentTypes() {
        // Because no setter exists, replacing the supported types means clearing this list and
        // adding the new values.
        if (supportedDocumentTypes == null) {
            supportedDocumentTypes = new ArrayList<String>();
        }
        return this.supportedDocumentTypes;
    }

    /**
     * Gets the value of the batchStateFilter property.
     *
     */
    public Integer getBatchStateFilter() {
        return batchStateFilter;
    }

    /**
     * Sets the value of the batchStateFilter property.
     *
     */
    public void setBatchStateFilter(Integer value) {
        // Passing null removes the element from the next marshalled output.
        this.batchStateFilter = value;
    }

    /**
     * Gets the value of the defaultColor property.
     *
     */
    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Sets the value of the defaultColor property.
     *
     */
    public void setDefaultColor(int value) {
        // Ignores preventDefaultColorOverride; that flag is only stored alongside this value.
        this.defaultColor = value;
    }

    /**
     * Gets the value of the defaultDPI property.
     *
     */
    public int getDefaultDPI() {
        return defaultDPI;
    }

    /**
     * Sets the value of the defaultDPI property.
     *
     */
    public void setDefaultDPI(int value) {
        // Stored regardless of preventDefaultDPIOverride, and with no check on the DPI value.
        this.defaultDPI = value;
    }

    /**
     * Gets the value of the preventDefaultColorOverride property.
     *
     */
    public boolean isPreventDefaultColorOverride() {
        return preventDefaultColorOverride;
    }

    /**
     * Sets the value of the preventDefaultColorOverride property.
     *
     */
    public void setPreventDefaultColorOverride(boolean value) {
        this.preventDefaultColorOverride = value;
    }

    /**
     * Gets the value of the preventDefaultDPIOverride property.
     *
     */
    public boolean isPreventDefaultDPIOverride() {
        return preventDefaultDPIOverride;
    }

    /**
     * Sets the value of the preventDefaultDPIOverride property.
     *
     */
    public void setPreventDefaultDPIOverride(boolean value) {
        this.preventDefaultDPIOverride = value;
    }

    /**
     * Gets the value of the convertColor property.
     *
     */
    public int getConvertColor() {
        return convertColor;
    }

    /**
     * Sets the value of the convertColor property.
     *
     */
    public void setConvertColor(int value) {
        this.convertColor = value;
    }

    /**
     * Gets the value of the convertQuality property.
     *
     */
    public int getConvertQuality() {
        return convertQuality;
    }

    /**
     * Sets the value of the convertQuality property.
     *
     */
    public void setConvertQuality(int value) {
        this.convertQuality = value;
    }

    /**
     * Gets the value of the convertDPI property.
     *
     */
    public int getConvertDPI() {
        return convertDPI;
    }

    /**
     * Sets the value of the convertDPI property.
     *
     */
    public void setConvertDPI(int value) {
        this.convertDPI = value;
    }

    /**
     * Gets the value of the batchProcessorID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBatchProcessorID() {
        return batchProcessorID;
    }

    /**
     * Sets the value of the batchProcessorID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBatchProcessorID(String value) {
        this.batchProcessorID = value;
    }

    /**
     * Gets the value of the batchProcessorJobID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBatchProcessorJobID() {
        return batchProcessorJobID;
    }

    /**
     * Sets the value of the batchProcessorJobID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBatchProcessorJobID(String value) {
        this.batchProcessorJobID = value;
    }

    /**
     * Gets the value of the releaseProcesses property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is no <CODE>set</CODE> method for the releaseProcesses property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReleaseProcesses().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReleaseProcess }
     *
     *
     */
    public List<ReleaseProcess> getReleaseProcesses() {
        // Unmarshalling fills this field directly, so after parsing a profile with release
        // processes the getter returns that populated list rather than allocating one.
        if (releaseProcesses == null) {
            releaseProcesses = new ArrayList<ReleaseProcess>();
        }
        return this.releaseProcesses;
    }

    /**
     * Gets the value of the maxSourceFileLength property.
     *
     */
    public long getMaxSourceFileLength() {
        return maxSourceFileLength;
    }

    /**
     * Sets the value of the maxSourceFileLength property.
     *
     */
    public void setMaxSourceFileLength(long value) {
        // The value is not converted by sourceFileLengthUnit; the two setters act independently.
        this.maxSourceFileLength = value;
    }

    /**
     * Gets the value of the sourceFileLengthUnit property.
     *
     */
    public int getSourceFileLengthUnit() {
        return sourceFileLengthUnit;
    }

    /**
     * Sets the value of the sourceFileLengthUnit property.
     *
     */
    public void setSourceFileLengthUnit(int value) {
        this.sourceFileLengthUnit = value;
    }

    /**
     * Gets the value of the batchStatusEnabled property.
     *
     */
    public Boolean isBatchStatusEnabled() {
        // Returns Boolean, not boolean, so testing it directly in an if statement unboxes it and
        // throws NullPointerException when it is null. JavaBeans introspection only treats an is
        // getter as a property reader for primitive boolean, so bean tools may not see it. JAXB is
        // unaffected because it uses the field.
        return batchStatusEnabled;
    }

    /**
     * Sets the value of the batchStatusEnabled property.
     *
     */
    public void setBatchStatusEnabled(Boolean value) {
        // Accepts null, which returns the setting to the absent state.
        this.batchStatusEnabled = value;
    }

    /**
     * Gets the value of the batchPriorityEnabled property.
     *
     */
    public Boolean isBatchPriorityEnabled() {
        // Can return null like isBatchStatusEnabled; Boolean.TRUE.equals on the result treats null
        // as false.
        return batchPriorityEnabled;
    }

    /**
     * Sets the value of the batchPriorityEnabled property.
     *
     */
    public void setBatchPriorityEnabled(Boolean value) {
        this.batchPriorityEnabled = value;
    }

    /**
     * Gets the value of the batchNotesEnabled property.
     *
     */
    public Boolean isBatchNotesEnabled() {
        // Same null handling as the other two batch flags.
        return batchNotesEnabled;
    }

    /**
     * Sets the value of the batchNotesEnabled property.
     *
     */
    public void setBatchNotesEnabled(Boolean value) {
        this.batchNotesEnabled = value;
    }

}
