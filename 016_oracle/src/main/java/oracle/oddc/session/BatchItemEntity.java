/*
 * Holds one batch item as JAXB binds it to the batchItemEntity schema type: identifiers, source
 * file details, counts, a list of barcode strings and a modification value. Field access means
 * JAXB reads and writes the protected fields directly in propOrder order, so the getters and
 * setters matter only to Java callers. Every field is a nullable reference, so any element absent
 * from the XML leaves null, and a null field is omitted when marshalled. The barcode list is the
 * only collection, and its getter creates it lazily.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for batchItemEntity complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="batchItemEntity">
 *   &lt;complexContent>
 *     &lt;extension base="{oracle:capture:wtservice}abstractCaptureEntity">
 *       &lt;sequence>
 *         &lt;element name="itemID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceFileName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sourceFormat" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="originalItemID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="originalItemIndex" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="patchCode" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="annotation" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="endorsement" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="barcodeCount" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="linkCount" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="fileLength" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *         &lt;element name="barcode" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="lastModified" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "batchItemEntity", propOrder = { "itemID", "sourceFileName", "sourceFormat",
        "originalItemID", "originalItemIndex", "patchCode", "annotation", "endorsement", "status",
        "barcodeCount", "linkCount", "fileLength", "barcode", "lastModified" })
public class BatchItemEntity extends AbstractCaptureEntity
{

    // A plain string element without @XmlID, so it cannot be the target of an IDREF.
    protected String itemID;

    protected String sourceFileName;

    protected String sourceFormat;

    // Stored as text only; nothing here resolves it to another item object.
    protected String originalItemID;

    // Kept separately from originalItemID; the class does not check that the two agree.
    protected Integer originalItemIndex;

    protected Integer patchCode;

    protected String annotation;

    protected String endorsement;

    // A plain string here, unlike BatchEntity, whose status is a nested BatchStatusEntity.
    protected String status;

    // Stored as given and not kept in step with the size of the barcode list.
    protected Integer barcodeCount;

    protected Integer linkCount;

    // Long, so lengths beyond the int range fit; null when absent.
    protected Long fileLength;

    // Marshalled as repeated barcode elements, one per string; getBarcode creates it on demand.
    protected List<String> barcode;

    // A plain long element, not xs:dateTime, so no calendar conversion is applied to it.
    protected Long lastModified;

    /**
     * Gets the value of the itemID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getItemID()
    {
        // Returns null until set or unmarshalled.
        return itemID;
    }

    /**
     * Sets the value of the itemID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setItemID(String value)
    {
        this.itemID = value;
    }

    /**
     * Gets the value of the sourceFileName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSourceFileName()
    {
        // Null when no file name was supplied; no path handling happens here.
        return sourceFileName;
    }

    /**
     * Sets the value of the sourceFileName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSourceFileName(String value)
    {
        this.sourceFileName = value;
    }

    /**
     * Gets the value of the sourceFormat property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSourceFormat()
    {
        return sourceFormat;
    }

    /**
     * Sets the value of the sourceFormat property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSourceFormat(String value)
    {
        this.sourceFormat = value;
    }

    /**
     * Gets the value of the originalItemID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOriginalItemID()
    {
        return originalItemID;
    }

    /**
     * Sets the value of the originalItemID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOriginalItemID(String value)
    {
        this.originalItemID = value;
    }

    /**
     * Gets the value of the originalItemIndex property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getOriginalItemIndex()
    {
        // Null rather than 0 when the element was missing, so callers must check before unboxing.
        return originalItemIndex;
    }

    /**
     * Sets the value of the originalItemIndex property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setOriginalItemIndex(Integer value)
    {
        this.originalItemIndex = value;
    }

    /**
     * Gets the value of the patchCode property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getPatchCode()
    {
        // Unboxing a null return into int throws NullPointerException, so test for null first.
        return patchCode;
    }

    /**
     * Sets the value of the patchCode property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setPatchCode(Integer value)
    {
        this.patchCode = value;
    }

    /**
     * Gets the value of the annotation property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAnnotation()
    {
        // Returned as stored; no trimming or escaping is done here beyond what JAXB does for text.
        return annotation;
    }

    /**
     * Sets the value of the annotation property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAnnotation(String value)
    {
        this.annotation = value;
    }

    /**
     * Gets the value of the endorsement property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEndorsement()
    {
        return endorsement;
    }

    /**
     * Sets the value of the endorsement property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setEndorsement(String value)
    {
        this.endorsement = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStatus(String value)
    {
        // Accepts any string, including null, which omits the element.
        this.status = value;
    }

    /**
     * Gets the value of the barcodeCount property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getBarcodeCount()
    {
        return barcodeCount;
    }

    /**
     * Sets the value of the barcodeCount property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setBarcodeCount(Integer value)
    {
        // Setting this does not add entries to or remove entries from the barcode list.
        this.barcodeCount = value;
    }

    /**
     * Gets the value of the linkCount property.
     * 
     * @return possible object is {@link Integer }
     * 
     */
    public Integer getLinkCount()
    {
        // A separate counter with no list behind it in this class.
        return linkCount;
    }

    /**
     * Sets the value of the linkCount property.
     * 
     * @param value allowed object is {@link Integer }
     * 
     */
    public void setLinkCount(Integer value)
    {
        this.linkCount = value;
    }

    /**
     * Gets the value of the fileLength property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getFileLength()
    {
        // Null when absent, so a caller that reads it into a long must check first.
        return fileLength;
    }

    /**
     * Sets the value of the fileLength property.
     * 
     * @param value allowed object is {@link Long }
     * 
     */
    public void setFileLength(Long value)
    {
        this.fileLength = value;
    }

    /**
     * Gets the value of the barcode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the barcode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getBarcode().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getBarcode()
    {
        // Created on first call so callers can add to it directly; an empty list marshals to no
        // barcode elements.
        if (barcode == null)
        {
            barcode = new ArrayList<String>();
        }
        // The live list is returned, so removals made through it also change this item.
        return this.barcode;
    }

    /**
     * Gets the value of the lastModified property.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getLastModified()
    {
        // Returns the number exactly as stored, with no unit conversion.
        return lastModified;
    }

    /**
     * Sets the value of the lastModified property.
     * 
     * @param value allowed object is {@link Long }
     * 
     */
    public void setLastModified(Long value)
    {
        // Accepts null, which leaves lastModified out of the marshalled XML.
        this.lastModified = value;
    }

}
