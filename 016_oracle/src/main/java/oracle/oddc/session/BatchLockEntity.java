/*
 * Describes a lock held on a batch as JAXB binds it to the batchLockEntity schema type. It carries
 * the locked batch as a full nested BatchEntity, plus the lock date, workspace name, batch name,
 * user, computer and process identifiers. It derives from anyType directly rather than from
 * AbstractCaptureEntity, so it is not one of that class's @XmlSeeAlso subtypes. JAXB accesses the
 * fields directly in propOrder order, and every field is a nullable reference left out of the XML
 * when null.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for batchLockEntity complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="batchLockEntity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="batch" type="{oracle:capture:wtservice}batchEntity" minOccurs="0"/>
 *         &lt;element name="lockDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="workspaceName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="batchName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="userID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="computerName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="processID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "batchLockEntity", propOrder = { "id", "batch", "lockDate", "workspaceName",
        "batchName", "userID", "computerName", "processID" })
public class BatchLockEntity
{

    // A plain string, not an XML ID, and separate from the nested batch's own id.
    protected String id;

    // Serialised in full, with its documents and items, every time the lock is marshalled.
    protected BatchEntity batch;

    // Written in xs:dateTime form; nothing in this class sets it automatically.
    @XmlSchemaType(name = "dateTime")

    protected XMLGregorianCalendar lockDate;

    protected String workspaceName;

    // A copy kept beside batch; nothing keeps it equal to batch.getBatchName().
    protected String batchName;

    // Likewise independent of the nested batch's userID.
    protected String userID;

    protected String computerName;

    // A string, so a process identifier in any format is carried as text without parsing.
    protected String processID;

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId()
    {
        // Returns null until set or unmarshalled.
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setId(String value)
    {
        this.id = value;
    }

    /**
     * Gets the value of the batch property.
     * 
     * @return possible object is {@link BatchEntity }
     * 
     */
    public BatchEntity getBatch()
    {
        // Returns the nested BatchEntity itself, so edits made through it change what this lock
        // marshals.
        return batch;
    }

    /**
     * Sets the value of the batch property.
     * 
     * @param value allowed object is {@link BatchEntity }
     * 
     */
    public void setBatch(BatchEntity value)
    {
        // Stores the reference; null removes the batch element from the output.
        this.batch = value;
    }

    /**
     * Gets the value of the lockDate property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getLockDate()
    {
        // Null until set; the calendar is returned by reference and is mutable.
        return lockDate;
    }

    /**
     * Sets the value of the lockDate property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setLockDate(XMLGregorianCalendar value)
    {
        // Keeps the caller's calendar by reference, so later edits to it show here.
        this.lockDate = value;
    }

    /**
     * Gets the value of the workspaceName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWorkspaceName()
    {
        return workspaceName;
    }

    /**
     * Sets the value of the workspaceName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWorkspaceName(String value)
    {
        // Accepts any string, or null, without validation.
        this.workspaceName = value;
    }

    /**
     * Gets the value of the batchName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBatchName()
    {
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
     * Gets the value of the computerName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getComputerName()
    {
        // Null when the element was absent.
        return computerName;
    }

    /**
     * Sets the value of the computerName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setComputerName(String value)
    {
        this.computerName = value;
    }

    /**
     * Gets the value of the processID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProcessID()
    {
        return processID;
    }

    /**
     * Sets the value of the processID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProcessID(String value)
    {
        // Null omits the processID element when marshalled.
        this.processID = value;
    }

}
