/*
 * Pairs a status ID and value with a reference to a workspace object, as JAXB binds them to the
 * batchStatusEntity schema type. statusID is this object's XML ID within a document.
 * workspaceEntity is an IDREF: JAXB writes it as the target's ID and, when unmarshalling, resolves
 * it back to the object that carries that ID.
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
 * Java class for batchStatusEntity complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="batchStatusEntity">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="statusID" type="{http://www.w3.org/2001/XMLSchema}ID" minOccurs="0"/>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="workspaceEntity" type="{http://www.w3.org/2001/XMLSchema}IDREF" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "batchStatusEntity", propOrder = { "statusID", "value", "workspaceEntity" })
public class BatchStatusEntity
{

    // As the XML ID, the value must be unique among all IDs in one document; the adapter trims the
    // value and collapses whitespace runs when unmarshalling.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String statusID;

    protected String value;

    // Typed Object because an IDREF resolves to whichever bound object holds the matching ID; the
    // target must declare an @XmlID property for marshalling to write it.
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object workspaceEntity;

    /**
     * Gets the value of the statusID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStatusID()
    {
        return statusID;
    }

    /**
     * Sets the value of the statusID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStatusID(String value)
    {
        this.statusID = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Gets the value of the workspaceEntity property.
     * 
     * @return possible object is {@link Object }
     * 
     */
    public Object getWorkspaceEntity()
    {
        // Returns the resolved object, not the ID text, so callers must cast it to the type they
        // expect.
        return workspaceEntity;
    }

    /**
     * Sets the value of the workspaceEntity property.
     * 
     * @param value allowed object is {@link Object }
     * 
     */
    public void setWorkspaceEntity(Object value)
    {
        // The value given must be an object with an @XmlID property for marshalling to produce its
        // ID.
        this.workspaceEntity = value;
    }

}
