/*
 * Wraps an opaque block of object data with its identifiers, as JAXB binds them to the
 * captureObjectEntity schema type. objectID is this object's XML ID, workspaceID is an IDREF
 * resolved to the object that carries the matching ID, and parentObjectID is only text. className
 * and objectData travel together as a string and as base64-encoded bytes, and nothing here
 * interprets the bytes.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for captureObjectEntity complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="captureObjectEntity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objectID" type="{http://www.w3.org/2001/XMLSchema}ID" minOccurs="0"/>
 *         &lt;element name="parentObjectID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="productID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="workspaceID" type="{http://www.w3.org/2001/XMLSchema}IDREF" minOccurs="0"/>
 *         &lt;element name="className" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="objectData" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "captureObjectEntity", propOrder = { "objectID", "parentObjectID", "productID",
        "workspaceID", "className", "objectData" })
public class CaptureObjectEntity
{

    // As the XML ID, it must be unique among all IDs in one document; the adapter trims it and
    // collapses whitespace on unmarshal.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String objectID;

    // A plain string, not an IDREF, so no parent object is resolved from it.
    protected String parentObjectID;

    protected String productID;

    // Holds the referenced object itself, not an ID string; JAXB writes the target's ID when
    // marshalling and resolves it back on unmarshal.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceID;

    // Text only; nothing in this class loads a class by this name.
    protected String className;

    // Marshalled as base64 text, the JAXB default for byte[].
    protected byte[] objectData;

    /**
     * Gets the value of the objectID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getObjectID()
    {
        return objectID;
    }

    /**
     * Sets the value of the objectID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setObjectID(String value)
    {
        this.objectID = value;
    }

    /**
     * Gets the value of the parentObjectID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getParentObjectID()
    {
        // Returns the text as stored, with no lookup of the parent.
        return parentObjectID;
    }

    /**
     * Sets the value of the parentObjectID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setParentObjectID(String value)
    {
        this.parentObjectID = value;
    }

    /**
     * Gets the value of the productID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getProductID()
    {
        return productID;
    }

    /**
     * Sets the value of the productID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setProductID(String value)
    {
        this.productID = value;
    }

    /**
     * Gets the value of the workspaceID property.
     * 
     * @return possible object is {@link Object }
     * 
     */
    public Object getWorkspaceID()
    {
        // Returns the resolved object, so callers must cast it to the type they expect.
        return workspaceID;
    }

    /**
     * Sets the value of the workspaceID property.
     * 
     * @param value allowed object is {@link Object }
     * 
     */
    public void setWorkspaceID(Object value)
    {
        // The object passed must carry an @XmlID property for marshalling to write its ID.
        this.workspaceID = value;
    }

    /**
     * Gets the value of the className property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * Sets the value of the className property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setClassName(String value)
    {
        this.className = value;
    }

    /**
     * Gets the value of the objectData property.
     * 
     * @return possible object is byte[]
     */
    public byte[] getObjectData()
    {
        // Returns the stored array itself, not a copy, so changing its bytes changes this entity.
        return objectData;
    }

    /**
     * Sets the value of the objectData property.
     * 
     * @param value allowed object is byte[]
     */
    public void setObjectData(byte[] value)
    {
        // Keeps the caller's array by reference rather than copying it.
        this.objectData = value;
    }

}
