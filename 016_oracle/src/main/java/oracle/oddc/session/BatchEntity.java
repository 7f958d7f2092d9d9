/*
 * Holds one batch as JAXB binds it to the batchEntity schema type: the batch's scalar attributes,
 * its status, and lists of documents and items. Access is by field, so JAXB reads and writes the
 * protected fields directly in propOrder order and never calls these getters or setters; the
 * accessors serve Java callers only. Each wrapper-typed field is null until set, and a null field
 * is left out of the marshalled XML, which matches the minOccurs=0 elements. The two lists are
 * created lazily by their getters and are live, so callers add to them in place.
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
 * Java class for batchEntity complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="batchEntity">
 *   &lt;complexContent>
 *     &lt;extension base="{oracle:capture:wtservice}abstractCaptureEntity">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="state" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="errorMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="lastItemNumber" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="status" type="{oracle:capture:wtservice}batchStatusEntity" minOccurs="0"/>
 *         &lt;element name="priority" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="itemCount" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="batchName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="userID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="workstationID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="comment" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="dateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="documents" type="{oracle:capture:wtservice}documentEntity" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="items" type="{oracle:capture:wtservice}batchItemEntity" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="lastModifiedDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="lastModifiedUserID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "batchEntity", propOrder = { "id", "state", "errorMessage", "lastItemNumber",
        "status", "priority", "itemCount", "batchName", "userID", "workstationID", "comment",
        "dateTime", "documents", "items", "lastModifiedDateTime", "lastModifiedUserID" })
public class BatchEntity extends AbstractCaptureEntity
{

    // A plain element, not marked @XmlID, so other entities cannot point at a batch through an
    // IDREF by this value.
    protected String id;

    // Integer rather than int, so an absent state element reads back as null instead of 0; the
    // same holds for every Integer field here.
    protected Integer state;

    protected String errorMessage;

    protected Integer lastItemNumber;

    // Marshalled as a complete nested batchStatusEntity element, whose own workspaceEntity is
    // written as an IDREF to an object elsewhere in the document.
    protected BatchStatusEntity status;

    protected Integer priority;

    protected Integer itemCount;

    protected String batchName;

    protected String userID;

    protected String workstationID;

    // Marshalled as base64 text, the JAXB default for byte[]; no character encoding is applied
    // here, so the caller decides how text becomes bytes.
    protected byte[] comment;

    // Forces the xs:dateTime lexical form for this calendar when it is marshalled.
    @XmlSchemaType(name = "dateTime")

    protected XMLGregorianCalendar dateTime;

    // With nillable set, a null entry in the list is written as an empty element carrying xsi:nil
    // instead of being skipped.
    @XmlElement(nillable = true)

    protected List<DocumentEntity> documents;

    // Handles nulls the same way as documents; this class keeps no link between items and
    // documents.
    @XmlElement(nillable = true)

    protected List<BatchItemEntity> items;

    // Written as xs:dateTime just like dateTime; nothing here orders the two values against each
    // other.
    @XmlSchemaType(name = "dateTime")

    protected XMLGregorianCalendar lastModifiedDateTime;

    protected String lastModifiedUserID;

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId()
    {
        // Returns null until a caller or unmarshalling sets it.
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
        // Accepts any string, including null, with no format check.
        this.id = value;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getState()
    {
        // Null, not 0, when the element was absent from the XML.
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setState(Integer value)
    {
        // Passing null leaves the state element out of the next marshal.
        this.state = value;
    }

    /**
     * Gets the value of the errorMessage property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Sets the value of the errorMessage property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setErrorMessage(String value)
    {
        this.errorMessage = value;
    }

    /**
     * Gets the value of the lastItemNumber property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getLastItemNumber()
    {
        return lastItemNumber;
    }

    /**
     * Sets the value of the lastItemNumber property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setLastItemNumber(Integer value)
    {
        // Stored as given; nothing here checks it against itemCount or the size of items.
        this.lastItemNumber = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return possible object is {@link BatchStatusEntity }
     * 
     */
    public BatchStatusEntity getStatus()
    {
        // Returns the shared instance, so edits made through it change this batch's status.
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value allowed object is {@link BatchStatusEntity }
     * 
     */
    public void setStatus(BatchStatusEntity value)
    {
        this.status = value;
    }

    /**
     * Gets the value of the priority property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getPriority()
    {
        // Null when the element was absent; no range is enforced here.
        return priority;
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setPriority(Integer value)
    {
        this.priority = value;
    }

    /**
     * Gets the value of the itemCount property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getItemCount()
    {
        // A separately stored number that does not follow getItems().size().
        return itemCount;
    }

    /**
     * Sets the value of the itemCount property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setItemCount(Integer value)
    {
        this.itemCount = value;
    }

    /**
     * Gets the value of the batchName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBatchName()
    {
        // Independent of id; neither value is derived from the other.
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
     * Gets the value of the workstationID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWorkstationID()
    {
        return workstationID;
    }

    /**
     * Sets the value of the workstationID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWorkstationID(String value)
    {
        this.workstationID = value;
    }

    /**
     * Gets the value of the comment property.
     * 
     * @return possible object is byte[]
     */
    public byte[] getComment()
    {
        // Returns the stored array itself, not a copy, so changes to its bytes show in this
        // entity.
        return comment;
    }

    /**
     * Sets the value of the comment property.
     * 
     * @param value allowed object is byte[]
     */
    public void setComment(byte[] value)
    {
        // Keeps the caller's array by reference, so the caller's later edits change what this
        // entity marshals.
        this.comment = value;
    }

    /**
     * Gets the value of the dateTime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getDateTime()
    {
        // Returns the stored calendar, which is mutable, so changing it changes this entity's
        // value.
        return dateTime;
    }

    /**
     * Sets the value of the dateTime property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setDateTime(XMLGregorianCalendar value)
    {
        // Keeps the caller's calendar by reference rather than copying it.
        this.dateTime = value;
    }

    /**
     * Gets the value of the documents property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the documents property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDocuments().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link DocumentEntity }
     * 
     * 
     */
    public List<DocumentEntity> getDocuments()
    {
        // Created on first call so callers never see null; an empty list marshals to no documents
        // elements at all.
        if (documents == null)
        {
            documents = new ArrayList<DocumentEntity>();
        }
        return this.documents;
    }

    /**
     * Gets the value of the items property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the items property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getItems().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link BatchItemEntity }
     * 
     * 
     */
    public List<BatchItemEntity> getItems()
    {
        if (items == null)
        {
            // Created lazily like documents, so getItems().add(...) works on a fresh entity.
            items = new ArrayList<BatchItemEntity>();
        }
        return this.items;
    }

    /**
     * Gets the value of the lastModifiedDateTime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getLastModifiedDateTime()
    {
        return lastModifiedDateTime;
    }

    /**
     * Sets the value of the lastModifiedDateTime property.
     * 
     * @param value allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setLastModifiedDateTime(XMLGregorianCalendar value)
    {
        // Accepts null, which drops the element from the marshalled output.
        this.lastModifiedDateTime = value;
    }

    /**
     * Gets the value of the lastModifiedUserID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLastModifiedUserID()
    {
        return lastModifiedUserID;
    }

    /**
     * Sets the value of the lastModifiedUserID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLastModifiedUserID(String value)
    {
        // Stored independently of userID; the class does not fill either one from the other.
        this.lastModifiedUserID = value;
    }

}
