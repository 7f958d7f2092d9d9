/*
 * Carries the filter, sort and limit settings of a batch search, as JAXB binds them to the
 * batchSearchConfiguration schema type. Three repeated criteria lists hold prefixes, priorities
 * and statuses. Optional single values give a date range, a batch state, a primary and secondary
 * sort type and field, a result limit, and workspace, note, batch name, user and workstation
 * values. JAXB reads and writes the fields directly in propOrder order. Every field except
 * alwaysShowLockedBatches is a nullable reference omitted when null; that one is a primitive, so
 * it is always written and defaults to false.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for batchSearchConfiguration complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="batchSearchConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="prefixes" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="priorities" type="{http://www.w3.org/2001/XMLSchema}int" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="statuses" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="fromDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="toDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="batchState" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="primarySortType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="secondarySortType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="primarySortField" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="secondarySortField" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="resultLimit" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="workspaceID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="note" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="batchName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="userID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="workStationID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="alwaysShowLockedBatches" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "batchSearchConfiguration", propOrder = { "prefixes", "priorities", "statuses",
        "fromDate", "toDate", "batchState", "primarySortType", "secondarySortType",
        "primarySortField", "secondarySortField", "resultLimit", "workspaceID", "note",
        "batchName", "userID", "workStationID", "alwaysShowLockedBatches" })
public class BatchSearchConfiguration
{

    // Marshalled as repeated string elements, one per prefix; null until getPrefixes first runs.
    protected List<String> prefixes;

    // Names Integer as the element type, so each list entry marshals as an xs:int element.
    @XmlElement(type = Integer.class)

    protected List<Integer> priorities;

    // Kept as strings, unlike BatchEntity, whose status is a BatchStatusEntity object.
    protected List<String> statuses;

    // fromDate and toDate are independent; nothing here requires fromDate to come before toDate.
    @XmlSchemaType(name = "dateTime")

    protected XMLGregorianCalendar fromDate;

    // Also xs:dateTime; either end of the range may be null on its own.
    @XmlSchemaType(name = "dateTime")

    protected XMLGregorianCalendar toDate;

    // A single optional value, unlike the list-based criteria above.
    protected Integer batchState;

    // Sort type and sort field are separate strings for the primary and the secondary sort;
    // nothing here pairs or validates them.
    protected String primarySortType;

    protected String secondarySortType;

    protected String primarySortField;

    protected String secondarySortField;

    // Integer, so no limit element is sent while it is null; zero and negative values are stored
    // as given.
    protected Integer resultLimit;

    protected String workspaceID;

    protected String note;

    protected String batchName;

    protected String userID;

    // The element name is workStationID with a capital S, while BatchEntity uses workstationID;
    // XML names are case-sensitive, so the two elements do not match.
    protected String workStationID;

    // A primitive boolean has no absent state: the element is always marshalled, and a new
    // instance holds false.
    protected boolean alwaysShowLockedBatches;

    /**
     * Gets the value of the prefixes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the prefixes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPrefixes().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getPrefixes()
    {
        // Creating the list on first access lets callers add criteria directly; an empty list
        // marshals to no prefixes elements.
        if (prefixes == null)
        {
            prefixes = new ArrayList<String>();
        }
        // The live list is returned, so later removals made through it also change this
        // configuration.
        return this.prefixes;
    }

    /**
     * Gets the value of the priorities property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the priorities property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPriorities().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Integer }
     * 
     * 
     */
    public List<Integer> getPriorities()
    {
        // Created lazily like prefixes, so getPriorities().add(3) works on a fresh instance.
        if (priorities == null)
        {
            priorities = new ArrayList<Integer>();
        }
        return this.priorities;
    }

    /**
     * Gets the value of the statuses property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the statuses property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getStatuses().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getStatuses()
    {
        // Created lazily in the same way as the other two lists.
        if (statuses == null)
        {
            statuses = new ArrayList<String>();
        }
        return this.statuses;
    }

    /**
     * Gets the value of the fromDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getFromDate()
    {
        // Null when no lower bound was set.
        return fromDate;
    }

    /**
     * Sets the value of the fromDate property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setFromDate(XMLGregorianCalendar value)
    {
        // Keeps the caller's calendar by reference rather than copying it.
        this.fromDate = value;
    }

    /**
     * Gets the value of the toDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getToDate()
    {
        // Null when no upper bound was set.
        return toDate;
    }

    /**
     * Sets the value of the toDate property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setToDate(XMLGregorianCalendar value)
    {
        this.toDate = value;
    }

    /**
     * Gets the value of the batchState property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getBatchState()
    {
        // Null, not 0, when no state was set, so callers must test it before unboxing.
        return batchState;
    }

    /**
     * Sets the value of the batchState property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setBatchState(Integer value)
    {
        this.batchState = value;
    }

    /**
     * Gets the value of the primarySortType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrimarySortType()
    {
        // Returned exactly as stored; no allowed values are enforced here.
        return primarySortType;
    }

    /**
     * Sets the value of the primarySortType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPrimarySortType(String value)
    {
        this.primarySortType = value;
    }

    /**
     * Gets the value of the secondarySortType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSecondarySortType()
    {
        return secondarySortType;
    }

    /**
     * Sets the value of the secondarySortType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSecondarySortType(String value)
    {
        this.secondarySortType = value;
    }

    /**
     * Gets the value of the primarySortField property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrimarySortField()
    {
        return primarySortField;
    }

    /**
     * Sets the value of the primarySortField property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPrimarySortField(String value)
    {
        this.primarySortField = value;
    }

    /**
     * Gets the value of the secondarySortField property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSecondarySortField()
    {
        return secondarySortField;
    }

    /**
     * Sets the value of the secondarySortField property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSecondarySortField(String value)
    {
        this.secondarySortField = value;
    }

    /**
     * Gets the value of the resultLimit property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getResultLimit()
    {
        // Null means no limit was set; unboxing it into an int would throw NullPointerException.
        return resultLimit;
    }

    /**
     * Sets the value of the resultLimit property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setResultLimit(Integer value)
    {
        // Stores any Integer, including null, without a range check.
        this.resultLimit = value;
    }

    /**
     * Gets the value of the workspaceID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWorkspaceID()
    {
        // A plain string, unlike CaptureObjectEntity, whose workspaceID is an IDREF object.
        return workspaceID;
    }

    /**
     * Sets the value of the workspaceID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWorkspaceID(String value)
    {
        this.workspaceID = value;
    }

    /**
     * Gets the value of the note property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNote()
    {
        // Free text, returned as stored.
        return note;
    }

    /**
     * Sets the value of the note property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setNote(String value)
    {
        // Accepts null, which omits the note element.
        this.note = value;
    }

    /**
     * Gets the value of the batchName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBatchName()
    {
        // Independent of the workspace and user criteria; stored as given.
        return batchName;
    }

    /**
     * Sets the value of the batchName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setBatchName(String value)
    {
        this.batchName = value;
    }

    /**
     * Gets the value of the userID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUserID()
    {
        // Null when no user filter was set.
        return userID;
    }

    /**
     * Sets the value of the userID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUserID(String value)
    {
        this.userID = value;
    }

    /**
     * Gets the value of the workStationID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWorkStationID()
    {
        // Null when absent; the capital S in the accessor name follows the field.
        return workStationID;
    }

    /**
     * Sets the value of the workStationID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWorkStationID(String value)
    {
        this.workStationID = value;
    }

    /**
     * Gets the value of the alwaysShowLockedBatches property.
     * 
     */
    public boolean isAlwaysShowLockedBatches()
    {
        // Never null; false unless it was set or unmarshalled as true.
        return alwaysShowLockedBatches;
    }

    /**
     * Sets the value of the alwaysShowLockedBatches property.
     * 
     */
    public void setAlwaysShowLockedBatches(boolean value)
    {
        // Takes a primitive, so there is no way to mark the value as unset.
        this.alwaysShowLockedBatches = value;
    }

}
